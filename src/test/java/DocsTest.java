/*
 * Checks the documentation screens in the emulator: a help topic opens as paged text whose long
 * lines are wrapped to the screen width, a tip opens as a single page, and credits step through
 * logo screens. goCmd leads back to the list each one came from. One MIDlet booted for the whole
 * class is shared, and each test begins at the Docs menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DocsTest {
    static sgMIDlet m;

    @BeforeClass
    public static void start() {
        m = Phone.toMainMenu();
    }

    @Before
    public void docs() {
        m.returnToMenu();
        Phone.menu(DizLoader.txtDocs);
        Phone.waitFor("docs", DizLoader.txtDocs);
    }

    /**
     * Polls until the splashScreen field holds a GameView whose canvas is shown and has finished
     * loading. The one-slot array lets the anonymous Check hand the view back.
     */
    static GameView page() {
        final GameView[] view = new GameView[1];
        Phone.waitUntil("page", new Phone.Check() {
            public boolean ok() {
                view[0] = (GameView) Phone.get(m, "splashScreen");
                return view[0] != null && Phone.shown() == view[0].canvas && !((Boolean) Phone.get(view[0], "loading"));
            }
        });
        return view[0];
    }

    static int pageIndex(GameView view) {
        return ((Integer) Phone.get(view, "pageIndex")).intValue();
    }

    @Test
    public void helpTopicPagesForwardAndBackAndGoReturnsToTheList() {
        Phone.menu(DizLoader.txtHelp);
        Phone.waitFor("help", DizLoader.txtHelp);
        assertEquals("Getting started|The tools|Back|", Phone.items());
        // Id 401 opens the first help topic, whose first row the next assertions expect to be
        // "Getting started".
        Phone.menu(401);
        GameView view = page();
        assertEquals(2, Phone.get(view, "pageCount"));
        TextItemList first = (TextItemList) ((Vector) Phone.get(view, "pages")).elementAt(0);
        assertEquals("Getting started", first.getItemText(0));
        assertEquals("Menu", first.getItemText(1));
        // the long line is wrapped into rows that fit the screen, cut at spaces
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        StringBuffer joined = new StringBuffer();
        // Rows from index 2 on are the wrapped sentence. Each must fit within screenWidth-5, and
        // joining them with spaces must rebuild the whole sentence, so no word is lost or cut.
        for (int i = 2; i < first.getItemCount(); i++) {
            assertTrue(font.stringWidth(first.getItemText(i)) <= m.screenWidth - 5);
            joined.append(first.getItemText(i)).append(' ');
        }
        assertTrue(first.getItemCount() > 3);
        assertEquals("Move with the arrow keys and choose with FIRE. Options sets the language, the phone, sound, vibration and backlight.",
                joined.toString().trim());
        // The page index stays within 1 and pageCount (2), and it moves as DOWN, RIGHT and UP are
        // pressed.
        Phone.key(Phone.DOWN);
        assertEquals(2, pageIndex(view));
        Phone.key(Phone.RIGHT);
        assertEquals(1, pageIndex(view));
        Phone.key(Phone.UP);
        assertEquals(2, pageIndex(view));
        Phone.command("goCmd");
        Phone.waitFor("help", DizLoader.txtHelp);
    }

    @Test
    public void tipOpensItsPageAndGoReturnsToTheTips() {
        Phone.menu(DizLoader.txtTips);
        Phone.waitFor("tips", DizLoader.txtTips);
        assertEquals("Practice slowly|Keep the beat|Back|", Phone.items());
        // Id 302 opens the second tip, checked through its topicName.
        Phone.menu(302);
        GameView view = page();
        assertEquals("tip2", view.topicName);
        assertEquals(1, Phone.get(view, "pageCount"));
        // With a single page, DOWN leaves the index at 1.
        Phone.key(Phone.DOWN);
        assertEquals(1, pageIndex(view));
        Phone.command("goCmd");
        Phone.waitFor("tips", DizLoader.txtTips);
    }

    @Test
    public void creditsShowTheLogoScreensAndReturnToDocs() {
        Phone.menu(DizLoader.txtCredits);
        GameView view = page();
        // The credits start in screen state 0 and reach state 4 after one goCmd; the next goCmd
        // returns to Docs and clears the splashScreen field.
        assertEquals(0, view.getScreenState());
        Phone.command("goCmd");
        assertEquals(4, view.getScreenState());
        Phone.command("goCmd");
        Phone.waitFor("docs", DizLoader.txtDocs);
        assertNull(Phone.get(m, "splashScreen"));
    }
}
