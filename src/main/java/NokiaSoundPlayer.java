/*
 * Offers the same player methods as MidiTonePlayer, built on the Nokia UI API. Sound plays tones
 * and WAV clicks, and DeviceControl handles vibration and the backlight. One Sound plays tones and
 * is restarted when a new request's priority is at least the current one. Two lazily built Sounds
 * hold the tic and tac WAV data, which loadResource reads into byte arrays on first use. The MIDI
 * methods are empty, and getMidiStatus returns 1, the value MidiTonePlayer uses when MIDI failed.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.InputStream;

final class NokiaSoundPlayer extends BaseScreen {

   private Sound sound = null;
   /**
    * The priority of the tone now playing. A failure resets it to 0.
    */
   private volatile int currentPriority = 0;
   private static final int[][] noteFrequencies;
   private int pitch = 0;
   private int activeSlot = 0;
   /**
    * Stored as given. Each play maps it with 2g-1, so 128 becomes 255 and 1 stays 1, while 0 stays
    * 0.
    */
   private int gain = 128;
   private int loopCount = 1;
   private Sound[] sounds = null;
   private byte[] ticData;
   private byte[] tacData;
   /**
    * Same levels as in MidiTonePlayer: 2 means WAV clicks are used.
    */
   private int supportLevel = 0;
   private boolean wavSupported = false;

   static {
      noteFrequencies = new int[][]
                        {
                           { 220, 440, 880, 1760, 3520, 7040 },
                           { 233, 466, 932, 1865, 3729, 7458 },
                           { 247, 494, 988, 1976, 3951, 7902 },
                           { 262, 523, 1047, 2093, 4186, 8372 },
                           { 277, 554, 1109, 2217, 4434, 8870 },
                           { 294, 587, 1175, 2349, 4698, 9396 },
                           { 311, 622, 1245, 2489, 4978, 9956 },
                           { 330, 659, 1319, 2637, 5274, 10548 },
                           { 349, 698, 1397, 2794, 5588, 11176 },
                           { 370, 740, 1480, 2960, 5920, 11840 },
                           { 392, 784, 1568, 3136, 6272, 12544 },
                           { 416, 831, 1661, 3322, 6644, 13288 }
                        };
   }

   NokiaSoundPlayer() {
      this.sounds = new Sound[2];
      this.probeSoundSupport();
   }

   /**
    * Scans every reported format and reaches level 2 if any of them is WAV.
    */
   private boolean probeSoundSupport() {
      if(this.supportLevel == 0) {
         this.supportLevel = 1;

         try {
            int[] formats = Sound.getSupportedFormats();

            for(int index = 0; index < formats.length; ++index) {
               if(formats[index] == Sound.FORMAT_WAV) {
                  this.supportLevel = 2;
                  this.wavSupported = true;
               }
            }
         } catch (Exception e) {
            ;
         }
      }

      return this.supportLevel >= 2;
   }

   public final String[] getMediaInfo() {
      try {
         int[] formats = Sound.getSupportedFormats();
         // A format that is neither WAV nor TONE leaves a null item in the array.
         String[] items = new String[formats.length + 1];

         for(int index = 0; index < formats.length; ++index) {
            if(formats[index] == Sound.FORMAT_WAV) {
               items[index] = "audio/x-wav";
            } else if(formats[index] == Sound.FORMAT_TONE) {
               items[index] = "audio/x-tone-seq";
            }
         }

         items[formats.length] = " - - - - -\n**NOKIA UI API";
         return items;
      } catch (Exception e) {
         return null;
      }
   }

   private static boolean isSupported() {
      return true;
   }

   final void stop() {
      // Stops only the tone Sound and vibration. The tic and tac Sounds are not stopped here.
      if(this.sound != null) {
         this.sound.stop();
      }

      DeviceControl.stopVibra();
   }

   final void pause() {
      if(this.sound != null) {
         this.sound.stop();
      }

      DeviceControl.stopVibra();
   }

   final boolean hasLights() {
      return true;
   }

   /**
    * True until the tone ends.
    */
   public final boolean isPlaying() {
      // Looks only at the tone Sound, so a playing click sample does not count.
      if(this.sound != null) {
         if(this.sound.getState() == Sound.SOUND_PLAYING) {
            return true;
         }
      }

      return false;
   }

   private void playSound(int priority, int frequency, long duration) {
      if(isSupported()) {
         try {
            // pitch is updated even when the request is dropped below.
            this.pitch = frequency;
            int soundGain;
            if((soundGain = this.gain) > 0) {
               soundGain = soundGain * 2 - 1;
            }

            // A lower priority is dropped while a tone plays. Every call in this class passes 1,
            // so a new tone always restarts the playing one. When nothing is playing, a new Sound
            // is built each time.
            if(this.sound != null && this.sound.getState() == Sound.SOUND_PLAYING) {
               if(priority >= this.currentPriority) {
                  this.sound.stop();
                  this.sound.init(frequency, duration);
                  this.sound.setGain(soundGain);
                  this.sound.play(this.loopCount);
                  this.currentPriority = priority;
               }
            } else {
               this.sound = new Sound(frequency, duration);
               this.sound.init(frequency, duration);
               this.sound.setGain(soundGain);
               this.sound.play(this.loopCount);
               this.currentPriority = priority;
            }
         } catch (Exception e) {
            this.currentPriority = 0;
         }

      }
   }

   private void playSample(int slot, byte[] data) {
      try {
         // Each slot's Sound is built once from the first data passed. The gain is set again on
         // every call, and a sample that is already playing is restarted.
         if(this.sounds[slot - 1] == null) {
            this.sounds[slot - 1] = new Sound(data, Sound.FORMAT_WAV);
            this.sounds[slot - 1].init(data, Sound.FORMAT_WAV);
         }

         int soundGain;
         if((soundGain = this.gain) > 0) {
            soundGain = soundGain * 2 - 1;
         }

         this.sounds[slot - 1].setGain(soundGain);
         if(this.sounds[slot - 1].getState() == Sound.SOUND_PLAYING) {
            this.sounds[slot - 1].stop();
         }

         this.sounds[slot - 1].play(1);
      } catch (Exception e) {
         // Any failure drops to level 0, so later clicks play as tones until setMode raises the
         // level again.
         this.currentPriority = 0;
         this.supportLevel = 0;
      }

   }

   public final int getMode() {
      return this.supportLevel;
   }

   public final void setMode(int mode) {
      if(this.wavSupported) {
         this.supportLevel = mode;
      }

   }

   public final int getFrequency() {
      return this.pitch;
   }

   public final void setVolume(int gain) {
      this.gain = gain;
   }

   public final void setLoopCount(int loopCount) {
      this.loopCount = loopCount;
   }

   final void playNote(int semitone, int octaveNumber, long duration, int slot) {
      if(semitone > 0 && octaveNumber > 0) {
         // The slot is ignored, since only one tone plays at a time. duration is in milliseconds.
         this.playSound(1, noteFrequencies[semitone - 1][octaveNumber - 1], duration);
      }

   }

   final void playTac(int frequency) {
      if(this.supportLevel == 2) {
         this.pitch = frequency;
         this.activeSlot = 2;
         // Loaded once. If loading returns null, building the Sound fails and playSample drops to
         // tone mode.
         if(this.tacData == null) {
            this.tacData = this.loadResource("/tac.wav");
         }

         this.playSample(this.activeSlot, this.tacData);
      } else {
         this.playSound(1, frequency, 200L);
      }

   }

   final void playTic(int frequency) {
      if(this.supportLevel == 2) {
         this.pitch = frequency;
         this.activeSlot = 1;
         if(this.ticData == null) {
            this.ticData = this.loadResource("/tic.wav");
         }

         this.playSample(this.activeSlot, this.ticData);
      } else {
         this.playSound(1, frequency, 200L);
      }

   }

   final void vibrateShort() {
      // Vibration strength is 0-100 and duration is in milliseconds, so this is 50% for 50 ms and
      // the long form is 100% for 100 ms.
      vibrate(50, 50L);
   }

   final void vibrateLong() {
      vibrate(100, 100L);
   }

   private static void vibrate(int strength, long duration) {
      try {
         DeviceControl.startVibra(strength, duration);
      } catch (Exception e) {
         ;
      }

   }

   final void setLights(boolean on) {
      try {
         if(on) {
            // Light 0 is the display backlight. 100 is full brightness and 0 turns it off.
            DeviceControl.setLights(0, 100);
         } else {
            DeviceControl.setLights(0, 0);
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Reads one byte at a time and keeps each as a char from 0 to 255, then casts the chars back to
    * bytes. For example, the byte 0xF0 becomes char 240 and then -16 again. If memory runs out,
    * the bytes read so far are returned. A missing resource gives a null stream, and the exception
    * that follows returns null.
    */
   private byte[] loadResource(String resource) {
      try {
         InputStream stream = this.getClass().getResourceAsStream(resource);
         StringBuffer buffer = new StringBuffer();
         byte[] data = new byte[1];

         try {
            while(stream.read(data) != -1) {
               buffer.append((char)(data[0] & 0xff));
            }
         } catch (OutOfMemoryError e) {
            ;
         }

         stream.close();
         data = new byte[buffer.length()];

         for(int index = 0; index < data.length; ++index) {
            // Each char holds a single byte, so the cast rebuilds the data.
            data[index] = (byte)buffer.charAt(index);
         }

         System.gc();
         return data;
      } catch (Exception e) {
         System.gc();
         return null;
      }
   }

   public final void releaseAllNotes() {
   }

   public final int getMidiStatus() {
      // Returns 1, the value MidiTonePlayer uses when opening the MIDI device failed.
      return 1;
   }

   public final void setInstrument(int program) {
   }

   public final void releaseNotes(long now) {
   }

   final boolean canVibrate() {
      return true;
   }
}
