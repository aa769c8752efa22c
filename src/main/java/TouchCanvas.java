/*
 * Full-screen canvas for touch devices: each view's own canvas is switched to full-screen mode
 * when it is set, and taps are turned into key codes by the active screen's keypad. Routing
 * follows the same order as for keys: overlay, then main screen, then loading screen. It keeps one
 * primary and one secondary command so that taps on the soft-key areas can fire them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

final class TouchCanvas extends Canvas
 implements CommandListener, Navigator {

  private MusicScreen mainScreen = null;
  private GameView loadingScreen = null;
  private MenuScreen overlay = null;

  private Command primaryCommand = null;
  private Command secondaryCommand = null;

  TouchCanvas() { setCommandListener(this); }

  /**
   * The view and its canvas must be non-null, as must the views passed to the other setters.
   */
  public final void setMainScreen(MusicScreen view) {
    mainScreen = view;
    view.canvas.setFullScreenMode(true);
  }
  public final void setLoadingScreen(GameView view) {
    loadingScreen = view;
    view.canvas.setFullScreenMode(true);
  }
  public final void setOverlay(MenuScreen view) {
    overlay = view;
    view.canvas.setFullScreenMode(true);
  }

  /**
   * EXIT and BACK fill the secondary slot and any other type fills the primary slot; a later add
   * replaces the earlier command in that slot.
   */
  public final void addCommandWithListener(Command c) {
    if (c.getCommandType() == Command.EXIT
    ||  c.getCommandType() == Command.BACK) {
      secondaryCommand = c;
    } else primaryCommand = c;
    addCommand(c);
    if (overlay != null) overlay.addCommand(c);
  }
  /**
   * The slot is cleared by command type, even if c is not the command stored there.
   */
  public final void removeCommandWithListener(Command c) {
    if (c.getCommandType() == Command.EXIT
    ||  c.getCommandType() == Command.BACK) {
      secondaryCommand = null;
    } else primaryCommand = null;
    removeCommand(c);
    if (overlay != null) overlay.removeCommand(c);
  }

  public final void hideNotify() {
    if (mainScreen != null) mainScreen.suspend();
  }

  public final void keyPressed(int keyCode) {
    if (overlay != null) {
      overlay.onKey(keyCode);
    } else if (mainScreen != null) {
      mainScreen.handleKey(keyCode);
    } else {
      loadingScreen.handleKeyAction(keyCode);
    }
  }
  public final void keyReleased(int i) {
    if (overlay != null) return;
    if (mainScreen != null) mainScreen.handleRelease();
  }

  public final void paint(Graphics g) {
    if (overlay != null) {
      overlay.paint(g);
    } else if (mainScreen != null) {
      mainScreen.paint(g);
    } else {
      loadingScreen.paintScreen(g);
    }
  }

  public final void commandAction(Command c, Displayable cd) {
    if (overlay != null) {
      overlay.onCommand(c);
    } else if (mainScreen != null) {
      mainScreen.handleCommand(c, this);
    } else {
      loadingScreen.handleCommand(c, this);
    }
  }

  /**
   * A pointer release counts as a key release for the main screen.
   */
  protected final void pointerReleased(int x, int y) {
    if (overlay != null) return;
    if (mainScreen != null) mainScreen.handleRelease();
  }

  /**
   * The hit test uses the keypad of whichever screen is active, in the same overlay, main, loading
   * order.
   */
  protected final void pointerPressed(int x, int y) {
    byte keyCode;
    if (overlay != null) {
      keyCode = overlay.keyPad.keyAt(x, y);
    } else if (mainScreen != null) {
      keyCode = mainScreen.scope.keyAt(x, y);
    } else {
      keyCode = loadingScreen.hud.keyAt(x, y);
    }
    // A code of 0 means the tap hit no key.
    if (keyCode == 0) return;
    // -6 fires the primary command; with no primary command set it falls through to the plain key
    // branch below.
    if (keyCode == -6 && primaryCommand != null) { // left soft key
      if (overlay != null) {
        overlay.onCommand(primaryCommand);
      } else if (mainScreen != null) {
        mainScreen.handleCommand(primaryCommand, this);
      } else {
        loadingScreen.handleCommand(primaryCommand, this);
      }
    } else if (keyCode == -7) { // right soft key
      if (secondaryCommand != null) {
        if (overlay != null) {
          overlay.onCommand(secondaryCommand);
        } else if (mainScreen != null) {
          mainScreen.handleCommand(secondaryCommand, this);
        } else {
          loadingScreen.handleCommand(secondaryCommand, this);
        }
      } else if (primaryCommand != null) {
        if (overlay != null) {
          overlay.onCommand(primaryCommand);
        } else if (mainScreen != null) {
          mainScreen.handleCommand(primaryCommand, this);
        } else {
          loadingScreen.handleCommand(primaryCommand, this);
        }
      }
    } else {
      // Any other code is delivered as a key press, the same as a hardware key.
      if (overlay != null) {
        overlay.onKey(keyCode);
      } else if (mainScreen != null) {
        mainScreen.handleKey(keyCode);
      } else {
        loadingScreen.handleKeyAction(keyCode);
      }
    }
  }
}
