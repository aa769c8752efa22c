/*
 * Checks the progression tools in the emulator. The player sounds each chord for its beat count,
 * at the progression's tempo, with the transpose applied. The editor's changes, the demo limits on
 * later progressions, re-edits of progressions read back from the store, and loading past a record
 * that does not parse are also covered. Each test starts at the main menu after Phone.home leaves
 * any open tool.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProgressionsTest {
    static sgMIDlet m;

    @BeforeClass
    public static void start() {
        m = Phone.toMainMenu();
    }

    @Before
    public void home() {
        // Leaves any tool through its Menu command, which is also what saves edited progressions.
        Phone.home();
    }

    /**
     * Formats a progression as name, BPM and each entry as chord name, x and beat count, so one
     * string compares a whole progression.
     */
    static String entries(ChannelSequence seq) {
        StringBuffer rows = new StringBuffer(seq.name + " " + seq.bpm + ":");
        for (int n = 0; n < seq.getCount(); n++) {
            rows.append(' ').append(MusicScreen.chordName(seq.transposeNote(n, 0), seq.getDuration(n))).append('x').append(seq.getVelocity(n));
        }
        return rows.toString();
    }

    @Test
    public void progressionSoundsItsChordsInTurnAtItsTempoTransposed() {
        MusicScreen t = Phone.open(DizLoader.txtProgressions);
        // UP sets the transpose to one semitone before FIRE starts the first progression.
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        // The timer is paused so update runs only when called here, one beat per call.
        t.timer.pause(); // the test steps the beats itself
        // The first progression is at 40 BPM, so one beat lasts 60000/40 = 1500 ms.
        assertEquals(1500, t.period);
        StringBuffer heard = new StringBuffer(t.sounding);
        for (int beat = 2; beat <= 17; beat++) {
            t.update();
            heard.append(' ').append(t.sounding);
        }
        // Each chord lasts four beats, its velocity, and the seventeenth beat is back on the first
        // chord, all raised by the one-semitone transpose.
        assertEquals("C# C# C# C# A#m A#m A#m A#m D#m D#m D#m D#m G#7 G#7 G#7 G#7 C#", heard.toString());
        // RIGHT stops playback and moves to the next progression; transpose is not reset, so the
        // next start is still raised by one.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        t.timer.pause();
        // 70 BPM gives 60000/70 = 857 ms per beat.
        assertEquals(60000 / 70, t.period);
        assertEquals("F", t.sounding);
    }

    @Test
    public void editedProgressionsAreSavedWithTheDemoRule() throws Exception {
        MusicScreen t = Phone.open(DizLoader.txtEditProgressions);
        // Keypad 4 steps back through the progressions until the first one is chosen.
        while (t.giro != 0) {
            Phone.key('4');
        }
        // DOWN moves to the second entry, RIGHT raises its root, '3' raises its chord type, '9'
        // adds a beat, and '*' inserts a copy after it and moves the cursor to that copy, index 2.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        Phone.key('3');
        Phone.key('9');
        Phone.key('*');
        assertEquals("arm. 40: Cx4 A#7x5 A#7x5 Dmx4 G7x4", entries(t.giros[0]));
        assertEquals(2, t.giros[0].currentIndex);
        // '#' removes the copy again, and '0' opens the name and BPM form.
        Phone.key('#');
        Phone.key('0');
        Phone.waitUntil("form", new Phone.Check() { public boolean ok() { return Phone.shown() instanceof Form; } });
        assertEquals("arm.", ((TextField) Phone.get(m, "giroNameField")).getString());
        ((TextField) Phone.get(m, "giroNameField")).setString("jazz");
        ((TextField) Phone.get(m, "bpmField")).setString("120");
        // okCmd applies the new name and BPM and returns to the editor.
        Phone.command("okCmd");
        Phone.waitUntil("editor", new Phone.Check() { public boolean ok() { return Phone.shown() == Phone.tool().canvas; } });
        // a BPM that is not a number leaves it as it was
        t.setTrackName("jazz", "");
        // progressions past the third keep one entry in demo
        Phone.key('6');
        Phone.key('6');
        Phone.key('*');
        Phone.key('6');
        Phone.key('*');
        // Leaving through the Menu command writes the progressions, and the editor's current index
        // becomes lastPattern.
        Phone.command("playerMenuCmd");
        Phone.waitFor("tools", DizLoader.txtTools);
        ChannelSequence[] saved = sgMIDlet.loadGiros();
        // Ten progressions are stored and read back.
        assertEquals(10, saved.length);
        assertEquals("jazz 120: Cx4 A#7x5 Dmx4 G7x4", entries(saved[0]));
        assertEquals("empty-2 60: Cx4 Cx4", entries(saved[2]));
        assertEquals("empty-3 60: Cx4", entries(saved[3]));
        assertEquals(3, m.lastPattern);
        // an edit of a progression read back from the store is saved too
        t = Phone.open(DizLoader.txtEditProgressions);
        // Reopening starts at lastPattern 3, so keypad 4 three times returns to the first
        // progression; DOWN and '7' then take one beat off its second entry.
        Phone.keys('4', 3);
        Phone.key(Phone.DOWN);
        Phone.key('7');
        Phone.command("playerMenuCmd");
        Phone.waitFor("tools", DizLoader.txtTools);
        assertEquals("jazz 120: Cx4 A#7x4 Dmx4 G7x4", entries(sgMIDlet.loadGiros()[0]));
        // a record that does not read as an entry, in the last progression's store, loses no other
        RecordStore last = RecordStore.openRecordStore("mxb_gmt20_g09", false);
        // Adds a two-byte record that does not read as an entry to the last progression's store.
        last.addRecord("4x".getBytes(), 0, 2);
        last.closeRecordStore();
        saved = sgMIDlet.loadGiros();
        assertEquals("jazz 120: Cx4 A#7x4 Dmx4 G7x4", entries(saved[0]));
        // The first and the last progression both still load with their entries.
        assertEquals("empty-9 60: Cx4", entries(saved[9]));
    }
}
