/*
 * Checks that Back in the exit menu keeps the main menu, and that exiting after changing device,
 * sound, language and tempo clears the display and stores the settings. It then overwrites the
 * fields and calls the private loadSettings through reflection to show the stored values come
 * back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class ExitTest {
    @Test
    public void backKeepsTheMenuAndExitSavesTheSettingsForTheNextStart() throws Exception {
        sgMIDlet m = Phone.toMainMenu();
        Phone.menu(DizLoader.txtCancel);
        Phone.waitFor("exit menu", DizLoader.txtCancel);
        assertEquals("Exit|Back|", Phone.items());
        Phone.menu(DizLoader.txtBack);
        Phone.waitFor("main menu", DizLoader.txtMenu);

        Phone.menu(DizLoader.txtOptions);
        Phone.menu(DizLoader.txtDevice);
        // Id 208 picks a device profile other than the 201 the boot chose, so the stored type
        // shows a change.
        Phone.menu(208);
        Phone.menu(DizLoader.txtSound);
        Phone.menu(DizLoader.txtOff);
        Phone.menu(DizLoader.txtLanguage);
        Phone.menu(DizLoader.txtItalian);
        Phone.waitFor("options", DizLoader.txtOptions);
        m.bpmMin = 99;
        Phone.menu(DizLoader.txtBack);
        Phone.menu(DizLoader.txtCancel);
        Phone.waitFor("exit menu", DizLoader.txtCancel);
        // Inside the exit menu this id is the Exit item, which ends the MIDlet.
        Phone.menu(DizLoader.txtCancel);
        assertNull(m.display);

        // what the next start reads back (startup's loadSettings)
        m.soundOn = true;
        // Every field is set to a value other than the saved one, so the assertions below can only
        // pass if loadSettings read the store.
        m.bpmMin = 0;
        m.language = "EnUs";
        Phone.set(m, "deviceType", Integer.valueOf(0));
        Method load = sgMIDlet.class.getDeclaredMethod("loadSettings");
        load.setAccessible(true);
        // loadSettings returns true here, which the assertion needs before the fields are checked.
        assertTrue(((Boolean) load.invoke(m)).booleanValue());
        assertFalse(m.soundOn);
        assertEquals(99, m.bpmMin);
        assertEquals("Ita", m.language);
        assertEquals(208, Phone.get(m, "deviceType"));
    }
}
