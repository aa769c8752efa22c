// Stand-in for the phone's Nokia sound API, which no registry serves: the members that
// NokiaSoundPlayer and SoundPlayer call. It makes no sound; it keeps the state a player would
// have, playing from play() until the sound's duration has passed or stop() was called.
package com.nokia.mid.sound;

public class Sound {
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 5;

    private long duration;
    private long endTime;

    public Sound(int frequency, long duration) {
        init(frequency, duration);
    }

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public static int[] getSupportedFormats() {
        return new int[] {FORMAT_TONE, FORMAT_WAV};
    }

    public void init(int frequency, long duration) {
        this.duration = duration;
        endTime = 0;
    }

    // the placeholder clicks are 8 kHz, 8 bit mono: one byte a sample
    public void init(byte[] data, int type) {
        duration = (data == null) ? 0 : data.length / 8;
        endTime = 0;
    }

    // no sound is made, so there is no volume to set
    public void setGain(int gain) {
    }

    public void play(int loop) {
        // A loop of 0 plays once here; the Nokia API repeats the sound endlessly.
        endTime = System.currentTimeMillis() + duration * (loop > 0 ? loop : 1);
    }

    public void stop() {
        endTime = 0;
    }

    public int getState() {
        return System.currentTimeMillis() < endTime ? SOUND_PLAYING : SOUND_STOPPED;
    }
}
