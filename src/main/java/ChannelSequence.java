/*
 * Keeps an ordered list of NoteEvent entries and a cursor, currentIndex, that moveNext and
 * movePrevious step through with wrap-around. Entries are edited by position through insertEntry,
 * removeEntry and the per-field setters, and read either by position or, through the getCurrent
 * methods, at the cursor. insertEntry and removeEntry never adjust the cursor, so callers must
 * keep it within 0..getCount()-1 before reading at it.
 */
import java.util.Vector;

final class ChannelSequence {
    /**
     * Holds only NoteEvent objects, which every accessor casts back; an index outside the list
     * makes Vector throw ArrayIndexOutOfBoundsException.
     */
    private Vector entries;
    public String name;
    public int slot;
    public int currentIndex;
    public int bpm;
    public boolean enabled;

    public ChannelSequence() {
        this.entries = null;
        this.name = null;
        this.slot = 0;
        this.currentIndex = 0;
        this.bpm = 0;
        this.enabled = false;
        this.entries = new Vector();
    }

    /**
     * Wraps from the last entry to 0, so with 3 entries the cursor goes 0, 1, 2, 0. On an empty
     * list size()-1 is -1, the test fails and the cursor becomes 1.
     */
    public final void moveNext() {
        if (this.currentIndex == this.entries.size() - 1) {
            this.currentIndex = 0;
            return;
        }
        ++this.currentIndex;
    }

    /**
     * Wraps from 0 to the last entry; on an empty list this sets the cursor to -1.
     */
    public final void movePrevious() {
        if (this.currentIndex == 0) {
            this.currentIndex = this.entries.size() - 1;
            return;
        }
        --this.currentIndex;
    }

    public final int getCount() {
        return this.entries.size();
    }

    public final void addEntry(final int note,final int duration,final int velocity,final int pan,final int tempo, final int accent) {
        final NoteEvent obj = new NoteEvent(note, duration, velocity, pan, tempo, accent);
        this.entries.addElement(obj);
    }

    /**
     * n may range from 0 to getCount(); the entry at n and every entry after it move up one place.
     */
    public final void insertEntry(final int n,final int note,final int duration,final int velocity,final int pan,final int tempo,final int accent) {
        final NoteEvent obj = new NoteEvent(note, duration, velocity, pan, tempo, accent);
        this.entries.insertElementAt(obj, n);
    }
    public final void removeEntry(final int n) {
        this.entries.removeElementAt(n);
    }
    public final void setNote(final int n,final int note) {
        ((NoteEvent) this.entries.elementAt(n)).note = note;
    }

    public final void setDuration(final int n,final int duration) {
        ((NoteEvent) this.entries.elementAt(n)).duration = duration;
    }
    public final void setPan(final int n,final int pan) {
        ((NoteEvent) this.entries.elementAt(n)).pan = pan;
    }
    public final void setVelocity(final int n,final int velocity) {
        ((NoteEvent) this.entries.elementAt(n)).velocity = velocity;
    }
    public final void setTempo(final int n,final int tempo) {
        ((NoteEvent) this.entries.elementAt(n)).tempo = tempo;
    }
    public final void setAccent(final int n,final int accent) {
        ((NoteEvent) this.entries.elementAt(n)).accent = accent;
    }
    /**
     * Computes a shifted note without changing the stored entry. Only one 12 is taken off, and
     * only above 12: note 10 with shift 5 gives 15, returned as 3; with shift 20 it gives 30,
     * returned as 18; results of 12 or less, negatives included, pass through unchanged.
     */
    public final int transposeNote(final int n,final int shift) {
        final int note = ((NoteEvent) this.entries.elementAt(n)).note;
        int shifted = note + shift;
        if (shifted > 12) {
            shifted -= 12;
        }
        return shifted;
    }
    public final int getDuration(final int n) {
        return ((NoteEvent) this.entries.elementAt(n)).duration;
    }

    public final int getVelocity(final int n) {
        return ((NoteEvent) this.entries.elementAt(n)).velocity;
    }
    public final int getPan(final int n) {
        return ((NoteEvent) this.entries.elementAt(n)).pan;
    }
    public final int getTempo(final int n) {
        return ((NoteEvent) this.entries.elementAt(n)).tempo;
    }
    public final int getAccent(final int n) {
        return ((NoteEvent) this.entries.elementAt(n)).accent;
    }
    public final int getTransposedNote(final int shift) {
        return this.transposeNote(this.currentIndex, shift);
    }
    public final int getCurrentDuration() {
        return this.getDuration(this.currentIndex);
    }
    
    public final int getCurrentVelocity() {
        return this.getVelocity(this.currentIndex);
    }
    public final int getCurrentPan() {
        return this.getPan(this.currentIndex);
    }
    public final int getCurrentTempo() {
        return this.getTempo(this.currentIndex);
    }
    public final int getCurrentAccent() {
        return this.getAccent(this.currentIndex);
    }
}
