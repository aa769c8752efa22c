import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Boots sgMIDlet in the headless emulator, in this JVM, and drives it as a user would. */
class Phone {
    /**
     * Key codes for keyPressed, and digit and * # keys are passed as their characters, as '4'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static sgMIDlet midlet;

    /** The MIDlet as the host starts it, once per JVM (each test class has its own). */
    static sgMIDlet boot() {
        if (midlet == null) {
            // In-memory record stores, so every JVM starts with nothing saved.
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "sgMIDlet"});
            midlet = (sgMIDlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /** Boots, answers the first start (device 201, English) and returns at the main menu. */
    static sgMIDlet toMainMenu() {
        boot();
        waitFor("device list", DizLoader.txtDevice);
        // Device 201, then the two goCmd presses pass the splash screens before the language list.
        menu(201);
        waitUntil("splash", new Check() { public boolean ok() { return get(midlet, "splashScreen") != null; } });
        command("goCmd");
        command("goCmd");
        waitFor("language list", DizLoader.txtLanguage);
        menu(DizLoader.txtEnglish);
        waitFor("main menu", DizLoader.txtMenu);
        return midlet;
    }

    /** Leaves the tool shown, if any, through its Menu command, and goes to the main menu. */
    static void home() {
        if (tool() != null) {
            command("playerMenuCmd");
        }
        midlet.returnToMenu();
        waitFor("main menu", DizLoader.txtMenu);
    }

    static void menu(int id) {
        midlet.handleMenuAction((short) id, shown());
    }

    /** Presses the soft key of the MIDlet's command held in the named field. */
    static void command(String field) {
        midlet.commandAction((Command) get(midlet, field), shown());
    }

    static Displayable shown() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static Canvas canvas() {
        return (Canvas) shown();
    }

    static void key(int code) {
        ((CommandCanvas) shown()).keyPressed(code);
    }

    static void keys(int code, int times) {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    static void release(int code) {
        ((CommandCanvas) shown()).keyReleased(code);
    }

    static MenuScreen menuScreen() {
        return (MenuScreen) get(midlet, "menuScreen");
    }

    static MusicScreen tool() {
        return (MusicScreen) get(midlet, "playerScreen");
    }

    /** Waits for the alert, returns its text and dismisses it, back to the menu. */
    static String alertText() {
        waitUntil("alert", new Check() { public boolean ok() { return shown() instanceof Alert; } });
        String text = ((Alert) shown()).getString();
        // Dismisses the alert by making the menu canvas current again.
        Display.getDisplay(midlet).setCurrent(menuScreen().canvas);
        waitUntil("alert dismissed", new Check() { public boolean ok() { return !(shown() instanceof Alert); } });
        return text;
    }

    /** The labels of the menu shown. */
    static String items() {
        java.util.Vector items = (java.util.Vector) get(menuScreen(), "items");
        StringBuffer labels = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            labels.append(((LabelIcon) items.elementAt(i)).getText()).append('|');
        }
        return labels.toString();
    }

    /** Opens a tool from the Tools menu and waits for its screen. */
    static MusicScreen open(short tool) {
        menu(DizLoader.txtTools);
        waitFor("tools", DizLoader.txtTools);
        menu(tool);
        // Waits both for playerScreen to be set and for its canvas to be on the display.
        waitUntil("tool", new Check() { public boolean ok() { return tool() != null && shown() == tool().canvas; } });
        return tool();
    }

    /** Waits until the menu of that id is shown. */
    static void waitFor(String what, final short menuId) {
        waitUntil(what, new Check() {
            public boolean ok() {
                MenuScreen m = menuScreen();
                // Both the menu id and the shown screen must match, since the menu object is
                // reused for every menu.
                return m != null && m.getMenuId() == menuId && shown() == m.canvas;
            }
        });
    }

    interface Check {
        boolean ok();
    }

    /** Waits until the check holds once the display's queued events have run. */
    static void waitUntil(String what, Check check) {
        for (int i = 0; i < 500; i++) {
            // Checking before and after sync means a screen change still queued cannot pass for a
            // moment, and it gives up after about 10 s.
            if (check.ok() && sync() && check.ok()) {
                return;
            }
            pause(20);
        }
        throw new AssertionError("not shown: " + what);
    }

    /** Waits for the events queued before it (setCurrent of a screen is one). */
    static boolean sync() {
        final boolean[] done = {false};
        // Runs after every event queued before it, and returns false if that takes over about 2.5
        // s.
        Display.getDisplay(midlet).callSerially(new Runnable() { public void run() { done[0] = true; } });
        for (int i = 0; i < 500 && !done[0]; i++) {
            pause(5);
        }
        return done[0];
    }

    static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    static Object get(Object o, String name) {
        try {
            // Looks only at the object's own class, so a field declared in a superclass is not
            // found.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
