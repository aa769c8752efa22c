/*
 * Menu screen drawn on a canvas owned by the midlet, with its own thread repainting every 100 ms
 * while the canvas is shown. Items are LabelIcon entries in a Vector, painted as a text list when
 * layoutMode is 0 and as an image grid otherwise; layout recomputes the geometry and is rerun
 * after every change to title, margin, grid, mode or items. Key presses go through
 * GraphicsUtil.mapKey into pendingAction, and dispatchAction either moves the selection or hands
 * off to the midlet's handleMenuAction or commandAction. A visible banner takes over both painting
 * and input. After dispose, paint, onKey and onCommand return at once and the thread ends.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Generic menu screen to display all menu based screens
 */
final class MenuScreen implements Runnable {
  /**
   * Setting this to null ends the repaint loop in run.
   */
  Thread thread = null;
  private sgMIDlet midlet;
  public Canvas canvas;
  private MessageBanner banner = null;
  Image background = null;
  Image titleImage = null;
  private boolean listVisible = false;
  private boolean disposed = false;
  private int selected = 0;
  private int listTop;
  private int textX;
  private int topMargin;
  private int backColor;
  private int titleColor;
  private int textColor;
  private int highlightTextColor;
  private int highlightColor;
  private int softKeyColor;
  private int rowHeight;
  private int cellSize;
  private int visibleRows;
  private int alignment;
  private int spacing;
  private int columns;
  private int listAreaHeight;
  private int screenWidth = 0;
  private int screenHeight = 0;
  private short menuId = 0;
  /**
   * -1 means no action, -2 the left soft key; other values are virtual keys from mapKey.
   */
  private byte pendingAction = -1;
  private Vector items=null;
  private Command leftCommand = null;
  private Command rightCommand = null;
  private Font normalFont;
  private Font titleFont;
  private String title = null;
  public VirtualKeyPad keyPad = null;
  private byte layoutMode = 0;

  public MenuScreen(sgMIDlet midlet,Canvas canvas) {
    this.canvas = canvas;
    this.midlet = midlet;
    thread = new Thread(this);
    this.screenWidth=midlet.screenWidth;
    this.screenHeight=midlet.screenHeight;
    textColor = 0x000000;
    highlightTextColor = 0xffff00;
    highlightColor = 0x99ccff;
    softKeyColor = 0x3333ff;
    backColor = 0xffffff;
    titleColor = 0x3333ff;
    topMargin = 8;
    cellSize = 0;
    spacing = 1;
    columns = 1;
    listAreaHeight = screenHeight;
    alignment = Graphics.HCENTER;
    titleFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
    normalFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);
    layout();
    items = new Vector();
    banner = new MessageBanner();
    // Progress strip 40 by 5 pixels, centered horizontally 8 pixels above the bottom edge.
    banner.setBounds(screenWidth/2-20,screenHeight-8,40,5);
    banner.setImagePosition(screenWidth/2,screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
    banner.setFont(normalFont);
    banner.setColors(backColor,textColor,highlightTextColor);
    keyPad = new VirtualKeyPad(midlet.screenHeight);
    // Started last so run never sees unset fields.
    thread.start();
  }

  public final void run() {
    while (thread != null) {
      try {
        Thread.sleep(100L);
        // A disposed screen stops its thread within about one 100 ms sleep.
        if (disposed)
          this.thread = null;
        if (this.thread != null && canvas.isShown()) {
          //request this screen to repaint itself
          canvas.repaint();
          // Forces the pending paint to finish before the next sleep.
          canvas.serviceRepaints();
        }
      } catch (Exception e) {}
    }
  }

  final void paint(Graphics g) {
    if (disposed) return;
    if (background == null) {
      g.setColor(backColor);
      g.fillRect(0,0,canvas.getWidth(),canvas.getHeight());
    } else {
      GraphicsUtil.drawTiled(g,background,0,0,canvas.getWidth(),canvas.getHeight());
    }
    // The banner replaces the list rather than drawing over it.
    if (banner.isVisible()) {
      banner.paint(g);
    } else if (listVisible)
      paintItems(g);
    if (midlet.flipPhone)
      keyPad.paint(g);
  }

  private void paintItems(Graphics g) {
    int c;
    int offset;
    int repeat;
    int cip;
    int x, y;
    int topX = listTop;
    int tempSelected = 0;

    offset = 0;
    //draw title
    if (title != null) {
      g.setFont(titleFont);
      g.setColor(titleColor);
      if (titleImage != null) {
        g.drawImage(titleImage,1,topMargin,Graphics.LEFT|Graphics.TOP);
        g.drawString(title,5+titleImage.getWidth(),topMargin+titleImage.getHeight(),Graphics.LEFT|Graphics.BOTTOM);
      } else {
        g.drawString(title,textX,topMargin,Graphics.TOP|alignment);
      }
    }

    //draw menu items
    g.setFont(normalFont);
    g.setColor(textColor);
    if (layoutMode == 0) {
      // Clip to visibleRows+1 rows from listTop so scrolled rows cannot draw over the title.
      g.setClip(0,listTop,screenWidth,rowHeight*(visibleRows+1));
      // Scrolls so the selected row stays in view. Example: rowHeight 15, visibleRows 10, selected
      // 12 shifts every row up by 30 pixels.
      if (selected > visibleRows)
        offset = rowHeight*(selected-visibleRows);
      for (c = 0; c < items.size(); c++) {
        if (c == selected) {
          g.setColor(highlightColor);
          g.fillRect(10,topX+c*rowHeight-offset,screenWidth-20,rowHeight);
          g.setColor(highlightTextColor);
        } else {
          g.setColor(textColor);
        }
        g.drawString(((LabelIcon)items.elementAt(c)).getText(),textX,listTop+(c*rowHeight)-offset,Graphics.TOP|alignment);
      }
      g.setClip(0,0,screenWidth,screenHeight);
    //draw grid
    } else {
      g.setClip(0,listTop,screenWidth,listAreaHeight);
      //row of the selected item
      c = (selected/columns)+1;
      if (c > visibleRows) offset = rowHeight*((c)-visibleRows);
      for (repeat = 0; repeat < items.size(); repeat++) {
        c = (repeat/columns)+1;
        //distibute in row and column
        cip = repeat + columns - (((repeat+columns)/columns)*columns);
        x = (cip * rowHeight);
        //center in column
        x = x + ((screenWidth-(rowHeight*columns))/2)+spacing/2;
        //move down a new row
        y = (c-1)*rowHeight;
        if (repeat == selected) {
          g.setColor(highlightColor);
          g.fillRect(x,listTop+y-offset,cellSize,cellSize);
          // Remembers the selected index so its label can be drawn as a caption above the grid.
          tempSelected = repeat;
          g.setColor(textColor);
        }
        ((LabelIcon)items.elementAt(repeat)).draw(g,x+cellSize/2,listTop+y-offset,Graphics.TOP|Graphics.HCENTER,cellSize);
      }
      //clear region for text
      g.setClip(0,0,screenWidth,screenHeight);
      g.setColor(highlightColor);
      // The caption bar sits in the band that layout reserved above listTop for grid mode.
      g.fillRect(10,listTop-3-normalFont.getHeight(),screenWidth-20,normalFont.getHeight());
      g.setColor(highlightTextColor);
      g.drawString(((LabelIcon)items.elementAt(tempSelected)).getText(),screenWidth/2,listTop-3,Graphics.HCENTER|Graphics.BOTTOM);
    }

    //draw soft keys in fullscreen mode
    if (midlet.fullScreen) {
      g.setFont(Font.getFont(64,Font.STYLE_BOLD,8));
      g.setColor(softKeyColor);
      x = 2;
      if (midlet.softKeyAnchor == Graphics.RIGHT)
        x = screenWidth - 2;
      else if (midlet.softKeyAnchor == Graphics.HCENTER)
        x = screenWidth/2;

      // On small screens only the right command is drawn, at the midlet's soft-key anchor.
      // Otherwise left goes to the left edge and right to the right edge, or right goes to the
      // anchor when there is no left command.
      if (midlet.smallScreen && rightCommand != null) {
        g.drawString(rightCommand.getLabel(),x,screenHeight-1,Graphics.BOTTOM|midlet.softKeyAnchor);
      } else {
        if (leftCommand != null)
          g.drawString(leftCommand.getLabel(),2,screenHeight-1,Graphics.BOTTOM|Graphics.LEFT);
        if (rightCommand != null) {
          if (leftCommand != null)
            g.drawString(rightCommand.getLabel(),screenWidth-2,screenHeight-1,Graphics.BOTTOM|Graphics.RIGHT);
          else
            g.drawString(rightCommand.getLabel(),x,screenHeight-1,Graphics.BOTTOM|midlet.softKeyAnchor);
        }
      }
    }
  }

  /*
   * set message to display dialog style writing
   */
  public final boolean setMessage(String message,int duration, int animationStyle) {
    // A null message with zero duration and style means hide; anything else shows the banner, with
    // style 1 also passed as the boolean flag. Always returns true.
    if (message == null && duration == 0 && animationStyle == 0) {
      banner.hide();
    } else {
      banner.show(message,duration,(animationStyle==1),animationStyle);
    }
    canvas.repaint();
    canvas.serviceRepaints();
    return true;
  }

  public final void clearItems() {
    // Hides the list until the next addItem and returns the selection to the first item.
    listVisible=false;
    selected = 0;
    if (items != null)
      items.removeAllElements();
    layout();
  }

  public final void addCommand(Command cmd) {
    placeCommand(cmd);
  }

  public final void removeCommand(Command cmd) {
    // Only the soft-key slots are cleared; a command that became a menu item stays in the list.
    if (cmd == leftCommand) {
      leftCommand = null;
    } else if (cmd == rightCommand) {
      rightCommand = null;
    }
  }

  private void placeCommand(Command cmd) {
    // OK goes to the right soft key, EXIT and BACK to the left, replacing any earlier command in
    // that slot. Any other type becomes an item whose id is its priority cast to short.
    if (cmd.getCommandType() == Command.OK) {
      rightCommand = cmd;
    } else if (cmd.getCommandType() == Command.EXIT || cmd.getCommandType() == Command.BACK) {
      leftCommand = cmd;
    } else {
      addItem(cmd.getLabel(),(short)cmd.getPriority());
    }
  }

  public final void addItem(String title,short id) {
    addItem(title,id,null);
  }

  public final void addItem(String title,short id,String image) {
    listVisible=false;
    // The image is kept only in grid mode.
    LabelIcon li = new LabelIcon(title,id,(layoutMode==0?null:image));
    items.addElement(li);
    listVisible = true;
    layout();
  }

  private void layout() {
    // Example in list mode: topMargin 8 and an 18 pixel title font give listTop 27; a 14 pixel
    // item font with spacing 1 gives rowHeight 15, and a 208 pixel screen gives (208-27)/16 = 11
    // visible rows, one fewer in full screen.
    if (title != null) listTop = topMargin + titleFont.getHeight()+1;
    else listTop = topMargin;
    // A title image overrides the text-title height.
    if (titleImage != null)
      listTop = topMargin+titleImage.getHeight()+1;
    listAreaHeight = screenHeight-listTop-2;
    if (midlet.fullScreen)
      listAreaHeight -= titleFont.getHeight();
    if (layoutMode == 0) {
      // This default applies only while cellSize is 0 or less. The constructor's list-mode layout
      // already sets it to the font height, so a later grid keeps that size unless setGrid
      // supplies another, and the 40 below then does not apply.
      if (cellSize <= 0)
        cellSize = normalFont.getHeight();
      rowHeight = normalFont.getHeight()+spacing;
      visibleRows = (screenHeight - listTop) / (rowHeight + 1);
      if (midlet.fullScreen)
      visibleRows--;
    } else {
      listAreaHeight -= spacing+titleFont.getHeight();
      // Shifts the grid down to leave room for the caption bar drawn above it.
      listTop += spacing+titleFont.getHeight();
      if (cellSize <= 0)
        cellSize = 40;
      rowHeight = cellSize+spacing;
      visibleRows = listAreaHeight/rowHeight;
    }
    textX = alignment == Graphics.HCENTER ? screenWidth/2 : 2;
  }

  public final void setTitleLayout(int margin,int align) {
    // Negative margins fall back to 5, not to the constructor's 8.
    if (margin < 0) topMargin = 5;
    else topMargin = margin;
    alignment = align;
    layout();
  }

  public final void setGrid(int cellSize,int spacing,int columns) {
    // 0 or less leaves the cell size for layout to default.
    this.cellSize = cellSize;
    if (spacing <= 0)
      this.spacing = 1;
    else
      this.spacing = spacing;
    if (columns <= 0)
      this.columns = 1;
    else
      this.columns = columns;
    layout();
  }

  private short selectedId() {
    // -1 when the list is empty.
    if (items.size() > 0)
      return ((LabelIcon)items.elementAt(selected)).id;
    else
      return -1;
  }

  public final Command getCommand(int type) {
    // Any type other than OK returns the left command.
    if (type == Command.OK) return rightCommand;
    return leftCommand;
  }

  public final int getSelected() {
    return selected;
  }

  public final void setSelected(int index) {
    // Negative indexes are ignored and leave the selection unchanged.
    if (index < 0) return;
    // An index past the end is clamped to the last item. With an empty list, selected is 0, as
    // clearItems leaves it.
    selected = index < items.size() ? index : Math.max(0,items.size()-1);
  }

  public final void setMenuId(short id) {
    menuId = id;
  }

  public final short getMenuId() {
    return menuId;
  }

  //perform the pending virtual key action (5 select, 6/4 next/previous, 8/2 row down/up)
  private void dispatchAction() {
    // While the banner shows, input is dropped, but the action is still cleared below.
    if (!banner.isVisible()) {
      // Digits map to 20 plus the digit or to 1, 3, 7, 9 and 0, so only game actions and soft-key
      // commands reach these branches.
      if (pendingAction == 5)
        midlet.handleMenuAction(selectedId(),canvas);
      else if (pendingAction == -2) {
        if (leftCommand != null) {
          midlet.commandAction(leftCommand,canvas);
        }
      } else if (pendingAction == 6)  {
        // Next and previous wrap around; row down and up move by columns only while the target
        // stays within the list.
        if (selected >= items.size()-1) selected=0;
        else selected++;

      } else if (pendingAction == 4) {
        if (selected <= 0) selected = items.size()-1;
        else selected--;

      } else if (pendingAction == 8) {
        // Example with 7 items and 3 columns: from 3, down moves to 6; from 4 it stays, since 7 is
        // past the end.
        if (selected < items.size()-columns) selected += columns;

      } else if (pendingAction == 2) {
         if (selected >= columns) selected -= columns;
      }
    }
    // Cleared so a later dispatch cannot replay this action.
    pendingAction = -1;
    canvas.repaint();
  }

  public final void setTitle(String title) {
    this.title = new String(title);
    layout();
  }

  public final void setLayoutMode(byte mode) {
    layoutMode = mode;
    layout();
  }

  public final void setBackgroundImage(String fileName) {
    // A load failure leaves background null, so paint falls back to a solid fill; geometry does
    // not depend on it, so layout is not rerun.
    try {
      if (fileName != null) {
        background = Image.createImage(fileName);
      } else
        background = null;
    } catch (Exception e) {
      background = null;
    }
  }

  public final void setTitleImage(String fileName) {
    try {
      if (fileName != null) {
        titleImage = Image.createImage(fileName);
      } else
        titleImage = null;
    } catch (Exception e) {
      // On failure the text title is used; layout runs because the image height moves listTop.
      titleImage = null;
    }
    layout();
  }

  //called when user presses key
  protected final void onKey(int keyCode) {
    if (disposed || banner == null) return;
    // Acts at once on the calling thread; the repaint at the end of dispatchAction shows the
    // result.
    pendingAction = GraphicsUtil.mapKey(keyCode,canvas.getGameAction(keyCode),midlet.supportsSound);
    dispatchAction();
  }
  //called when user invokes menu command
  public final void onCommand(Command c) {
    if (disposed || banner == null) return;
    if (c == leftCommand) {
      // The right command acts like fire and selects the current item; any other command
      // dispatches -1 and only repaints.
      pendingAction = -2;
    } else if (c == rightCommand) {
      pendingAction = 5;
    }
    dispatchAction();
  }

  public final synchronized void dispose() {
    // Set first so a paint or key event arriving during teardown returns early, and run ends its
    // loop.
    disposed = true;
    this.notify();
    this.listVisible=false;
    // Must run before the fonts are nulled, because clearItems calls layout, which reads them.
    clearItems();
    items=null;
    background=null;
    titleImage=null;
    leftCommand=null;
    rightCommand=null;
    normalFont=null;
    titleFont=null;
    title=null;
    banner.hide();
    banner.reset();
    // The banner is reset before release, and the null also makes onKey and onCommand return
    // early.
    banner=null;
  }
}
