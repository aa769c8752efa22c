/*
 * Checks three helpers directly rather than through menus: DizLoader's loading of one language
 * section into numbered text slots, GraphicsUtil.mapKey's turning of key codes and game actions
 * into virtual keys, and MessageBanner's sizing and progress. Phone.boot runs once before any Font
 * or Image is created here.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {
    @BeforeClass
    public static void start() {
        Phone.boot();
    }

    @Test
    public void dizLoaderFillsSlotsFromItsSectionOnly() {
        // "EnUs" names the section of the data file to load.
        DizLoader en = new DizLoader("EnUs");
        assertEquals("EN", en.getEntry(DizLoader.txtLangCode));
        assertEquals("Menu", en.getEntry(DizLoader.txtMenu));
        assertEquals("NEXT", en.getEntry(DizLoader.txtNextPage));
        // an unnamed slot holds the data file's filler line
        assertEquals("-", en.getEntry(DizLoader.txtOptions + 1));
        // the section end is not stored: the last slot holds the section's name
        assertEquals("EnUs", en.getEntry(DizLoader.dizEntryCount - 1));
        assertEquals("Opzioni", new DizLoader("Ita").getEntry(DizLoader.txtOptions));
        DizLoader none = new DizLoader("Fr");
        assertNull(none.getEntry(DizLoader.txtMenu));
        // An unknown section leaves every slot null, the last included.
        assertNull(none.getEntry(DizLoader.dizEntryCount - 1));
        try {
            // One past the last slot must throw IllegalArgumentException; the AssertionError
            // raised otherwise is not caught by the catch below.
            en.getEntry(DizLoader.dizEntryCount);
            throw new AssertionError("no exception past the last slot");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void mapKeyTurnsKeysIntoVirtualKeys() {
        // digits of the navigation cross are digits, not directions
        assertEquals(25, GraphicsUtil.mapKey('5', Canvas.FIRE, true));
        // The cross digits tested map to 20 plus the digit ('5' gives 25, '2' gives 22), whatever
        // the game action, while '1' gives 1.
        assertEquals(22, GraphicsUtil.mapKey('2', Canvas.UP, true));
        assertEquals(1, GraphicsUtil.mapKey('1', 0, true));
        assertEquals(13, GraphicsUtil.mapKey('*', 0, false));
        assertEquals(14, GraphicsUtil.mapKey('#', 0, false));
        // game actions count for negative key codes always, for others only when asked
        assertEquals(5, GraphicsUtil.mapKey(-5, Canvas.FIRE, false));
        assertEquals(8, GraphicsUtil.mapKey(-2, Canvas.DOWN, false));
        // Key 100 is positive, so LEFT yields 4 only with the flag true and -1 with it false.
        assertEquals(4, GraphicsUtil.mapKey(100, Canvas.LEFT, true));
        assertEquals(-1, GraphicsUtil.mapKey(100, Canvas.LEFT, false));
        // soft keys have no virtual key
        assertEquals(-1, GraphicsUtil.mapKey(-6, 0, true));
    }

    @Test
    public void messageBannerDrawsOneLinePerBarAndFillsItsProgress() {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        MessageBanner banner = new MessageBanner();
        banner.setBounds(0, 0, 40, 5);
        banner.setFont(font);
        banner.show("Vol: 50|Instrument: 10", 0, false, 0);
        assertTrue(banner.isVisible());
        Image image = (Image) Phone.get(banner, "background");
        // "|" splits the text into two lines: the height is 4 plus two font heights, and the width
        // is the wider line, "Instrument: 10", plus 4.
        assertEquals(4 + 2 * font.getHeight(), image.getHeight());
        assertEquals(font.stringWidth("Instrument: 10") + 4, image.getWidth());
        banner.show("wait", 4, false, 0);
        // Progress 4 yields 30000 and the following -50 yields 15000, so this field is kept in
        // units far finer than the 40-pixel bar.
        assertEquals(30000, Phone.get(banner, "remainingWidth"));
        banner.show(null, -50, false, 0);
        assertEquals(15000, Phone.get(banner, "remainingWidth"));
        banner.show(null, 0, false, 0);
        // Null text with progress 0 hides the banner.
        assertFalse(banner.isVisible());
    }
}
