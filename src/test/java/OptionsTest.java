/*
 * Checks the Options menu in the emulator: device profiles set the flip-phone, small-screen and
 * soft-key fields, the language reloads menu titles, command labels and doc texts, the sound,
 * vibration and backlight switches turn off and on, and Media info lists the content types the
 * sound engine reports. Each test starts at Options, reached from the main menu, on one MIDlet
 * shared by the class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class OptionsTest {
    static sgMIDlet m;

    @BeforeClass
    public static void start() {
        m = Phone.toMainMenu();
    }

    @Before
    public void home() {
        // Returns to the main menu and reopens Options, whatever screen the test before left
        // shown.
        m.returnToMenu();
        Phone.waitFor("main menu", DizLoader.txtMenu);
        Phone.menu(DizLoader.txtOptions);
        Phone.waitFor("options", DizLoader.txtOptions);
    }

    @Test
    public void deviceProfilesAreListedAndApplied() {
        Phone.menu(DizLoader.txtDevice);
        Phone.waitFor("devices", DizLoader.txtDevice);
        // The device list shows eleven labels.
        assertEquals(11, Phone.items().split("\\|").length);
        // Profile 206 sets flipPhone and a left soft-key anchor; profile 211 clears flipPhone,
        // sets smallScreen and centres the anchor.
        Phone.menu(206);
        Phone.waitFor("options", DizLoader.txtOptions);
        assertTrue(m.flipPhone);
        assertEquals(Graphics.LEFT, m.softKeyAnchor);
        Phone.menu(DizLoader.txtDevice);
        Phone.menu(211);
        Phone.waitFor("options", DizLoader.txtOptions);
        assertFalse(m.flipPhone);
        assertTrue(m.smallScreen);
        assertEquals(Graphics.HCENTER, m.softKeyAnchor);
        assertEquals(211, Phone.get(m, "deviceType"));
        Phone.menu(DizLoader.txtDevice);
        // Restores profile 201, the one the boot chose, so later tests see the same device.
        Phone.menu(201);
    }

    @Test
    public void languageReloadsMenusCommandsAndDocs() {
        Phone.menu(DizLoader.txtLanguage);
        Phone.waitFor("languages", DizLoader.txtLanguage);
        assertEquals("Italiano|Back|", Phone.items());
        // Italian has to reach the menu title, the items, the command labels and the help and tip
        // texts, all checked below.
        Phone.menu(DizLoader.txtItalian);
        Phone.waitFor("options", DizLoader.txtOptions);
        assertEquals("Opzioni", Phone.get(Phone.menuScreen(), "title"));
        assertTrue(Phone.items().startsWith("Lingua Italiano|Suono Si|"));
        assertEquals("Opzioni", ((Command) Phone.get(m, "pauseCmd")).getLabel());
        assertEquals("Indietro", ((Command) Phone.get(m, "backCmd")).getLabel());
        assertEquals("Primi passi", ((String[]) Phone.get(m, "helpTexts"))[0]);
        assertEquals("Esercitati piano", ((String[]) Phone.get(m, "tipTexts"))[0]);
        // Switches back to English so that other tests find English labels.
        Phone.menu(DizLoader.txtLanguage);
        Phone.menu(DizLoader.txtEnglish);
        Phone.waitFor("options", DizLoader.txtOptions);
        assertEquals("Options", Phone.get(Phone.menuScreen(), "title"));
        assertEquals("Getting started", ((String[]) Phone.get(m, "helpTexts"))[0]);
    }

    @Test
    public void soundVibrationAndBacklightSwitchOnAndOff() {
        // All three switches start on, and each item label carries its current value.
        assertEquals("Language English|Sound On|Vibration On|Backlight On|Device|Media info|Back|", Phone.items());
        Phone.menu(DizLoader.txtSound);
        // The submenu offers only the opposite value, plus Back.
        assertEquals("Off|Back|", Phone.items());
        Phone.menu(DizLoader.txtOff);
        Phone.waitFor("options", DizLoader.txtOptions);
        Phone.menu(DizLoader.txtVibration);
        Phone.menu(DizLoader.txtOff);
        Phone.menu(DizLoader.txtBacklight);
        Phone.menu(DizLoader.txtOff);
        Phone.waitFor("options", DizLoader.txtOptions);
        assertFalse(m.soundOn || m.vibrationOn || m.backlightOn);
        assertTrue(Phone.items().startsWith("Language English|Sound Off|Vibration Off|Backlight Off|"));
        Phone.menu(DizLoader.txtSound);
        assertEquals("On|Back|", Phone.items());
        Phone.menu(DizLoader.txtOn);
        assertTrue(m.soundOn);
    }

    @Test
    public void mediaInfoListsWhatTheEngineReports() {
        Phone.menu(DizLoader.txtMediaInfo);
        // alertText waits for the alert, reads it and dismisses it, so the menu is shown again
        // afterwards.
        String info = Phone.alertText();
        assertTrue(info, info.startsWith("Media info:"));
        // Both content types must appear as "- " list rows after the heading.
        assertTrue(info, info.indexOf("- audio/x-wav") > 0 && info.indexOf("- audio/x-tone-seq") > 0);
    }
}
