/*
 * Runs one of seven music tools on a canvas, chosen by mode 1 to 7: a metronome, a string tuner, a
 * keypad that plays notes, a progression editor, a chord viewer, a progression player and a scale
 * viewer, each titled from TITLES. startMode resets the tool's state, passes volume, loop count
 * and instrument to the sound engine, and starts the FrameTimer at the tool's period. update is
 * the per-period step that sounds the next beat, scale note or chord. Keys go through handleKey to
 * toolKey, which changes shared fields such as root, type, pattern, giro and playing; paint draws
 * from those same fields, and while paused the keys set volume and instrument instead.
 */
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
  /**
   * Sound engine that receives every volume, instrument, note, tick and vibration call this screen
   * makes.
   */
  private BaseScreen sound;
  /**
   * Painted over the tool only when the midlet reports a flip phone.
   */
  public VirtualKeyPad scope = null;
  /**
   * Shows the volume and instrument line while paused, and any text passed to showMessage.
   */
  private MessageBanner banner = null;
  FrameTimer timer = null;
  private Font titleFont;
  private Font normalFont;
  private String title = null;
  /**
   * 0 until startMode runs; after that 1 to 7, and TITLES is read at mode-1.
   */
  private byte mode = 0;
  /**
   * While true, handleKey sends keys to the volume and instrument settings and never to the tool.
   */
  private boolean paused = false;
  /**
   * Set by startMode, cleared by stop and destroy, and reported by isRunning.
   */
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

  // metronome: tempo, beats per bar and the beat sounding
  int bpm, beats, beat;
  // tuner: the open strings, low E to high e, as tone numbers (0 is A at 220 Hz); the chosen one
  private static final int[] STRINGS = {7, 12, 17, 22, 26, 31};
  /**
   * Same order as STRINGS, so index s names the tone STRINGS[s].
   */
  private static final String[] STRING_NAMES = {"E", "A", "D", "G", "B", "e"};
  /**
   * Index into STRINGS and STRING_NAMES, kept within 0 to 5 by wrap.
   */
  int string = 0;
  // play: the keypad keys 1 2 3 4 5 6 7 8 9 * 0 # as mapKey gives them, the octave and last note
  private static final int[] KEYPAD = {1, 22, 3, 24, 25, 26, 7, 28, 9, 13, 0, 14};
  /**
   * Kept within 1 to 5 by clamp.
   */
  int octave = 2;
  String lastNote = "-";
  /**
   * Tone n is named NOTE_NAMES[n%12], and a root r from 1 to 12 is named NOTE_NAMES[r-1].
   */
  static final String[] NOTE_NAMES = {"A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#"};
  // chord types 1-8, as the progressions number them: names and semitone steps from the root
  static final String[] CHORD_NAMES = {"", "m", "7", "maj7", "m7", "dim", "aug", "sus4"};
  /**
   * Type t reads row t-1; for example type 2 gives {0, 3, 7}, a root, a minor third and a fifth.
   */
  static final int[][] CHORD_STEPS = {{0, 4, 7}, {0, 3, 7}, {0, 4, 7, 10}, {0, 4, 7, 11}, {0, 3, 7, 10},
    {0, 3, 6}, {0, 4, 8}, {0, 5, 7}};
  // chords and scales: root (1 = A) and chord type or ChordTable pattern (1-32)
  int root = 1, type = 1, pattern = 1;
  // scales: the window's first fret, the pattern's notes from the low E string up, the next one
  int firstFret;
  /**
   * Rebuilt by setScale on every key in the scale tool; update sounds them in order.
   */
  int[] scaleNotes;
  /**
   * Index of the next scale note update will play; toolKey resets it to 0 whenever playback is
   * toggled.
   */
  private int scaleStep;
  // progressions: the stored ones, the chosen one, transpose, beats of the chord so far
  ChannelSequence[] giros = null;
  /**
   * giro indexes giros; transpose is a count of semitones from 0 to 11 that is added when a chord
   * is played.
   */
  int giro = 0, transpose = 0;
  /**
   * chordBeat counts the beats the current chord has sounded; soundingIndex is the entry last
   * sounded, and stays -1 until update sounds one.
   */
  private int chordBeat = 0, soundingIndex = -1;
  String sounding = "-";

  /**
   * Indexed by mode-1, so startMode needs a mode from 1 to 7.
   */
  private static final short[] TITLES = {DizLoader.txtMetronome, DizLoader.txtTuner, DizLoader.txtPlay,
    DizLoader.txtEditProgressions, DizLoader.txtChords, DizLoader.txtProgressions, DizLoader.txtScales};

  /**
   * Builds both fonts, the banner, the keypad overlay and the timer. The banner's box is centred
   * horizontally near the bottom edge and its image at the screen centre.
   */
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

  /**
   * Every tool starts stopped with the midlet's saved tempo and beats. The metronome's period is
   * one beat, so 120 BPM gives 60000/120 = 500 ms; scales step every 300 ms; every other tool
   * ticks at 100 ms.
   */
  public final void startMode(byte mode) {
    this.mode = mode;
    title = strings.getEntry(TITLES[mode-1]);
    sound.setVolume(midlet.volumeLevel);
    sound.setLoopCount(midlet.stepCount);
    sound.setInstrument(midlet.lastPreset);
    running = true;
    paused = false;
    playing = false;
    bpm = midlet.bpmMin;
    beats = midlet.beatsPerBar;
    period = 100;
    if (mode == 1) {
      period = 60000/bpm;
    } else if (mode == 7) {
      period = 300;
      setScale();
    } else if (mode == 4 || mode == 6) {
      giros = sgMIDlet.loadGiros();
      // A stored index that is past the end of the loaded progressions falls back to the first
      // one.
      giro = midlet.lastPattern < giros.length ? midlet.lastPattern : 0;
    }
    timer.setPeriod(period);
    timer.start();
    canvas.repaint();
  }

  /**
   * Three zero or null arguments hide the banner; any other call shows it, and style 1 also sets
   * its third flag. serviceRepaints makes the change show before the method returns.
   */
  public final void showMessage(String text, int duration, int style) {
    if (text == null && duration == 0 && style == 0) {
      banner.hide();
    } else {
      banner.show(text,duration,(style==1),style);
    }
    canvas.repaint();
    canvas.serviceRepaints();
  }

  /**
   * Draws in this order: background, title, tool, banner, then the soft key labels and the keypad
   * overlay on top. The right label reads Continue while paused.
   */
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
      // Moves the tool's first line below the title, with a 4 px gap.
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
    // The line step is the font height plus 2, the same h that paintTool uses, so text lines and
    // drawn rows stay aligned.
    return y+normalFont.getHeight()+2;
  }

  /**
   * Picks the drawing by mode; the editor (mode 4) and the player (mode 6) are the only modes that
   * reach the final branch.
   */
  private void paintTool(Graphics g, int y, int w) {
    int h = normalFont.getHeight()+2;
    if (mode == 1) {
      y = drawLine(g,bpm+" BPM",y,w);
      y = drawLine(g,beats+"/4",y,w);
      // Each beat circle is the line height or an equal share of the width, whichever is smaller:
      // with w 176 and 4 beats the share is 172/4-2 = 41. x then centres the row of circles.
      int size = Math.min(h,(w-4)/beats-2);
      int x = (w-beats*(size+2))/2;
      for (int b = 1; b <= beats; b++) {
        // Only the beat now sounding is filled, and only while playing.
        if (playing && b == beat)
          g.fillArc(x,y,size,size,0,360);
        else
          g.drawArc(x,y,size,size,0,360);
        x += size+2;
      }
    } else if (mode == 2) {
      // Six cells, each h wide, centred across the width; the chosen string gets a highlighted
      // cell.
      int x = (w-6*h)/2;
      for (int s = 0; s < 6; s++) {
        if (s == string) {
          g.setColor(highlightColor);
          g.fillRect(x+s*h,y,h,h);
          g.setColor(textColor);
        }
        g.drawString(STRING_NAMES[s],x+s*h+h/2,y,Graphics.TOP|Graphics.HCENTER);
      }
      // The frequency shown is the one the sound engine reports.
      drawLine(g,sound.getFrequency()+" Hz",y+2*h,w);
    } else if (mode == 3) {
      y = drawLine(g,"Octave "+octave,y,w);
      drawLine(g,lastNote,y,w);
    } else if (mode == 5) {
      // Shows the chord name and then its note names; %12 drops the octave that chordTones adds.
      // Root 1 and type 1 give tones 12, 16 and 19, drawn as "A C# E".
      y = drawLine(g,chordName(root,type),y,w);
      int[] tones = chordTones(root,type);
      StringBuffer names = new StringBuffer();
      for (int i = 0; i < tones.length; i++)
        names.append(NOTE_NAMES[tones[i]%12]).append(' ');
      drawLine(g,names.toString().trim(),y,w);
    } else if (mode == 7) {
      y = drawLine(g,NOTE_NAMES[root-1]+"  #"+pattern,y,w);
      // six strings, high e at the top, and five frets from firstFret
      int fw = (w-20)/6;
      g.drawString(""+firstFret,10+fw/2,y,Graphics.TOP|Graphics.HCENTER);
      y += h;
      // Seven vertical lines bound the six columns and run across the five gaps between the string
      // lines.
      for (int k = 0; k <= 6; k++)
        g.drawLine(10+k*fw,y,10+k*fw,y+5*h);
      for (int s = 0; s < 6; s++) {
        g.drawLine(10,y+s*h,10+6*fw,y+s*h);
        // Row s of the pattern gives the fret offsets for string s; a negative offset marks no
        // note, and each dot is centred in its column on the string line.
        byte[] offsets = ChordTable.chords[pattern-1][s];
        for (int i = 0; i < offsets.length; i++)
          if (offsets[i] >= 0)
            g.fillArc(10+offsets[i]*fw+fw/2-3,y+s*h-3,6,6,0,360);
      }
    } else if (giros != null) {
      ChannelSequence seq = giros[giro];
      y = drawLine(g,seq.name+"  "+seq.bpm+" BPM",y,w);
      if (mode == 6) {
        y = drawLine(g,"> "+sounding,y,w);
        // The upcoming entry wraps to index 0 after the last, and it is only shown once update has
        // sounded a chord.
        int next = (soundingIndex+1)%seq.getCount();
        if (soundingIndex >= 0)
          drawLine(g,chordName(seq.transposeNote(next,transpose),seq.getDuration(next)),y,w);
      } else {
        // Shows a window of up to seven entries, starting three before the cursor, and marks the
        // cursor's row with > and <.
        int first = Math.max(0,seq.currentIndex-3);
        for (int n = first; n < seq.getCount() && n < first+7; n++) {
          String row = chordName(seq.transposeNote(n,0),seq.getDuration(n))+" x"+seq.getVelocity(n);
          y = drawLine(g,(n == seq.currentIndex ? "> "+row+" <" : row),y,w);
        }
      }
    }
  }

  /**
   * Takes a root from 1 to 12 and a type from 1 to 8; root 4 with type 3 gives "C7".
   */
  static String chordName(int root, int type) {
    return NOTE_NAMES[root-1]+CHORD_NAMES[type-1];
  }

  // the chord's tones, root in octave 2
  static int[] chordTones(int root, int type) {
    // Root 4 (C) with type 2 gives 3+12 plus {0, 3, 7}, which is 15, 18 and 22: C, D# and G.
    int[] tones = new int[CHORD_STEPS[type-1].length];
    for (int i = 0; i < tones.length; i++)
      tones[i] = root-1+12+CHORD_STEPS[type-1][i];
    return tones;
  }

  // plays tone number n (0 is A at 220 Hz) as the engines count it: semitone 1-12, octave 1-6
  private void playTone(int n, long duration, int slot) {
    // Tone 15 becomes semitone 15%12+1 = 4 and octave 15/12+1 = 2.
    sound.playNote(n%12+1,n/12+1,duration,slot);
  }

  /**
   * Each tone goes to its own slot i, so every note of the chord sounds at once for the same
   * duration.
   */
  private void playChord(int root, int type, long duration) {
    int[] tones = chordTones(root,type);
    for (int i = 0; i < tones.length; i++)
      playTone(tones[i],duration,i);
  }

  // the pattern's notes: the window starts a fret below the root's fret on the low E string
  private void setScale() {
    // The low E string is tone 7, so root r, which is tone r-1, lies at fret (r-1-7) mod 12, that
    // is (r+4)%12. For example A (r=1) is at fret 5; E (r=8) gives 0, which is read as fret 12, so
    // firstFret is 11.
    int rootFret = (root+4)%12;
    firstFret = (rootFret == 0 ? 12 : rootFret)-1;
    int count = 0;
    // A scratch buffer, trimmed to count entries once the loop ends.
    int[] notes = new int[24];
    // Walks from row 5 (the low E string, STRINGS[0]) down to row 0, so the notes come out string
    // by string from the lowest.
    for (int s = 5; s >= 0; s--) {
      byte[] offsets = ChordTable.chords[pattern-1][s];
      for (int i = 0; i < offsets.length; i++)
        if (offsets[i] >= 0)
          notes[count++] = STRINGS[5-s]+firstFret+offsets[i];
    }
    scaleNotes = new int[count];
    System.arraycopy(notes,0,scaleNotes,0,count);
  }

  /**
   * Jumps to the other end when value passes one end, so a step of one past 12 in range 1 to 12
   * gives 1, and 0 gives 12.
   */
  private static int wrap(int value, int low, int high) {
    return value > high ? low : (value < low ? high : value);
  }

  private static int clamp(int value, int low, int high) {
    return Math.max(low,Math.min(high,value));
  }

  /**
   * mapKey turns the raw code into this screen's key numbers: 2 and 8, 4 and 6, and 5 for the four
   * arrow directions and fire, and the KEYPAD codes for the keypad. While paused, 2 and 8 move the
   * volume by 10 within 0 to 100, 4 and 6 move the instrument by 1 within 0 to 127, and the
   * options banner is redrawn.
   */
  public final void handleKey(int keyCode) {
    int key = GraphicsUtil.mapKey(keyCode,canvas.getGameAction(keyCode),midlet.supportsSound);
    if (paused) {
      if (key == 2 || key == 8) {
        midlet.volumeLevel = clamp(midlet.volumeLevel+(key == 2 ? 10 : -10),0,100);
        sound.setVolume(midlet.volumeLevel);
      } else if (key == 4 || key == 6) {
        midlet.lastPreset = clamp(midlet.lastPreset+(key == 6 ? 1 : -1),0,127);
        sound.setInstrument(midlet.lastPreset);
      }
      showOptions();
      return;
    }
    toolKey(key);
    canvas.repaint();
  }

  private void toolKey(int key) {
    // +1 for key 2 or 6 and -1 for every other key; each branch below uses it only after checking
    // its own keys.
    int up = (key == 2 || key == 6) ? 1 : -1;
    if (mode == 1) {
      if (key == 5) {
        playing = !playing;
        // Resetting beat to 0 makes the next beat beat%beats+1 = 1, and the direct call to update
        // sounds that accented first beat at once instead of one period later.
        beat = 0;
        if (playing) {
          update();
          timer.start();
        }
      } else if (key == 2 || key == 8) {
        // The tempo is kept within 30 to 250 BPM and the period follows it; 250 BPM gives 240 ms.
        bpm = clamp(bpm+up,30,250);
        period = 60000/bpm;
        timer.setPeriod(period);
      } else if (key == 4 || key == 6) {
        // A beat number left above the new count is brought back into range by update's modulo:
        // beat 7 with 4 beats gives 7%4+1 = 4.
        beats = clamp(beats+up,1,12);
      }
    } else if (mode == 2) {
      // Left and right move between the six strings; fire sounds the chosen open string for 2000
      // ms.
      if (key == 4 || key == 6)
        string = wrap(string+up,0,5);
      else if (key == 5)
        playTone(STRINGS[string],2000,0);
    } else if (mode == 3) {
      if (key == 2 || key == 8)
        octave = clamp(octave+up,1,5);
      // Each keypad key sounds its note for 500 ms in the current octave and records its name, so
      // "C" in octave 2 shows as "C2".
      for (int k = 0; k < 12; k++) {
        if (key == KEYPAD[k]) {
          sound.playNote(k+1,octave,500,0);
          lastNote = NOTE_NAMES[k]+octave;
        }
      }
    } else if (mode == 5 || mode == 7) {
      // Chords and scales share root; up and down change the chord type (1 to 8) in the chord tool
      // and the pattern (1 to 32) in the scale tool.
      if (key == 4 || key == 6)
        root = wrap(root+up,1,12);
      else if (key == 2 || key == 8) {
        if (mode == 5)
          type = wrap(type+up,1,8);
        else
          pattern = wrap(pattern+up,1,32);
      } else if (key == 5 && mode == 5) {
        playChord(root,type,1000);
      } else if (key == 5) {
        playing = !playing;
        scaleStep = 0;
      }
      // The scale is rebuilt after every key in mode 7, so root and pattern changes reach both
      // paint and update.
      if (mode == 7)
        setScale();
    } else if (mode == 6) {
      ChannelSequence seq = giros[giro];
      if (key == 4 || key == 6) {
        playing = false;
        // Switching progression stops playback first, so a chord from the old one is never played
        // with the new one.
        giro = wrap(giro+up,0,giros.length-1);
      } else if (key == 2 || key == 8) {
        // Adding 12 before the modulo keeps the value from going negative: 0 stepped down gives
        // 11.
        transpose = (transpose+12+up)%12;
      } else if (key == 5) {
        playing = !playing;
        if (playing) {
          seq.currentIndex = 0;
          chordBeat = 0;
          // One chord beat per period: a progression at 40 BPM gives 1500 ms. Math.max keeps the
          // divisor at least 1 when the stored BPM is 0.
          period = 60000/Math.max(1,seq.bpm);
          sound.prepareSounds(period,false);
          timer.setPeriod(period);
          update();
          timer.start();
        }
      }
    } else if (mode == 4) {
      ChannelSequence seq = giros[giro];
      int n = seq.currentIndex;
      // saveGiros writes the entries of the progressions marked enabled
      seq.enabled = true;
      if (key == 24 || key == 26) {
        // Keys 24 and 26, which are keypad 4 and 6 in KEYPAD, move between progressions and put
        // the new one's cursor on its first entry.
        giro = wrap(giro+(key == 26 ? 1 : -1),0,giros.length-1);
        giros[giro].currentIndex = 0;
      } else if (key == 2) {
        seq.movePrevious();
      } else if (key == 8) {
        seq.moveNext();
      } else if (key == 4 || key == 6) {
        // Left and right change the entry's root within 1 to 12; keys 1 and 3 change its chord
        // type within 1 to 8; keys 7 and 9 change its beat count within 1 to 99.
        seq.setNote(n,wrap(seq.transposeNote(n,0)+up,1,12));
      } else if (key == 1 || key == 3) {
        seq.setDuration(n,wrap(seq.getDuration(n)+(key == 3 ? 1 : -1),1,8));
      } else if (key == 7 || key == 9) {
        seq.setVelocity(n,clamp(seq.getVelocity(n)+(key == 9 ? 1 : -1),1,99));
      } else if (key == 13) {
        // Inserts a copy of the cursor's entry right after it and moves the cursor onto the copy.
        seq.insertEntry(n+1,seq.transposeNote(n,0),seq.getDuration(n),seq.getVelocity(n),seq.getPan(n),
            seq.getTempo(n),seq.getAccent(n));
        seq.moveNext();
      } else if (key == 14 && seq.getCount() > 1) {
        seq.removeEntry(n);
        if (n >= seq.getCount())
          seq.currentIndex = seq.getCount()-1;
      } else if (key == 0) {
        // Hands the name and BPM to the midlet for editing; setTrackName stores the values that
        // come back.
        midlet.editGiro(seq.name,seq.bpm);
      } else if (key == 5) {
        // Previews the cursor's chord for 1000 ms.
        playChord(seq.transposeNote(n,0),seq.getDuration(n),1000);
      }
    }
  }

  /**
   * Any key release stops every note that is still sounding.
   */
  public final void handleRelease() {
    sound.releaseAllNotes();
  }

  public final void handleCommand(Command c, Displayable d) {
    midlet.commandAction(c,d);
  }

  /**
   * Passes a text with zero duration and style, which showMessage treats as a show, not a hide.
   */
  private void showOptions() {
    showMessage("Vol: "+midlet.volumeLevel+"|Instr: "+midlet.lastPreset,0,0);
  }

  /**
   * Stops the timer and sound and marks the screen paused, so keys now set volume and instrument.
   */
  public final void pause() {
    timer.pause();
    sound.stop();
    paused = true;
    showOptions();
  }

  /**
   * Leaves playing as it was, so playback goes on from the same beat, scale step or chord once the
   * timer runs again.
   */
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

  /**
   * Releases first the notes whose time has run out, then sounds one step. The metronome accents
   * beat 1 with the high tick and the long vibration. Scales play one note per period and stop
   * after the last one. The player sounds the current chord for one period and moves on after its
   * velocity's count of beats; moveNext wraps from the last entry back to the first, so an entry
   * with velocity 4 sounds on four updates in a row.
   */
  public final void update() {
    sound.releaseNotes(System.currentTimeMillis());
    if (playing && mode == 1) {
      beat = beat%beats+1;
      if (midlet.soundOn) {
        if (beat == 1)
          sound.playTic(midlet.freqHigh);
        else
          sound.playTac(midlet.freqLow);
      }
      if (midlet.vibrationOn) {
        if (beat == 1)
          sound.vibrateLong();
        else
          sound.vibrateShort();
      }
    } else if (playing && mode == 7) {
      if (scaleStep < scaleNotes.length)
        playTone(scaleNotes[scaleStep++],period,0);
      else
        playing = false;
    } else if (playing && mode == 6) {
      ChannelSequence seq = giros[giro];
      int note = seq.getTransposedNote(transpose);
      playChord(note,seq.getCurrentDuration(),period);
      sounding = chordName(note,seq.getCurrentDuration());
      soundingIndex = seq.currentIndex;
      if (++chordBeat >= seq.getCurrentVelocity()) {
        seq.moveNext();
        chordBeat = 0;
      }
    }
    canvas.repaint();
  }

  /**
   * Unlike pause, this also clears running, so isRunning reports false.
   */
  public final void stop() {
    playing = false;
    running = false;
    sound.stop();
  }

  /**
   * Copies tempo, beats and the chosen progression back to the midlet. Progressions are written
   * only from the editor, and then the menu is shown.
   */
  public final void saveState() {
    midlet.bpmMin = bpm;
    midlet.beatsPerBar = beats;
    if (giros != null) {
      midlet.lastPattern = giro;
      if (mode == 4)
        midlet.saveGiros(giros);
    }
    midlet.returnToMenu();
  }

  public final void destroy() {
    running = false;
    timer.stop();
  }

  /**
   * A BPM that does not parse as an integer leaves the stored value unchanged, while the name is
   * always replaced.
   */
  public final void setTrackName(String name, String bpm) {
    giros[giro].name = name;
    try {
      giros[giro].bpm = Integer.parseInt(bpm);
    } catch (NumberFormatException e) {
    }
  }
}
