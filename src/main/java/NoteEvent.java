/**
 * One entry of a ChannelSequence.
 */
final class NoteEvent {
    public int note;
    public int duration;
    public int velocity;
    public int pan;
    public int tempo;
    public int accent;

    /**
     * Stores the six values as given, with no range checks; the fields stay public and can be
     * changed afterwards.
     */
    public NoteEvent(final int note, final int duration, final int velocity, final int pan, final int tempo, final int accent) {
        this.note = note;
        this.duration = duration;
        this.velocity = velocity;
        this.pan = pan;
        this.tempo = tempo;
        this.accent = accent;
    }
}
