/*
 * Plays notes and metronome clicks through the MMAPI. When the device MIDI player opens, notes are
 * sent as MIDI events; otherwise they go through Manager.playTone. Tic and tac play as WAV samples
 * when supportLevel is 2. The constructor probes WAV support and then MIDI. playNote and
 * playFrequency both lead to startNote, which records deadlines in silenceUntil and noteEndTimes.
 * isPlaying reads silenceUntil, and releaseNotes turns off slots whose deadline has passed. Seven
 * note slots each use their own MIDI channel, and two 1-based player slots hold the tic and tac
 * samples.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.VolumeControl;

final class MidiTonePlayer extends BaseScreen {

   /**
    * The last note played: its frequency in Hz and its 1-based row and column in noteFrequencies.
    * playFrequency reuses them when the same frequency is asked for again.
    */
   private int pitch, semitone, octaveNumber;
   /**
    * activeSlot is the 1-based sample player started last, with 0 meaning none. volume (0-100)
    * feeds VolumeControl and playTone, and velocity (0-127) feeds MIDI.
    */
   private int activeSlot, volume, velocity;
   private long silenceUntil;
   /**
    * Per note slot, the MIDI note still held (0 means none) and the channel it uses.
    */
   private int[] activeNotes, channels;
   private long[] noteEndTimes;
   /**
    * Rows are semitones and columns are octaves, starting at 220 Hz. Each column doubles the
    * previous one.
    */
   private static final int[][] noteFrequencies;
   private Player[] players;
   private Player midiPlayer;
   private VolumeControl[] volumeControls;
   /**
    * 0 means not probed or a sample failed, 1 means probed without WAV, and 2 means WAV samples
    * are used for clicks.
    */
   private int supportLevel;
   private boolean wavSupported;
   /**
    * 0 means MIDI was not tried, 1 means opening failed, and 2 means midiPlayer and midiControl
    * are ready.
    */
   private int midiStatus;
   private int program;
   private MIDIControl midiControl;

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

   MidiTonePlayer() {
      this.supportLevel = 0;
      this.pitch = 220;
      this.semitone = 1;
      this.octaveNumber = 1;
      this.activeSlot = 0;
      this.volume = 100;
      this.velocity = 127;
      this.silenceUntil = 0L;
      this.midiControl = null;
      this.program = 0;
      this.midiStatus = 0;
      this.midiPlayer = null;
      this.players = new Player[2];
      this.volumeControls = new VolumeControl[2];
      this.activeNotes = new int[7];
      this.channels = new int[7];
      this.noteEndTimes = new long[7];
      int slot = 0;

      while(slot < 7) {
         this.noteEndTimes[slot] = 0L;
         this.activeNotes[slot] = 0;
         this.channels[slot] = slot;
         ++slot;
      }
      
      // probeMidiDevice only opens and closes a test player. initMidi then opens the player that
      // is kept.
      this.probeWavSupport();
      if(probeMidiDevice()) {
         this.initMidi();
      }

   }

   /**
    * Runs only while supportLevel is 0. It reports true only at level 2. The constructor ignores
    * the result.
    */
   private boolean probeWavSupport() {
      if(this.supportLevel == 0) {
         this.supportLevel = 1;

         try {
            // An empty list, not null, means no protocol serves WAV.
            if(Manager.getSupportedProtocols("audio/x-wav").length > 0) {
               ++this.supportLevel;
               this.wavSupported = true;
            }
         } catch (Exception e) {
            ;
         }
      }

      return this.supportLevel >= 2;
   }

   /**
    * Only IOException and MediaException become false. Any other exception propagates out of the
    * constructor.
    */
   private static boolean probeMidiDevice() {
	   try {
		   Player p = Manager.createPlayer("device://midi");
		   p.close();
		   return true;
	   } catch(IOException ex) {
		   System.out.println("\n\n");
		   ex.printStackTrace();
		   System.out.println("\n\n");
		   return false;
	   } catch(MediaException me) {
		   System.out.println("\n\n");
		   me.printStackTrace();
		   System.out.println("\n\n");
		   return false;
	   }
   }

   public final String[] getMediaInfo() {
      try {
         // A null type asks for every content type. Each item becomes the type followed by its
         // protocols, each with a trailing ", ", for example "audio/x-wav (file, )". One more item
         // reports MIDI status. Any exception returns null.
         String[] contentTypes = Manager.getSupportedContentTypes((String)null);
         String[] items = new String[contentTypes.length + 1];

         for(int typeIndex = 0; typeIndex < contentTypes.length; ++typeIndex) {
            String[] protocols = Manager.getSupportedProtocols(contentTypes[typeIndex]);
            items[typeIndex] = contentTypes[typeIndex] + " (";

            for(int protocolIndex = 0; protocolIndex < protocols.length; ++protocolIndex) {
               items[typeIndex] = items[typeIndex] + protocols[protocolIndex] + ", ";
            }

            items[typeIndex] = items[typeIndex] + ")";
         }

         if(this.midiStatus > 1) {
            items[contentTypes.length] = " - - - - -\n**MIDI device supported\n\n";
         } else {
            items[contentTypes.length] = " - - - - -\n**MIDI device NOT present\n\n";
         }

         return items;
      } catch (Exception e) {
         return null;
      }
   }

   private void initMidi() {
	   
	  try {
		  // Closing the earlier player first means repeated calls keep only one device player
		  // open.
		  if(midiPlayer != null) {
			  midiPlayer.close();
		  }
		  this.midiPlayer = Manager.createPlayer("device://midi");
		  this.midiPlayer.realize();
		  this.midiPlayer.prefetch();
		  this.midiControl = (MIDIControl)this.midiPlayer.getControl("javax.microedition.media.control.MIDIControl");
		  this.midiStatus = 2;
	  } catch (IOException ex) {
		  ex.printStackTrace();
		  this.midiStatus = 1;
	  }catch (MediaException e) {
		  e.printStackTrace();
		  this.midiStatus = 1;
	  }
   }

   private static boolean isSupportedTone() {
      return true;
   }

   final boolean canVibrate() {
      return false;
   }

   final void stop() {
   }

   final void pause() {
   }

   final boolean hasLights() {
      return false;
   }

   /**
    * While the last note's deadline has not passed, this is true even if the sound failed. After
    * the deadline it clears silenceUntil and reports whether the last sample player is STARTED.
    * For example, activeSlot 1 checks players[0].
    */
   public final boolean isPlaying() {
      long now;
      if((now = System.currentTimeMillis()) < this.silenceUntil) {
         return true;
      } else {
         this.silenceUntil = 0L;
         return this.activeSlot > 0 && this.players[this.activeSlot - 1] != null && this.players[this.activeSlot - 1].getState() == Player.STARTED;
      }
   }

   /**
    * The same deadline feeds isPlaying through silenceUntil and releaseNotes through the slot's end
    * time.
    */
   private void scheduleNoteOff(long duration, int slot) {
      this.silenceUntil = System.currentTimeMillis() + duration;
      this.noteEndTimes[slot] = this.silenceUntil;
   }

   private void startNote(int semitone, int octaveNumber, int duration, int slot) {
      if(isSupportedTone()) {
         try {
            int note = semitone;
            if(octaveNumber > 1) {
               note += (octaveNumber - 1) * 12;
            }

            // shift into the MIDI note range
            note += 56;
            if(this.midiStatus == 2) {
               this.scheduleNoteOff((long)duration, slot);
               // A note still held in the slot is ended before the new one takes its place.
               if(this.activeNotes[slot] > 0) {
                  // A NOTE_ON with velocity 0 acts as a note-off in MIDI.
                  this.midiControl.shortMidiEvent(MIDIControl.NOTE_ON | this.channels[slot], this.activeNotes[slot], 0);
               }
               this.midiControl.setChannelVolume(this.channels[slot], this.velocity);
               // The program is set again on every note, in bank 0, so setInstrument takes effect
               // from the next note.
               this.midiControl.setProgram(this.channels[slot], 0, this.program);
               // NOTE_ON is the note-on status byte; OR-ing the channel keeps each slot on its own
               // channel.
               this.midiControl.shortMidiEvent(MIDIControl.NOTE_ON | this.channels[slot], note, this.velocity);
               this.activeNotes[slot] = note;
            } else {
               // Without MIDI, the deadline always goes to slot 0. The tone is 50 ms shorter than
               // the deadline. A duration of 50 ms or less gives a non-positive length, which
               // playTone rejects and the catches below swallow.
               this.scheduleNoteOff((long)duration, 0);
               Manager.playTone(note, duration - 50, this.volume);
            }
         } catch (MediaException e) {
            ;
         } catch (Exception e) {
            ;
         }

      }
   }

   public final void releaseAllNotes() {
      if(this.midiStatus == 2) {
         // Passing a time 10 s past the last deadline, or past now once isPlaying has cleared it,
         // silences every note still held.
         this.releaseNotes(Math.max(this.silenceUntil, System.currentTimeMillis()) + 10000L);
      }
   }

   /**
    * now is a time in milliseconds. A slot is released once now reaches its deadline. For example,
    * a note ending at T+500 survives releaseNotes(T+400) and stops at T+500.
    */
   public final void releaseNotes(long now) {
      if(this.midiStatus == 2) {
         for(int slot = 0; slot < 7; ++slot) {
            if(this.activeNotes[slot] > 0 && now >= this.noteEndTimes[slot]) {
               this.midiControl.shortMidiEvent(MIDIControl.NOTE_ON | this.channels[slot], this.activeNotes[slot], 0);
               this.activeNotes[slot] = 0;
            }
         }

      }
   }

   /**
    * slot is 1-based. Each slot's player is built from its resource once and then reused, so a
    * later call with another resource replays the first sample. The volume is set only at
    * creation; setVolume updates it later.
    */
   private void playSample(int slot, String resource) {
      try {
         if(this.players[slot - 1] == null) {
            InputStream stream = this.getClass().getResourceAsStream(resource);

            this.players[slot - 1] = Manager.createPlayer(stream, "audio/x-wav");
            this.players[slot - 1].realize();
            this.players[slot - 1].prefetch();
            this.volumeControls[slot - 1] = (VolumeControl)this.players[slot - 1].getControl("VolumeControl");
            if(this.volumeControls[slot - 1] != null) {
               this.volumeControls[slot - 1].setLevel(this.volume);
            }
         }

         this.players[slot - 1].start();
      } catch (Exception e) {
         // Any failure drops supportLevel to 0, so later key presses fall back to playFrequency.
         this.supportLevel = 0;
      }

   }

   public final int getMode() {
      return this.supportLevel;
   }

   public final int getMidiStatus() {
      return this.midiStatus;
   }

   /**
    * Without WAV support the call is ignored, so sample mode cannot be turned on where no protocol
    * plays WAV.
    */
   public final void setMode(int mode) {
      if(this.wavSupported) {
         this.supportLevel = mode;
      }

   }

   public final int getFrequency() {
      return this.pitch;
   }

   /**
    * The two limits are separate. For example, level 120 gives velocity 120 and volume 100.
    * Existing controls are updated only in sample mode.
    */
   public final void setVolume(int level) {
      if(level > 127) {
         this.velocity = 127;
      } else {
         this.velocity = level;
      }

      if(level > 100) {
         this.volume = 100;
      } else {
         this.volume = level;
      }

      if(this.supportLevel == 2) {
         for(int index = 0; index < this.volumeControls.length; ++index) {
            if(this.volumeControls[index] != null) {
               this.volumeControls[index].setLevel(this.volume);
            }
         }
      }

   }

   public final void setLoopCount(int value) {
   }

   /**
    * Plays the note first, then records its frequency and table position for the next playFrequency
    * call.
    */
   public final void playNote(int semitone, int octaveNumber, long duration, int slot) {
      // Values above 12 or 6 throw when the table is read, after the note has already started.
      if(semitone > 0 && octaveNumber > 0) {
         this.startNote(semitone, octaveNumber, (int)duration, slot);
         this.pitch = noteFrequencies[semitone - 1][octaveNumber - 1];
         this.semitone = semitone;
         this.octaveNumber = octaveNumber;
      }

   }

   public final void setInstrument(int program) {
      this.program = program;
   }

   /**
    * For example, 300 Hz scans column 0: 220, 233, 247, 262, 277 and 294 are below it, and 311 is
    * at row 6. That gives semitone 7 in octave 1. A repeated frequency skips the search and reuses
    * the cached position.
    */
   private void playFrequency(int frequency) {
      if(frequency != this.pitch) {
         int row = this.semitone;
         int found = 0;

         int column;
         // first table entry at or above the frequency, searched column by column
         for(column = 0; column < 6; ++column) {
            for(row = 0; row < 12; ++row) {
               if(frequency <= noteFrequencies[row][column]) {
                  found = frequency;
                  break;
               }
            }

            if(found > 0) {
               break;
            }
         }

         // Converts the zero-based indexes back to the 1-based semitone and octave that startNote
         // expects.
         ++row;
         ++column;
         this.pitch = frequency;
         this.semitone = row;
         this.octaveNumber = column;
      }

      // Every frequency request plays for 200 ms in note slot 0.
      this.startNote(this.semitone, this.octaveNumber, 200, 0);
   }

   /**
    * Tac uses sample slot 2 and tic uses slot 1. In any mode other than 2, both fall back to a 200
    * ms tone at the given frequency.
    */
   final void playTac(int frequency) {
      if(this.supportLevel == 2) {
         this.pitch = frequency;
         this.activeSlot = 2;
         this.playSample(this.activeSlot, "/tac.wav");
      } else {
         this.playFrequency(frequency);
      }

   }

   final void playTic(int frequency) {
      if(this.supportLevel == 2) {
         this.pitch = frequency;
         this.activeSlot = 1;
         this.playSample(this.activeSlot, "/tic.wav");
      } else {
         this.playFrequency(frequency);
      }

   }
}
