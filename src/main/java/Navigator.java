/*
 * Contract for a canvas that hosts the main, loading and overlay screens and manages their
 * commands.
 */
import javax.microedition.lcdui.Command;

interface Navigator {
  void setMainScreen(MusicScreen s);
  void setLoadingScreen(GameView s);
  void setOverlay(MenuScreen m);

  void addCommandWithListener(Command c);
  void removeCommandWithListener(Command c);
}
