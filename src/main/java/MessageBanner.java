/*
 * Draws an optional progress bar and a pre-rendered message box. show splits the text at '|',
 * renders it into an off-screen image sized to the widest line and the number of lines, and places
 * an optional icon beside the first line. It also sets up bar widths scaled by 1000. paint later
 * draws the bar at the setBounds rectangle and the image at the setImagePosition point. setBounds
 * and setFont must come before a show with text, because show reads the width and the font.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MessageBanner {

   private int left;
   private int top;
   private int width;
   private int height;
   private int imageX;
   private int imageY;
   private int imageAnchor;
   /**
    * Bar widths are kept multiplied by 1000 so integer division keeps precision. paint divides by
    * 1000 again.
    */
   private int remainingWidth = 0;
   private int totalWidth = 0;
   private int unitWidth = 0;
   private boolean visible = false;
   private String text = null;
   private Font font = null;
   private Image icon = null;
   private Image background = null;
   private int textColor = 0;
   /**
    * RGB white, used to fill the message image.
    */
   private int backgroundColor = 16777215;

   public MessageBanner() {
      this.visible = false;
   }

   final void paint(Graphics graphics) {
      if(this.visible) {
         graphics.setColor(this.textColor);
         if(this.remainingWidth > 0) {
            graphics.drawRect(this.left, this.top, this.width, this.height);
            // Filled width is width minus remaining/1000. For width 100 and 4 steps, remaining is
            // 75000, so 25 pixels are filled, which shows the first step.
            graphics.fillRect(this.left, this.top, this.width - this.remainingWidth / 1000, this.height);
         }

         if(this.background != null) {
            graphics.drawImage(this.background, this.imageX, this.imageY, this.imageAnchor);
         }
      }

   }

   public final void setBounds(int left, int top, int width, int height) {
      this.left = left;
      this.top = top;
      this.width = width;
      this.height = height;
   }

   public final void setImagePosition(int x, int y, int anchor) {
      this.imageX = x;
      this.imageY = y;
      this.imageAnchor = anchor;
   }

   public final void setFont(Font font) {
      this.font = font;
   }

   /**
    * The third argument is ignored.
    */
   public final void setColors(int backgroundColor, int textColor, int extra) {
      this.backgroundColor = backgroundColor;
      this.textColor = textColor;
   }

   /**
    * A positive progress sets the number of steps, a negative progress sets a percent, and zero
    * keeps the current bar. A null message keeps the previous text and image.
    */
   public final void show(String message, int progress, boolean withIcon, int option) {
      if(progress == 0 && message == null && !withIcon) {
         this.hide();
      } else {
         if(progress > 0) {
            // For example, width 100 and progress 4 give unitWidth 25000, and totalWidth and
            // remainingWidth 75000.
            this.unitWidth = this.width * 1000 / progress;
            this.totalWidth = this.remainingWidth = this.width * 1000 - this.unitWidth;
         }

         boolean hasIcon = withIcon && this.icon != null;
         if(message != null) {
            this.text = new String(message);
         }

         if(progress < 0) {
            // The negated value reaches setProgress as a positive percent.
            this.setProgress(progress * -1);
         }

         if(this.text == null) {
            if(hasIcon) {
               this.background = this.icon;
            } else {
               this.background = null;
            }
         } else if(message != null) {
            // Height starts at 4 and each line width gets 4 added, which leaves a 2-pixel margin
            // on every side.
            int lineHeight = this.font.getHeight();
            int imageHeight = 4;
            int imageWidth = 0;
            int lineStart = 0;
            int lineEnd = 0;

            // lines are separated by '|'
            while(lineEnd < this.text.length()) {
               if((lineEnd = this.text.indexOf("|", lineStart)) < 0) {
                  lineEnd = this.text.length();
               }

               int lineWidth = this.font.stringWidth(this.text.substring(lineStart, lineEnd));

               // Only the first line carries the icon. It adds the icon width, and the extra
               // height by which the icon exceeds one text line.
               if(hasIcon && lineStart == 0) {
                  lineWidth += this.icon.getWidth();
                  imageHeight += this.icon.getHeight() - lineHeight;
               }

               if(lineWidth + 4 > imageWidth) {
                  imageWidth = lineWidth + 4;
               }

               lineStart = lineEnd + 1;
               imageHeight += lineHeight;
            }

            this.background = Image.createImage(imageWidth, imageHeight);
            int textY;
            int textX;
            Graphics graphics;
            (graphics = this.background.getGraphics()).setColor(this.backgroundColor);
            graphics.fillRect(0, 0, imageWidth, imageHeight);
            if(hasIcon) {
               // Anchor 20 is TOP|LEFT. The drawString below uses 36, BOTTOM|LEFT, so textY is
               // each line's bottom edge, which starts below the icon or one line down.
               graphics.drawImage(this.icon, 2, 2, 20);
               textY = 2 + this.icon.getHeight();
               textX = 2 + (this.icon.getWidth() + 1);
            } else {
               textY = 2 + lineHeight;
               textX = 2;
            }

            graphics.setFont(this.font);
            graphics.setColor(this.textColor);
            int start = 0;
            int end = 0;

            while(end < this.text.length()) {
               if((end = this.text.indexOf("|", start)) < 0) {
                  end = this.text.length();
               }

               graphics.drawString(this.text.substring(start, end), textX, textY, 36);
               textY += lineHeight;
               start = end + 1;
               // Only the first line is shifted right of the icon. Later lines start at the left
               // margin.
               textX = 2;
            }
         }

         this.visible = true;
      }

   }

   /**
    * A positive percent shrinks the unfilled part. For example, totalWidth 75000 at 40 leaves
    * 45000, so 55 of 100 pixels are filled. Zero sets remainingWidth to 0, and paint then skips
    * the bar entirely.
    */
   private void setProgress(int percent) {
      if(percent > 0) {
         remainingWidth = this.totalWidth - this.totalWidth * percent / 100;
      } else if(percent == 0) {
         remainingWidth = 0;
      } else {
         int filled;
         if((filled = this.remainingWidth * 100 / this.totalWidth + percent * -1) > 100) {
            filled = 100;
         }

         this.remainingWidth = this.totalWidth - this.totalWidth * filled / 100;
      }

   }

   /**
    * The image and the font are kept. A later show with a null message rebuilds the image from the
    * icon, because text is now null.
    */
   public final void hide() {
      this.visible = false;
      this.remainingWidth = 0;
      this.totalWidth = 0;
      this.text = null;
   }

   public final boolean isVisible() {
      return this.visible;
   }

   /**
    * Unlike hide, this also drops the image and the icon.
    */
   public final synchronized void reset() {
      this.visible = false;
      this.text = null;
      this.background = null;
      this.icon = null;
   }
}
