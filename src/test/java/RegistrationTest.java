/*
 * Drives the registration list of a running program through the Phone helper and checks the alert
 * each entry produces. The class setup reaches the main menu once. Before each test the program
 * returns to the menu and opens Registration, so every test starts on that list. Codes and keys go
 * in through forms, and the program must stay in demo mode after each one. The online-key test
 * points the JVM's HTTP proxy at a local RegistrationServer that refuses every key. It then stops
 * that server to reach the connection-error path.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.InputMethod;

import com.sun.net.httpserver.HttpServer;

public class RegistrationTest {
    /**
     * Shared by every test, so the demo flag and connection state carry from one test to the next.
     */
    static sgMIDlet m;

    @BeforeClass
    public static void start() {
        m = Phone.toMainMenu();
    }

    @Before
    public void registration() {
        // Returning first means an alert or form left open by the previous test cannot swallow the
        // menu choice below.
        m.returnToMenu();
        Phone.menu(DizLoader.txtRegistration);
        Phone.waitFor("registration", DizLoader.txtRegistration);
    }

    /**
     * Waits until a Form is on screen before writing, so setString reaches the displayed field and
     * okCmd submits it.
     */
    static void submit(short item, String field, String text) {
        Phone.menu(item);
        Phone.waitUntil("form", new Phone.Check() { public boolean ok() { return Phone.shown() instanceof Form; } });
        ((TextField) Phone.get(m, field)).setString(text);
        Phone.command("okCmd");
    }

    /**
     * waitForReply takes false as the sign that the request has finished.
     */
    static boolean connecting() {
        return ((Boolean) Phone.get(m, "connecting")).booleanValue();
    }

    static void waitForReply() {
        Phone.waitUntil("reply", new Phone.Check() { public boolean ok() { return !connecting(); } });
    }

    @Test
    public void infoShowsTheIdAndTheDemoState() {
        // The list's four entries, each followed by a '|'.
        assertEquals("Info|Enter code|Online key|Back|", Phone.items());
        Phone.menu(DizLoader.txtRegInfo);
        String info = Phone.alertText();
        assertEquals("Id: " + Phone.get(m, "codeId") + "\n\nstate: NOT REGISTERED", info);
    }

    @Test
    public void wrongCodesFailAndTheCopyStaysInDemo() {
        String id = (String) Phone.get(m, "codeId");
        // The id is eight characters beginning "a2", which the second code below relies on.
        assertEquals(8, id.length());
        assertTrue(id.startsWith("a2"));
        // too short, and the right length but starting with the id itself
        String[] codes = {"12345", id + "xyz"};
        for (int i = 0; i < codes.length; i++) {
            submit(DizLoader.txtEnterCode, "nameField", codes[i]);
            assertEquals("Registration: Failed!!", Phone.alertText());
            assertTrue(m.isDemo);
        }
        m.returnToMenu();
        Phone.waitFor("main menu", DizLoader.txtMenu);
        assertEquals("Demo - Menu", Phone.get(Phone.menuScreen(), "title"));
    }

    @Test
    public void aFailedCodeLeavesTheFormSoItsFieldNoLongerTakesTheKeys() throws Exception {
        submit(DizLoader.txtEnterCode, "nameField", "12345");
        assertEquals("Registration: Failed!!", Phone.alertText());
        // Reads the emulator's private listener by reflection; after the failure it must differ
        // from the text field's own listener, so key presses no longer reach the field.
        Field listener = InputMethod.class.getDeclaredField("inputMethodListener");
        listener.setAccessible(true);
        Object field = Phone.get(m, "nameField");
        assertTrue(listener.get(DeviceFactory.getDevice().getInputMethod()) != Phone.get(field, "inputMethodListener"));
    }

    @Test
    public void onlineKeyGoesToTheServerStandInWhichRefusesIt() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        HttpServer server = RegistrationServer.start(0);
        // With these proxy properties every plain HTTP request the program makes goes to the local
        // server, whatever host its URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            // A four-character key is refused before any request, so connecting stays false.
            submit(DizLoader.txtOnlineKey, "keyField", "ABCD");
            assertEquals("Invalid key", Phone.alertText());
            assertFalse(connecting());

            // Sixteen characters pass that check and reach the server, whose constant "1" reply
            // shows as WRONG CD KEY.
            submit(DizLoader.txtOnlineKey, "keyField", "ABCDEFGHIJKLMNOP");
            waitForReply();
            assertEquals("ERROR: WRONG CD KEY", Phone.alertText());
        } finally {
            // Stopping in finally frees the port even when an assertion fails; the proxy
            // properties stay set on purpose.
            server.stop(0);
        }
        assertTrue(m.isDemo);

        // The proxy still names the stopped server's port, so this request fails and shows
        // "Connection error".
        Phone.menu(DizLoader.txtRegistration);
        submit(DizLoader.txtOnlineKey, "keyField", "ABCDEFGHIJKLMNOP");
        waitForReply();
        assertEquals("Connection error", Phone.alertText());
        assertTrue(m.isDemo);
    }
}
