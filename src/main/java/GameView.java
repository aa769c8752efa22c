/*
 * Drives the splash, loading and paged help screens on a canvas, using a worker thread that wakes
 * every sleepMillis. Each tick advances the frame counter for the animated start sequence and,
 * once per wall-clock second, counts down timer and progress. showScreen picks the state and loads
 * images. For the help state it only marks the work as pending, so the next tick runs
 * finishPending and buildPages on the worker thread while paintScreen shows the wait message. Keys
 * are mapped to an action that turns help pages, and dispose clears the thread field to end the
 * loop.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameView implements Runnable {

  /**
   * The run loop keeps going while this is non-null; dispose sets it to null, and handleKeyAction
   * ignores input after that.
   */
  Thread thread = null;

  private Image bannerImage = null;
  private Image studioLogo = null;
  private Image gameLogo = null;

  /**
   * One TextItemList per help page, filled by buildPages and indexed by pageIndex-1.
   */
  private Vector pages = null;

  private sgMIDlet midlet;

  /**
   * 0 is the start sequence, 3 the help pages and 4 a single centered image; other values draw no
   * screen body.
   */
  private int screenState;
  private int sleepMillis;
  /**
   * frame counts ticks from 1 and wraps back to 1 after passing frameMax; a frameMax of 0 stops
   * the animation.
   */
  private int frame, frameMax;

  /**
   * 1-based index of the shown help page; pageCount is how many pages buildPages produced.
   */
  private int pageIndex;
  private int pageCount;

  /**
   * progress runs from 40000 down to 0 by progressStep; while it is above 0 a 40-pixel bar is
   * drawn, filled by 40 - progress/1000 pixels.
   */
  private int  progress = 0;
  private int  progressStep = 0;

  /**
   * Last mapped key action, read by handleNavigation.
   */
  private byte action = 8;
  /**
   * State whose setup finishPending completes on the next timer tick; only 3 has work to do.
   */
  private byte pendingState = 0;

  /**
   * Seconds left: 0 shows the prompt label, a positive value shows message, and a negative value
   * hides the soft-key label.
   */
  private int timer;
  private boolean running = true;
  /**
   * While true, frames do not advance, commands and page turns are ignored, and paint shows only
   * the game logo and message.
   */
  private boolean loading = true;

  private DizLoader strings;
  Canvas canvas;

  private String message = null;

         public String topicName = null;

  /**
   * Second number of the last timer tick; 0 disables the per-second updates and 1 marks a pending
   * task to run on the next tick.
   */
  private long   lastSecond = 0;

         public VirtualKeyPad hud = null;

  private int textColor;
  private int accentColor;
  private int highlightColor;
  private int backgroundColor;

  /**
   * The thread starts last, after all fields are set. With no dictionary, strings stays null, so
   * the help screen and its next-page label need a dictionary.
   */
  public GameView(sgMIDlet parent, DizLoader dic,
                      Canvas canvas, int bgColor,
                 int textColor, int accentColor,
                              int highlightColor) {
    if (dic != null) {
      strings = dic;
      message = new String(dic.getEntry(DizLoader.txtWait));
    } else {
      message = new String("wait ...");
    }
    this.canvas = canvas;
    thread = new Thread(this);
    timer = 0;
    screenState = 0;
    frame = 1; frameMax = 2;
    sleepMillis = 100;
    midlet = parent;
    backgroundColor = bgColor;
    this.textColor = textColor;
    this.accentColor = accentColor;
    this.highlightColor = highlightColor;
    // The keypad is placed from the midlet's current screen height; paintScreen refreshes its
    // offset on each paint.
    hud = new VirtualKeyPad(midlet.screenHeight);
    thread.start();
  }

  /**
   * Exceptions from a tick are swallowed so the loop keeps running; the timers only tick while
   * lastSecond is non-zero.
   */
  public final void run() {
    while (thread != null) {
      try {
        Thread.sleep(sleepMillis);
        if (canvas.isShown() && running
        &&  frameMax > 0 && !loading) nextFrame();
        if (lastSecond > 0) updateTimers(1000);
      } catch (Exception e) {}
    }
  }

  /**
   * Acts at most once per unit milliseconds by comparing the current second number with
   * lastSecond. The sentinel 1 never equals a real second number, so the first tick after
   * showScreen(0) or beginPending runs finishPending. A timer of 1 jumps to -1, not 0: 3 counts 2,
   * 1, -1, which hides the soft-key label rather than showing the prompt.
   */
  private void updateTimers(int unit) { // 1 sec
    if (lastSecond != System.currentTimeMillis()/unit) {
      if (lastSecond == 1) finishPending();
      lastSecond = System.currentTimeMillis()/unit; // current sec number
      if (timer > 0) timer = (timer == 1) ? -1 : timer-1;
      if (progress > 0) {
        progress -= progressStep;
        if (progress <= 0) progress = 0;
      }
    }
  }

  /**
   * Does nothing while hidden or paused. Clip and screen size are refreshed on every paint so the
   * layout follows changes in canvas size.
   */
  protected final void paintScreen(Graphics g) {
    Font underlinedFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED,
                                                  Font.SIZE_SMALL);
    Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                                                    Font.SIZE_MEDIUM);
    if (canvas.isShown() && running) {
      g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
      midlet.setScreenSize(canvas.getWidth(), canvas.getHeight());
      hud.offsetY = midlet.screenHeight;
      if (loading) {
        g.setColor(0x000000); g.fillRect(0, 0,
                                         canvas.getWidth(),
                                         canvas.getHeight());
        drawImage(g, gameLogo, false);
        g.setColor(0xffffff);
        g.setFont(underlinedFont);
        g.drawString(message, canvas.getWidth()/2,
                              canvas.getHeight()-10,
                              Graphics.HCENTER|Graphics.BOTTOM);
      } else {
        if (screenState == 0) { //================================= START SCREEN
          // frame is changed here, so the start sequence skips its first 29 ticks; after nextFrame
          // wraps frame to 1, the sequence restarts at the studio logo.
          if (frame < 30) frame = 30;
          // Each phase lasts 30 frames, about three seconds at the 100 ms tick: studio logo, the
          // PRESENTS card, banner with game logo, then from 150 the prompt screen until frameMax.
          if (frame >= 30 && frame < 60) {
            g.setColor(0); g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            drawImage(g, studioLogo, false);
            g.setColor(0xffffff);
            g.setFont(underlinedFont);
            g.drawString("www.gamestudio.example!", midlet.screenWidth/2,
                                            midlet.screenHeight-10,
                                            Graphics.HCENTER|Graphics.BOTTOM);
          } else if (frame >= 60 && frame < 90) {
            g.setColor(0); g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            g.setColor(0xffffff);
            g.setFont(boldFont);
            g.drawString("PRESENTS", midlet.screenWidth/2,
                                     midlet.screenHeight/2-underlinedFont.getHeight()/2,
                                     Graphics.HCENTER|Graphics.TOP);
            g.setFont(underlinedFont);
            g.drawString("www.gamestudio.example!", midlet.screenWidth/2,
                                            midlet.screenHeight-10,
                                            Graphics.HCENTER|Graphics.BOTTOM);
          } else if (frame >= 90 && frame < 150) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            drawImage(g, bannerImage, true);
            drawImage(g, gameLogo, false);
          } else if (frame >= 150) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
            drawImage(g, bannerImage, true);
            g.setFont(underlinedFont);
            g.setColor(accentColor);
            g.drawString("version "+ "2.0", midlet.screenWidth/2,
                                              10, Graphics.HCENTER|Graphics.TOP);
             g.setFont(boldFont);
            // Switching color on every frame makes the prompt blink once per tick.
            if (frame%2 == 0) {
              g.setColor(accentColor);
            } else {
              g.setColor(highlightColor);
            }
            if (timer == 0) {
              g.drawString("PRESS [GO!]", midlet.screenWidth/2,
                                    midlet.screenHeight/2-underlinedFont.getHeight()/2,
                                            Graphics.HCENTER|Graphics.TOP);
            } else {
              g.drawString(message, midlet.screenWidth/2,
                                    midlet.screenHeight/2-underlinedFont.getHeight()/2,
                                            Graphics.HCENTER|Graphics.TOP);
            }
            g.setColor(accentColor);
            g.setFont(underlinedFont);
            g.drawString("www.gamestudio.example", midlet.screenWidth/2,
                                    midlet.screenHeight-15,
                      Graphics.HCENTER|Graphics.BOTTOM);
          }
        } else if (screenState == 3) { //===========================HELP SCREEN
          g.setColor(backgroundColor);
          g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
          drawImage(g, bannerImage, true);
          int yOffs = 1;
          // Items are drawn bottom-anchored, so each item's size is added before it is painted;
          // for sizes 12 and 14 the items land at y 13 and 27.
          for (int i=0; i<((TextItemList)pages.elementAt(pageIndex-1)).getItemCount(); i++) {
            yOffs += ((TextItemList)pages.elementAt(pageIndex-1)).getItemSize(i);
            ((TextItemList)pages.elementAt(pageIndex-1)).paintItem(g, i, yOffs);
          }
          g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                                                   Font.SIZE_SMALL));
          g.setColor(highlightColor);
          // With centered soft keys the page counter moves to a quarter of the width so it does
          // not overlap the centered soft-key label.
          g.drawString(pageIndex+"/"+pageCount,
                        midlet.softKeyAnchor == Graphics.HCENTER ? midlet.screenWidth/4 : midlet.screenWidth/2,
                        midlet.screenHeight-1,
                        Graphics.HCENTER|Graphics.BOTTOM);
        } else if (screenState == 4) {
          g.setColor(0x0000);
          g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
          drawImage(g, gameLogo, false);
        }
        // The soft-key label appears only in full-screen mode and is hidden while timer is
        // negative.
        if (midlet.fullScreen && timer >= 0) { // game pad display
          g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                                 Font.STYLE_BOLD,
                                 Font.SIZE_SMALL));
          g.setColor(highlightColor);
          int xOffs;
          int anchor;
          if (midlet.softKeyAnchor == Graphics.HCENTER) {
            xOffs = midlet.screenWidth/2;
            anchor = Graphics.HCENTER|Graphics.BOTTOM;
          } else if (midlet.softKeyAnchor == Graphics.LEFT) {
            xOffs = 2;
            anchor = Graphics.BOTTOM|Graphics.LEFT;
          } else {
            xOffs = midlet.screenWidth-2;
            anchor = Graphics.BOTTOM|Graphics.RIGHT;
          }
          if (timer == 0) {
            g.drawString((screenState == 3)? strings.getEntry(DizLoader.txtNextPage) : "GO!",
                                                   xOffs,
                                                   midlet.screenHeight-1,
                                                   anchor);
          } else {
            g.drawString(message, xOffs, midlet.screenHeight-1, anchor);
          }
        }
      }
      // With progress 20050 the fill is 40 - 20 = 20 pixels, so the bar fills up as progress
      // falls.
      if (progress > 0) {
        g.setColor(highlightColor);
        g.drawRect((int)(midlet.screenWidth/2-20), (int)(midlet.screenHeight-8), 40, 5);
        g.fillRect((int)(midlet.screenWidth/2-20), (int)(midlet.screenHeight-8), 40-(progress/1000), 5);
      }
      // The on-screen keypad is drawn last, over everything else, only on flip phones.
      if (midlet.flipPhone) hud.paint(g);
    }
  }

  /**
   * Null images are skipped, so a failed loadImage just leaves that layer out. Tiled images cover
   * the whole screen; others are centered.
   */
  private void drawImage(Graphics g, Image img, boolean tiled) {
    if (img != null) {
      if (tiled) {
        GraphicsUtil.drawTiled(g, img, 0, 0,
                                       midlet.screenWidth,
                                       midlet.screenHeight);
      } else {
        g.drawImage(img, (midlet.screenWidth - img.getWidth())/2,
                         (midlet.screenHeight - img.getHeight())/2,
                         Graphics.TOP|Graphics.LEFT);
      }
    }
  }

  /**
   * progressStep is chosen so progress reaches 0 after about milliseconds steps; 150 gives
   * 40000/150 = 266 per step. Zero milliseconds with zero seconds clears the bar, while a nonzero
   * seconds value leaves it as it is. The forced repaint shows the change before returning.
   */
  public final void setTimer(int seconds, int milliseconds) {
    timer = seconds;
    if (milliseconds > 0) {
      progressStep = 40000/milliseconds;
      progress = 40000;
    } else if (timer == 0) progress = 0;
    canvas.repaint();
    canvas.serviceRepaints();
  }

  public final void showScreen(byte state, String bannerImgFile, String topic) {
    // loading is set first so any paint during image loading shows the wait screen.
    loading = true;
    canvas.repaint();
    screenState = state;
    frame = 1;
    if (screenState == 0) { // game logo setup
      // The sentinel makes the next tick start the per-second countdown of timer and progress.
      lastSecond = 1;
      frameMax = 210;
      gameLogo = loadImage("/logoGame.png");
      studioLogo = loadImage("/logoMax.png");
      loading = false;
      canvas.repaint();
      midlet.setScreenSize(canvas.getWidth(), canvas.getHeight());
      hud.offsetY = midlet.screenHeight;
    } else if (screenState == 4) {
      // Both logos are dropped and the collector is asked to run before the next image loads, so
      // the old images need not stay in memory beside it.
      studioLogo = null;
      gameLogo = null;
      System.gc();
      gameLogo = loadImage("/cop.png");
      loading = false;
      canvas.repaint();
    } else if (screenState == 3) { // help setup
      // frameMax 0 stops frame updates, and beginPending keeps loading true until buildPages
      // finishes on the worker thread; topic must be non-null here.
      frameMax = 0;
      gameLogo = loadImage("/logoGame.png");
      topicName = new String(topic);
      beginPending((byte) screenState);
    }
    // Loaded for any state, after the state-specific setup.
    if (bannerImgFile != null) bannerImage = loadImage(bannerImgFile);
  }

  public final int getScreenState() {
    return screenState;
  }

  /**
   * Help pages wrap around: with 3 pages, forward from 3 goes to 1 and back from 1 goes to 3.
   * Actions 8 and 6 go forward, 2 and 4 go back, and action 5 calls skipSplash in every state.
   */
  private void handleNavigation() {
    if (screenState == 3) {
      if (action == 8 || action == 6) {
        if (pageIndex >= pageCount) {
          pageIndex = 1;
        } else {
          pageIndex++;
        }
      } else if (action == 2 || action == 4) {
        if (pageIndex <= 1) {
          pageIndex = pageCount;
        } else {
          pageIndex--;
        }
      }
      canvas.repaint();
    }
    if (action == 5) midlet.skipSplash();
  }

  /**
   * frame runs from 1 to frameMax+1 and then wraps to 1.
   */
  private void nextFrame() {
    if (frame > frameMax) {
      frame = 1;
    } else { frame++; }
    canvas.repaint();
  }

  /**
   * Any failure, such as a missing resource, yields null.
   */
  private static Image loadImage(String imgFile) {
    try {
      return Image.createImage(imgFile);
    } catch (Exception e) {}
    return null;
  }

  /**
   * Runs on the worker thread from updateTimers. For the help state it builds the pages, then
   * clears timer and progress and ends loading, so navigation and commands start working.
   */
  private void finishPending() {
    if (pendingState == 3) { // help screen
      buildPages();
      timer = 0;
      progress = 0;
      loading = false;
      canvas.repaint();
    }
    pendingState = 0;
  }

  /**
   * Defers the work to the next tick by setting the sentinel lastSecond.
   */
  private void beginPending(byte state) {
    loading = true;
    pendingState = state;
    lastSecond = 1;
  }

  /**
   * Reads "/"+topicName+lang+".txt". It skips up to the "[LAN:LANG]" header, then splits lines
   * into pages until "[END:LANG]". Tags change the style of the next line.
   */
  private void buildPages() {
    String levelId = null;
    boolean textFound = false;
    // The header tag uses LAN for the help state and COP otherwise, followed by the upper-case
    // language code.
    if (screenState == 3) levelId = new String("LAN");
    else levelId = new String("COP");

    Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL,
                               Font.STYLE_BOLD,
                               Font.SIZE_MEDIUM);
    Font boldNormalFont = Font.getFont(Font.FACE_PROPORTIONAL,
                              Font.STYLE_BOLD,
                              Font.SIZE_SMALL);
    Font underlinedFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED,
                                                      Font.SIZE_SMALL);
    Font font = boldNormalFont;
    int titleHeight = titleFont.getHeight();
    int textHeight = boldNormalFont.getHeight();
    int underlinedHeight = underlinedFont.getHeight();
    int centerX = midlet.screenWidth/2;

    // Rows per page: a 320-pixel screen with a 16-pixel font gives 320/17 - 1 = 17.
    int maxLines = midlet.screenHeight/(boldNormalFont.getHeight()+1)-1;
    int rightX = midlet.screenWidth-5;
    int leftX = 3;
    int y = textHeight;
    int z = Graphics.BOTTOM|Graphics.LEFT;
    int x = leftX;
    int clr = textColor;
    StringBuffer line = new StringBuffer();

    // Hides the soft-key label and starts the progress bar sized by the row budget; for 17 rows
    // that is 255 ms, giving a step of 156.
    setTimer(-1, 15*maxLines);
    pageIndex = 1;
    this.pages = new Vector();
    TextItemList text = new TextItemList();
    // Read errors are swallowed and the pages built so far are kept; a missing resource leaves
    // pageCount unchanged.
    try {
      // For topic help and language code EN the resource is /helpen.txt.
      InputStream istream = getClass().getResourceAsStream(
                   "/"+topicName+strings.getEntry(DizLoader.txtLangCode).toLowerCase()+".txt"
                   );
      if (istream != null) {
      int pages = 0;
      int lines = 0;
      int pageY = 0;
      int chars = 0; // characters since last tag, -1 at end of section
      int read;
      // Reads one byte at a time, each byte becoming one char; the loop also stops once the end
      // tag sets chars to -1.
      while ((read = istream.read()) != -1 && chars >= 0) {
        // Inside the section, a newline finishes the pending line: it is placed as one or more
        // rows, then the page is checked for overflow.
        if (textFound && read == '\n') {
          if (line.length() > 0) {
            if (font.stringWidth(line.toString()) > (rightX)) {
              // wrap the line, breaking at the last space that fits
              int startIndex = 0;
              int endX = 0;
              String temp = new String(line.toString());
              while (true) {
                // endX grows while the next endX chars from startIndex fit, then steps back to the
                // last count that fit. For "aaa bbb" with room for five chars, endX stops at 6 and
                // drops to 5, and the last space in "aaa bb" sets it to 3, so "aaa" is emitted and
                // " bbb" is trimmed on the next row.
                if (((startIndex+endX) <= temp.length()) && (font.substringWidth(temp, startIndex, endX) <= (rightX))) {
                  endX++;
                  continue;
                }
                endX--;
                // Near the end of the text no space is searched, so the remainder is emitted
                // whole.
                if ((startIndex+endX) < temp.length()) {
                  int breakIndex = temp.substring(startIndex, startIndex+endX+1).lastIndexOf(' ');
                  if (breakIndex > 0) endX = breakIndex;
                }
                // When the list already has a sized item at this index, such as one added by a
                // tag, its text is filled in as visible text or as a hint; otherwise a new item is
                // added in the current style.
                if (text.getItemSize(lines) == 0) {
                  text.addItem(temp.substring(startIndex, startIndex+endX).trim(), font, x, y+1, clr, z);
                } else {
                  if (text.isItemVisible(lines)) text.setItemText(lines, temp.substring(startIndex, startIndex+endX).trim());
                  else text.setItemHint(lines, temp.substring(startIndex, startIndex+endX).trim());
                }
                pageY += text.getItemSize(lines); lines++;
                // Each wrapped row may close the page once the row count or the height budget is
                // reached.
                if (lines > (maxLines-1) || pageY >= midlet.screenHeight-font.getHeight()*2) {
                  this.pages.addElement(text); pages++; text = new TextItemList();
                  lines = 0; pageY = 0;
                }
                startIndex += endX;
                endX = 0;
                if (startIndex >= temp.length()) break;
              }
            } else {
              if (text.getItemSize(lines) == 0) {
                text.addItem(line.toString().trim(), font, x, y+1, clr, z);
              } else {
                if (text.isItemVisible(lines)) text.setItemText(lines, line.toString().trim());
                else text.setItemHint(lines, line.toString().trim());
              }
              pageY += text.getItemSize(lines); lines++;
            }
            // Tag styles apply to one line only: afterwards the style returns to bold small text
            // at the left in textColor.
            line.delete(0, line.length());
            chars = 0;
            font = boldNormalFont;
            z = Graphics.BOTTOM|Graphics.LEFT;
            x = leftX;
            y = textHeight;
            clr = textColor;
            // Each finished line moves the progress bar one step, and the forced repaint shows it
            // while loading continues.
            if (progress > 0) {
              progress -= progressStep;
              if (progress <= 0) progress = 0;
            }
            canvas.repaint();
            canvas.serviceRepaints();
          } else {
            // An empty line after content only advances the row counter.
            if (lines > 0) lines++;
          }
          // Overflow check after every newline: too many rows, or the last row would reach the
          // bottom strip kept for the soft-key label.
          if (lines > 0 && (lines > maxLines-1
          ||  pageY+text.getItemSize(lines-1) > (midlet.screenHeight-(boldNormalFont.getHeight()+2)))) {
            if (pageY > midlet.screenHeight-text.getItemSize(lines-1)) {
              // move the last row to the next page
              HelpBoxRow tmp = text.getItem(lines-1);
              text.removeItem(lines-1);
              this.pages.addElement(text); text = new TextItemList();
              text.appendItem(tmp);
              // The moved row starts the new page, so lines and pageY already count it.
              lines = 1;
              pageY = text.getItemSize(0);
            } else {
              this.pages.addElement(text); text = new TextItemList();
              lines = 0; pageY = 0;
            }
            pages++;
          }
          continue;
        }
        // Carriage returns are dropped so CRLF files give the same lines as LF files.
        if (read != '\r') line.append((char) read);
        if (!textFound) {
          // Before the header, text builds up until it equals the header tag; any other line is
          // discarded at its newline.
          if (line.toString().equals("["+levelId+":"+strings.getEntry(DizLoader.txtLangCode).toUpperCase()+"]")) {
            textFound = true; line.delete(0, line.length());
            chars = 0;
          } else if (read == '\n') { line.delete(0, line.length()); chars = 0; }
        } else {
          // Tags are matched as soon as their last char is read, before the newline; the buffer is
          // then cleared, so the newline that follows sees an empty line.
          if (line.toString().equals("[END:"+strings.getEntry(DizLoader.txtLangCode).toUpperCase()+"]")) {
            chars = -1;
          } else if (line.toString().equals("[TITLE]")) {
            font = titleFont;
            z = Graphics.HCENTER|Graphics.BOTTOM;
            x = centerX;
            y = titleHeight;
            clr = accentColor;
            text.addItem(null, font, x, y+1, clr, z);
            line.delete(0, line.length());
            chars = 0;
          } else if (line.toString().equals("[TXTE]")) {
            font = underlinedFont;
            z = Graphics.BOTTOM|Graphics.LEFT;
            x = leftX;
            y = underlinedHeight;
            clr = highlightColor;
            text.addItem(null, font, x, y+1, clr, z);
            line.delete(0, line.length());
            chars = 0;
          } else if (line.toString().equals("[TXT]")) {
            font = boldNormalFont;
            z = Graphics.BOTTOM|Graphics.LEFT;
            x = leftX;
            y = textHeight;
            clr = highlightColor;
            text.addItem(null, font, x, y+1, clr, z);
            line.delete(0, line.length());
            chars = 0;
          } else if (line.toString().equals("[IMG]")) {
            font = boldNormalFont;
            z = Graphics.BOTTOM|Graphics.LEFT;
            x = leftX;
            y = textHeight;
            clr = textColor;
            text.addItem("[IMG]", font, x, 1, clr, z);
            line.delete(0, line.length());
            chars = 0;
          } else if (line.toString().equals("[PAGE]")) {
            line.delete(0, line.length());
            // A page tag closes the current page only if it has rows, so repeated page tags make
            // no empty pages.
            if (lines > 0) {
              this.pages.addElement(text);
              pages++;
              text = new TextItemList();
            }
            lines = 0;
            pageY = 0;
            font = boldNormalFont;
            z = Graphics.BOTTOM|Graphics.LEFT;
            x = leftX;
            y = textHeight;
            clr = textColor;
            chars = 0;
          } else {
            chars++;
          }
        }
      }
      istream.close();

      // The last list is counted and added only when its first item text is non-null; an untouched
      // last page is dropped.
      pageCount = pages+1;
      if (text.getItemText(0) == null) pageCount--; else this.pages.addElement(text);
      }
    } catch (IOException ioe) {
    } catch (Exception e) {}

    // Clears the progress bar and shows the prompt label; lastSecond 0 then stops the per-second
    // tick, so timer no longer counts down.
    setTimer(0, 0);
    lastSecond = 0;
    System.gc();
  }

  /**
   * The action is stored even while loading, but pages only turn once loading ends.
   */
  protected final void handleKeyAction(int i) {
    if (thread == null) return;

    action = GraphicsUtil.mapKey(i, canvas.getGameAction(i), midlet.supportsSound);

    if (!loading) handleNavigation();
  }

  /**
   * Commands reach the midlet only after loading and before dispose.
   */
  public final void handleCommand(Command c, Displayable cd) {
    if (!loading && thread != null) midlet.commandAction(c, cd);
  }

  /**
   * Stops frame advance and painting; this class never sets running back to true.
   */
  public final synchronized void pause() {
    running = false;
  }

  /**
   * Clearing thread ends the run loop after its current sleep, and the other references are
   * dropped so they can be collected; the view is unusable afterwards.
   */
  public final synchronized void dispose() {
    thread = null;
    if (pages != null) pages.removeAllElements();
    pages = null;
    bannerImage = null;
    studioLogo = null;
    gameLogo = null;
    message = null;
    topicName = null;
    strings = null;
  }
}
