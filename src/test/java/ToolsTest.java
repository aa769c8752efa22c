/*
 * Opens each music tool from the main menu (metronome, tuner, play, chords, scales) and checks its
 * fields and what it leaves in the shared audio engine: the last frequency and the sample slot
 * used. The class setup reaches the main menu once and fetches audioEngine, and each test starts
 * from Phone.home. Timed tools have their timer paused so that update() steps beats or notes one
 * at a time. Settings saved on m, such as bpmMin, volumeLevel and soundOn, persist across tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ToolsTest {
    static sgMIDlet m;
    /**
     * One engine serves every tool, so getFrequency reports the last frequency any tool set.
     */
    static BaseScreen sound;

    @BeforeClass
    public static void start() {
        m = Phone.toMainMenu();
        sound = (BaseScreen) Phone.get(m, "audioEngine");
    }

    @Before
    public void home() {
        Phone.home();
    }

    @Test
    public void metronomeBeatsAtItsTempoWithTheAccentOnBeatOne() throws Exception {
        MusicScreen t = Phone.open(DizLoader.txtMetronome);
        assertEquals("Metronome", Phone.get(t, "title"));
        // tempo 30-250, beats per bar 1-12
        Phone.keys(Phone.UP, 300);
        assertEquals(250, t.bpm);
        Phone.keys(Phone.DOWN, 300);
        assertEquals(30, t.bpm);
        // The period is 60000 / bpm milliseconds: 60000 / 30 = 2000.
        assertEquals(2000, t.period);
        Phone.keys(Phone.RIGHT, 20);
        assertEquals(12, t.beats);
        Phone.keys(Phone.LEFT, 20);
        assertEquals(1, t.beats);
        // From 30, 52 presses of UP give 82, one per press, and two RIGHT presses from 1 give the
        // 3 beats checked later; 60000 / 82 truncates to 731.
        Phone.keys(Phone.UP, 52);
        Phone.keys(Phone.RIGHT, 2);
        assertEquals(82, t.bpm);
        assertEquals(60000 / 82, t.period);
        Phone.key(Phone.FIRE);
        t.timer.pause(); // the test steps the beats itself
        // beat 1 plays the tic click (slot 1) at the high frequency, the others the tac (slot 2)
        assertEquals(1, t.beat);
        assertEquals(m.freqHigh, sound.getFrequency());
        assertEquals(1, Phone.get(sound, "activeSlot"));
        // the click reaches the sound API byte for byte
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/tic.wav")), (byte[]) Phone.get(sound, "ticData"));
        // Each update advances one beat; with 3 beats per bar, beats 2 and 3 follow and the next
        // wraps to 1.
        t.update();
        assertEquals(2, t.beat);
        assertEquals(m.freqLow, sound.getFrequency());
        assertEquals(2, Phone.get(sound, "activeSlot"));
        t.update();
        t.update();
        assertEquals(1, t.beat);
        assertEquals(m.freqHigh, sound.getFrequency());
        // Leaving stores the tempo and beats in bpmMin and beatsPerBar, and reopening reads back
        // 82.
        Phone.command("playerMenuCmd");
        Phone.waitFor("tools", DizLoader.txtTools);
        assertEquals(82, m.bpmMin);
        assertEquals(3, m.beatsPerBar);
        assertEquals(82, Phone.open(DizLoader.txtMetronome).bpm);
    }

    @Test
    public void soundOffSilencesTheMetronome() {
        Phone.menu(DizLoader.txtOptions);
        Phone.menu(DizLoader.txtSound);
        Phone.menu(DizLoader.txtOff);
        m.returnToMenu();
        Phone.open(DizLoader.txtTuner);
        Phone.key(Phone.FIRE);
        // The tuner's first string leaves 330 in the engine; the metronome then reaches beat 1
        // without changing it, which shows it made no sound.
        assertEquals(330, sound.getFrequency());
        Phone.command("playerMenuCmd");
        m.returnToMenu();
        MusicScreen t = Phone.open(DizLoader.txtMetronome);
        Phone.key(Phone.FIRE);
        assertEquals(1, t.beat);
        assertEquals(330, sound.getFrequency());
        // Sound is switched back on directly so later tests still set the engine's frequency.
        m.soundOn = true;
    }

    @Test
    public void tunerPlaysTheChosenString() {
        MusicScreen t = Phone.open(DizLoader.txtTuner);
        // RIGHT selects string 1 at 440; two LEFT presses from there wrap to string 5 at 1319.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        assertEquals(1, t.string);
        assertEquals(440, sound.getFrequency());
        Phone.keys(Phone.LEFT, 2);
        Phone.key(Phone.FIRE);
        assertEquals(5, t.string);
        assertEquals(1319, sound.getFrequency());
    }

    @Test
    public void playKeysSoundTheSemitonesOfTheOctave() {
        MusicScreen t = Phone.open(DizLoader.txtPlay);
        // UP raises the octave: key '1' then gives A3 at 880 and '#' gives G#3 at 1661, and four
        // DOWN presses end on octave 1.
        Phone.key(Phone.UP);
        Phone.key('1');
        assertEquals("A3", t.lastNote);
        assertEquals(880, sound.getFrequency());
        Phone.release('1');
        Phone.key('#');
        assertEquals("G#3", t.lastNote);
        assertEquals(1661, sound.getFrequency());
        Phone.keys(Phone.DOWN, 4);
        assertEquals(1, t.octave);
        Phone.key('5');
        assertEquals("C#1", t.lastNote);
        assertEquals(277, sound.getFrequency());
        Phone.key('0');
        assertEquals("G1", t.lastNote);
        assertEquals(392, sound.getFrequency());
    }

    @Test
    public void chordsNameAndPlayRootAndType() {
        MusicScreen t = Phone.open(DizLoader.txtChords);
        // Three RIGHT presses choose root C and two UP presses the 7 type; its tones rise 4, 3 and
        // 3 semitones from 15, and FIRE leaves 932 in the engine.
        Phone.keys(Phone.RIGHT, 3);
        Phone.keys(Phone.UP, 2);
        assertEquals("C7", MusicScreen.chordName(t.root, t.type));
        assertArrayEquals(new int[] {15, 19, 22, 25}, MusicScreen.chordTones(t.root, t.type));
        Phone.key(Phone.FIRE);
        assertEquals(932, sound.getFrequency());
        Phone.keys(Phone.DOWN, 3);
        assertEquals("Csus4", MusicScreen.chordName(t.root, t.type));
    }

    @Test
    public void scalesPlaceThePatternOnTheRootsFret() {
        MusicScreen t = Phone.open(DizLoader.txtScales);
        // Ten UP presses move to pattern 11; scaleNotes steps 3, 2, 2, 3, 2 and then repeats.
        Phone.keys(Phone.UP, 10);
        assertEquals(11, t.pattern);
        assertEquals(4, t.firstFret);
        // A minor pentatonic from the low E string up: A C D E G A C D E G A C
        assertArrayEquals(new int[] {12, 15, 17, 19, 22, 24, 27, 29, 31, 34, 36, 39}, t.scaleNotes);
        Phone.keys(Phone.RIGHT, 7);
        assertEquals(11, t.firstFret);
        // FIRE starts playing; each update sounds the next note (659, then 784), and a second FIRE
        // stops it.
        t.timer.pause(); // the test steps the notes itself
        Phone.key(Phone.FIRE);
        t.update();
        assertEquals(659, sound.getFrequency());
        t.update();
        assertEquals(784, sound.getFrequency());
        Phone.key(Phone.FIRE);
        assertFalse(t.playing);
    }

    @Test
    public void optionsPauseTheToolAndSetVolumeAndInstrument() {
        MusicScreen t = Phone.open(DizLoader.txtMetronome);
        int bpm = t.bpm;
        // One UP press before pausing raises the tempo by one, which bpmMin shows at the end.
        Phone.key(Phone.UP);
        int volume = m.volumeLevel;
        // Pausing makes the tool inactive and shows continueCmd in place of pauseCmd; while
        // paused, UP raises the volume by 10 and RIGHT sets instrument 1, leaving the tempo
        // unchanged.
        Phone.command("pauseCmd");
        assertFalse(t.isActive());
        assertSame(Phone.get(m, "continueCmd"), Phone.get(t.canvas, "cmd1"));
        Phone.key(Phone.UP);
        Phone.key(Phone.RIGHT);
        assertEquals(volume + 10, m.volumeLevel);
        assertEquals(1, m.lastPreset);
        assertEquals("Vol: " + (volume + 10) + "|Instr: 1", Phone.get(Phone.get(t, "banner"), "text"));
        Phone.command("continueCmd");
        assertTrue(t.isActive());
        assertSame(Phone.get(m, "pauseCmd"), Phone.get(t.canvas, "cmd1"));
        Phone.command("playerMenuCmd");
        Phone.waitFor("tools", DizLoader.txtTools);
        // bpm + 1 rather than bpm + 2 shows that the UP press made while paused changed only the
        // volume.
        assertEquals(bpm + 1, m.bpmMin);
        assertEquals(volume + 10, m.volumeLevel);
    }
}
