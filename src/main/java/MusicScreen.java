import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * Screen of the music tools: one tool at a time, stepped by a FrameTimer and sounding through
 * the sound engine's hooks
 */
final class MusicScreen implements Updatable {
  private sgMIDlet midlet;
  private DizLoader strings;
  public Canvas canvas;
  private BaseScreen sound;
  public VirtualKeyPad scope = null;
  private MessageBanner banner = null;
  FrameTimer timer = null;
  private Font titleFont;
  private Font normalFont;
  private String title = null;
  private byte mode = 0;
  private boolean paused = false;
  private boolean running = false;
  // the tool is sounding: metronome beats, scale or progression notes
  boolean playing = false;
  // the timer's period, in milliseconds
  int period = 100;
  private int backColor = 0xffffff;
  private int titleColor = 0x3333ff;
  private int textColor = 0x000000;
  private int highlightColor = 0x99ccff;
  private int softKeyColor = 0x3333ff;

  private static final short[] TITLES = {DizLoader.txtMetronome, DizLoader.txtTuner, DizLoader.txtPlay,
    DizLoader.txtEditProgressions, DizLoader.txtChords, DizLoader.txtProgressions, DizLoader.txtScales};

  public MusicScreen(sgMIDlet midlet, DizLoader strings, Canvas canvas, BaseScreen sound) {
    this.midlet = midlet;
    this.strings = strings;
    this.canvas = canvas;
    this.sound = sound;
    titleFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
    normalFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);
    banner = new MessageBanner();
    banner.setBounds(midlet.screenWidth/2-20,midlet.screenHeight-8,40,5);
    banner.setImagePosition(midlet.screenWidth/2,midlet.screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
    banner.setFont(normalFont);
    banner.setColors(backColor,textColor,highlightColor);
    scope = new VirtualKeyPad(midlet.screenHeight);
    timer = new FrameTimer(this);
  }

  public final void startMode(byte mode) {
    this.mode = mode;
    title = strings.getEntry(TITLES[mode-1]);
    sound.onScroll(midlet.volumeLevel);
    sound.onSelect(midlet.stepCount);
    sound.onRemove(midlet.lastPreset);
    running = true;
    paused = false;
    playing = false;
    timer.setPeriod(period);
    timer.start();
    canvas.repaint();
  }

  public final void showMessage(String text, int duration, int style) {
    if (text == null && duration == 0 && style == 0) {
      banner.hide();
    } else {
      banner.show(text,duration,(style==1),style);
    }
    canvas.repaint();
    canvas.serviceRepaints();
  }

  final void paint(Graphics g) {
    int w = canvas.getWidth();
    int h = canvas.getHeight();
    g.setClip(0,0,w,h);
    g.setColor(backColor);
    g.fillRect(0,0,w,h);
    int y = 8;
    if (title != null) {
      g.setFont(titleFont);
      g.setColor(titleColor);
      g.drawString(title,w/2,y,Graphics.TOP|Graphics.HCENTER);
      y += titleFont.getHeight()+4;
    }
    g.setFont(normalFont);
    g.setColor(textColor);
    paintTool(g,y,w);
    if (banner.isVisible())
      banner.paint(g);
    //draw soft keys in fullscreen mode
    if (midlet.fullScreen) {
      g.setFont(normalFont);
      g.setColor(softKeyColor);
      g.drawString(strings.getEntry(DizLoader.txtMenu),2,midlet.screenHeight-1,Graphics.BOTTOM|Graphics.LEFT);
      g.drawString(strings.getEntry(paused ? DizLoader.txtContinue : DizLoader.txtOptions),w-2,midlet.screenHeight-1,Graphics.BOTTOM|Graphics.RIGHT);
    }
    if (midlet.flipPhone)
      scope.paint(g);
  }

  // draws one line of text centred at y, and returns the y of the next line
  private int drawLine(Graphics g, String text, int y, int w) {
    g.drawString(text,w/2,y,Graphics.TOP|Graphics.HCENTER);
    return y+normalFont.getHeight()+2;
  }

  private void paintTool(Graphics g, int y, int w) {
  }

  public final void handleKey(int keyCode) {
    int key = GraphicsUtil.mapKey(keyCode,canvas.getGameAction(keyCode),midlet.supportsSound);
    if (paused) {
      if (key == 2 || key == 8) {
        midlet.volumeLevel = Math.max(0,Math.min(100,midlet.volumeLevel+(key == 2 ? 10 : -10)));
        sound.onScroll(midlet.volumeLevel);
      } else if (key == 4 || key == 6) {
        midlet.lastPreset = Math.max(0,Math.min(127,midlet.lastPreset+(key == 6 ? 1 : -1)));
        sound.onRemove(midlet.lastPreset);
      }
      showOptions();
      return;
    }
    toolKey(key);
    canvas.repaint();
  }

  private void toolKey(int key) {
  }

  public final void handleRelease() {
    sound.onUpdate();
  }

  public final void handleCommand(Command c, Displayable d) {
    midlet.commandAction(c,d);
  }

  private void showOptions() {
    showMessage("Vol: "+midlet.volumeLevel+"|Instr: "+midlet.lastPreset,0,0);
  }

  public final void pause() {
    timer.pause();
    sound.onExit();
    paused = true;
    showOptions();
  }

  public final void resume() {
    paused = false;
    banner.hide();
    timer.start();
    canvas.repaint();
  }

  public final boolean isActive() {
    return !paused;
  }

  public final boolean isRunning() {
    return running;
  }

  public final void suspend() {
    midlet.pausePlayer(true);
  }

  public final void update() {
    sound.onTimeout(System.currentTimeMillis());
    canvas.repaint();
  }

  public final void stop() {
    playing = false;
    running = false;
    sound.onExit();
  }

  public final void saveState() {
    midlet.returnToMenu();
  }

  public final void destroy() {
    running = false;
    timer.stop();
  }

  public final void setTrackName(String name, String bpm) {
  }
}
