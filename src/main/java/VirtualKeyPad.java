/*
 * Draws a keypad image below a vertical offset and turns a touch point on it into a key code.
 * keyAt measures y from offsetY, splits the image into three bands (up to 17, up to 34, and below)
 * and picks a key by x thresholds tested from right to left.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * This class renders a virtual keypad for non-qwerty devices
 */

final class VirtualKeyPad {
  public int offsetY = 0;
  private int width,height;
  private Image img = null;

  //constructor
  public VirtualKeyPad(int y) {
    // MenuScreen passes the screen height, so the image sits below the screen area.
    offsetY = y;
    try {
      img = Image.createImage("/vKeyPad.png");
      width = img.getWidth();
      height = img.getHeight();
    } catch (Exception e) {
      // Without the image, paint draws nothing, while keyAt still maps coordinates.
      img = null;
    }
  }

  // draw keypad
  public final void paint(Graphics g) {
    if (img != null) {
      g.setClip(0,0,width,offsetY+height);
      g.drawImage(img,0,offsetY,Graphics.TOP|Graphics.LEFT);
    }
  }

  //return key which is pressed at coordinate pair (x,y)
  public final byte keyAt(int x, int y) {
    int iX = x;
    // Example: (120, offsetY+20) falls in the second band, and 120 is above 113 but not above 130,
    // so '5' is returned. Digit and symbol keys return their character codes.
    int iY = y-offsetY;
    if (iY <= 17) {
      if (iX > 175) {
        return -6;
      } else if (iX > 153) {
        return '*';
      } else if (iX > 130) {
        return '3';
      } else if (iX > 113) {
        return '2';
      } else if (iX > 96) {
        return '1';
      } else if (iX > 38) {
        return -1;
      }
      return -7;
    } else if (iY <= 34) {
      if (iX > 170) {
        return 0;
      } else if (iX > 153) {
        return '#';
      } else if (iX > 130) {
        return '6';
      } else if (iX > 113) {
        return '5';
      } else if (iX > 96) {
        return '4';
      } else if (iX > 72) {
        return -4;
      } else if (iX > 55) {
        return -5;
      } else if (iX > 38) {
        return -3;
      }
      return 0;
    }
    if (iX > 170) {
      return 0;
    } else if (iX > 153) {
      return '0';
    } else if (iX > 130) {
      return '9';
    } else if (iX > 113) {
      return '8';
    } else if (iX > 96) {
      return '7';
    } else if (iX > 38) {
      return -2;
    }
    return 0;
  }
}
