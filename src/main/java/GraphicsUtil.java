/*
 * Static helpers for drawing and input: tiling an image across a rectangle under a temporary clip,
 * stepping a character through a digit-and-letter cycle, picking a pseudo-random integer in an
 * inclusive range, zero-padding a string, and turning a key code plus game action into a virtual
 * key number. The helpers share no state; each works only from its arguments, the graphics context
 * and, for randomInt, the system clock.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * This class includes miscellanious utility functions used by other classes
 */

final class GraphicsUtil {
  public GraphicsUtil() {}

  public static final void drawTiled(Graphics g, Image i, int x,
      int y, int w, int h) {
    if (i == null)
      return;
    int initialX;
    int lastY;
    int cX = g.getClipX();
    int cY = g.getClipY();
    int cW = g.getClipWidth();
    int cH = g.getClipHeight();
    initialX = x;
    lastY = y;
    int areaWidth;
    int areaHeight;
    int tileX = i.getWidth();
    int tileY = i.getHeight();
    // A width or height of 0 means one tile's size in that direction.
    if (w == 0)
      areaWidth = tileX;
    else
      areaWidth = w;
    if (h == 0)
      areaHeight = tileY;
    else
      areaHeight = h;
    //tile image
    int hTiles = areaWidth/tileX+1;
    int vTiles = areaHeight/tileY+1;
    // The caller's clip is replaced by the target area for the loop and restored from the saved
    // values at the end.
    g.setClip(initialX,lastY,areaWidth,areaHeight);
    for (int row = 1; row <= vTiles; row++) {
      for (int col = 1; col <= hTiles; col++) {
        g.drawImage(i, initialX, lastY, Graphics.TOP|Graphics.LEFT);
        initialX += tileX;
      }
      g.drawImage(i, initialX, lastY, Graphics.TOP|Graphics.LEFT);
      initialX = x;
      lastY += tileY;
    }
    g.setClip(cX,cY,cW,cH);
  }

  public static final char shiftChar(char base,int num,boolean up, boolean multiTap) {
    int c;
    char ch = base;
    // Stepping down walks 0-9 then a-z and wraps back to 0; stepping up walks the same cycle
    // backwards. Example: shiftChar('9',2,false,false) passes ':' to 'a' and then 'b'. Stepping up
    // past '0' wraps to 'z' only with multiTap; otherwise '/' is returned at once.
    for (c = 0; c < num;c++) {
      if(up) {
        if (--ch == '`') {
          ch = '9';
        } else if (ch == '/') {
          if (multiTap)
            ch = 'z';
          else
            return ch;
        }
      } else {
        if (++ch == ':') {
          ch = 'a';
        } else if (ch == '{') {
          ch = '0';
        }
      }
    }
    return ch;
  }

  public static final int  randomInt(int iLower, int  iUpper) {
      int iDiff      = iUpper - iLower + 1;
      int iRand      = 0;
      long timeInterval = System.currentTimeMillis();
      // Busy-waits until the millisecond changes, so two calls in a row seed Random with different
      // times.
      while (System.currentTimeMillis() == timeInterval){}
      Random randGenerator = new Random(timeInterval);
      // The unsigned shift makes the value non-negative, so the result lies from iLower to iUpper
      // inclusive; randomInt(1,6) yields 1 to 6. iUpper must be at least iLower, or the modulus is
      // zero or negative.
      iRand          = (randGenerator.nextInt() >>> 1) % iDiff + iLower;
      return iRand;

  }
  //pad a string with '0's up to a given length
  public static String padLeft(String s, int len) {
    int c;
    StringBuffer sb = new StringBuffer();
    // A string already at or past len comes back unchanged; padLeft("7",3) gives "007".
    if (s.length() >= len) return s;
    for (c = 1; c <= len-s.length();c++) {
      sb.append("0");
    }
    sb.append(s);
    return sb.toString();
  }

  //map key codes and game actions to virtual keypad keys
  public static final byte mapKey(int keyCode,int action, boolean useGameAction) {
    int virtualKey = -1;
    boolean gameAction = false;
    //negative key codes are always treated as game actions
    if (keyCode < 0)
      gameAction = true;
    else
      gameAction = useGameAction;
    //digit keys of the navigation cross
    if (keyCode == '5') {
      // Digits 5, 4, 6, 2 and 8 are tested first and map to 25, 24, 26, 22 and 28, so the branches
      // below yield 5, 4, 6, 2 and 8 only through game actions.
      virtualKey = 25;
    //Fire
    } else if ((action == Canvas.FIRE && gameAction) || keyCode == '5') {
      virtualKey = 5;
    } else if (keyCode == '4') {
      virtualKey = 24;
    } else if (keyCode == '6') {
      virtualKey = 26;
    } else if (keyCode == '2') {
      virtualKey = 22;
    } else if (keyCode == '8') {
      virtualKey = 28;
    //Left
    } else if ((action == Canvas.LEFT && gameAction) || keyCode == '4') {
      virtualKey = 4;
    //Right
    } else if ((action == Canvas.RIGHT && gameAction) || keyCode == '6') {
      virtualKey = 6;
    //Up
    } else if ((action == Canvas.UP && gameAction) || keyCode == '2') {
      virtualKey = 2;
    //Down
    } else if ((action == Canvas.DOWN && gameAction) || keyCode == '8') {
      virtualKey = 8;
    //Digit 1
    } else if (keyCode == '1') {
      virtualKey = 1;
    //Digit 3
    } else if (keyCode == '3') {
      virtualKey = 3;
    //Digit 7
    } else if (keyCode == '7') {
      virtualKey = 7;
    //Digit 9
    } else if (keyCode == '9') {
      virtualKey = 9;
    //Digit 0
    } else if (keyCode == '0') {
      virtualKey = 0;
    //Key *
    } else if (keyCode == '*') {
      virtualKey = 13;
    //Key #
    } else if (keyCode == '#') {
      virtualKey = 14;
    }

    // -1 when nothing matched; every result fits in a byte.
    return (byte)virtualKey;
  }
}
