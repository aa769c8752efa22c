import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Represents a single row in a HelpBox instance
 */

final class HelpBoxRow {
  private StringBuffer text = null;
  private Image image = null;
  private boolean isImageRow = false;
  public Font font = null;
  public int x = 0;
  public int rowHeight = 0;
  public int anchor = 0;
  public int color = 0;

  //constructor
  public HelpBoxRow(String text,Font font,int x,int height,int color,int anchor) {
    if (text != null) {
      this.text = new StringBuffer(text);
      isImageRow = (text.compareTo("[IMG]")==0);
    }
    this.x = x;
    rowHeight = height;
    this.color = color;
    this.anchor = anchor;
    this.font = font;
  }

  //set line to be an image row
  public final void setImage(String imageName) {
    try {
      image = Image.createImage("/" + imageName);
      isImageRow = true;
      // The row height follows the loaded image, replacing the height given to the constructor.
      rowHeight = image.getHeight();
    } catch (Exception e) {
      // On a failed load the row falls back to text, keeping any text already set.
      System.out.println("HlpBoxRow.setImage(Exception " + e + ")");
      image = null;
      isImageRow = false;
    }
  }

  //set line to contain text
  public final void setText(String txt) {
    if (text == null)
      text = new StringBuffer(txt);
    else {
      text.delete(0,text.length());
      text.append(txt);
    }
    isImageRow = false;
  }

  //draw current row
  public final void draw(Graphics g, int y) {
    if (font != null)
      g.setFont(font);
    // A negative color leaves the current Graphics color in place.
    if (color > -1)
      g.setColor(color);
    if (image != null)
      g.drawImage(image,x,y,Graphics.BOTTOM|Graphics.LEFT);
    else if (text != null) {
      g.drawString(text.toString(),x,y,anchor);
    }
  }

  //obtain current text contents
  public final String getText() {
    if (text != null)
      return text.toString();
    else
      return null;
  }

  //check if this is an image line
  public final boolean isImage() {
    return isImageRow;
  }
}
