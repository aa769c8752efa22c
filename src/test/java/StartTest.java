/*
 * Walks a fresh boot through the first-start screens: the device list, where item 204 sets
 * deviceType, the splash screen, passed with two goCmd commands, and the language list. It ends on
 * the main menu still in demo mode.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartGoesThroughDeviceAndLanguageToTheDemoMenu() {
        sgMIDlet m = Phone.boot();
        Phone.waitFor("device list", DizLoader.txtDevice);
        Phone.menu(204);
        assertEquals(204, Phone.get(m, "deviceType"));
        // The two goCmd commands must wait until the splash screen exists.
        Phone.waitUntil("splash", new Phone.Check() { public boolean ok() { return Phone.get(m, "splashScreen") != null; } });
        Phone.command("goCmd");
        Phone.command("goCmd");
        Phone.waitFor("language list", DizLoader.txtLanguage);
        Phone.menu(DizLoader.txtEnglish);
        Phone.waitFor("main menu", DizLoader.txtMenu);
        assertEquals("Demo - Menu", Phone.get(Phone.menuScreen(), "title"));
        assertTrue(m.isDemo);
    }
}
