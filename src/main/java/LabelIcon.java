/*
 * Holds a label's text, a public id and an optional image, and draws the image or, when there is
 * none, a square outline of the given size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class LabelIcon {

  private StringBuffer text = null;
   public short        id;
  private Image        image = null;

  public LabelIcon(String text, short id, String imgFile) {
    this.text = new StringBuffer(text);
    this.id = id;
    if (imgFile != null) loadImage(imgFile);
  }

  /**
   * A failed load leaves image null, so draw shows the outline instead.
   */
  private void loadImage(String imgFile) {
    try {
      image = (imgFile != null) ? Image.createImage(imgFile) : null;
    } catch (Exception e) {
      image = null;
    }
  }

  public final void draw(Graphics g, int x, int y, int align, int imgSize) {
    if (image != null) {
      int hOffs = 0;
      // Centers a shorter image vertically in the box: imgSize 24 and image height 16 give an
      // offset of 4.
      if (imgSize > image.getHeight()) {
        hOffs = (imgSize - image.getHeight())/2;
      }
      g.drawImage(image, x, y+hOffs, align);
    } else {
      // The outline is centered horizontally on x.
      g.drawRect(x - imgSize/2, y, imgSize, imgSize);
    }
  }

  public final String getText() { return text.toString(); }

}
