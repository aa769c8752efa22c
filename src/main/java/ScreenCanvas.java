/*
 * Canvas that forwards paint, keys and commands to one active screen: the overlay if set, else the
 * main screen, else the loading screen. The loading screen must be set whenever the other two are
 * null, since it is called without a check. Commands are registered on this canvas and mirrored
 * onto the overlay when one is set, so they stay available while it is shown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

final class ScreenCanvas extends Canvas
 implements CommandListener, Navigator {

  private MusicScreen mainScreen = null;
  private GameView loadingScreen = null;
  private MenuScreen overlay = null;

  ScreenCanvas() { setCommandListener(this); }

  public final void setMainScreen(MusicScreen view) { mainScreen = view; }
  public final void setLoadingScreen(GameView view) { loadingScreen = view; }
  public final void setOverlay(MenuScreen view) { overlay = view; }

  public final void addCommandWithListener(Command c) {
    addCommand(c);
    if (overlay != null) overlay.addCommand(c);
  }
  public final void removeCommandWithListener(Command c) {
    removeCommand(c);
    if (overlay != null) overlay.removeCommand(c);
  }

  /**
   * Leaving the display suspends the main screen.
   */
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
  /**
   * Releases are not passed on while an overlay is shown.
   */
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
}
