/*
 * Periodic clock that drives an Updatable target
 */

public final class FrameTimer implements Runnable {
  /**
   * Tick length in milliseconds; each poll fires update once when the clock has passed sysTime
   * plus period.
   */
  private int period=100;
  private int sleepDelay=10;
  private int tmpDelay=10;
  private int speed=1;
  Updatable gameThread = null;
	volatile Thread timerThread = null;
  private boolean enabled=false;
	private long sysTime=0;

  //constructor
  public FrameTimer(Updatable target) {
    gameThread = target;
    timerThread = new Thread(this);
    // Polling starts at once, but update is not called until start sets enabled.
    timerThread.start();
  }

  //respond to clock tick
  public final void run() {
    while (timerThread != null) {
      try {
        Thread.sleep(sleepDelay);
        trigger();
      } catch (Exception e) {
      }
    }
  }

  private void trigger() {
    // sysTime advances by exactly period, not to now, so after a 350 ms stall with period 100
    // three ticks follow on three successive polls.
    if(sysTime<=System.currentTimeMillis()-period) {
      sysTime+=period;
      complete();
    }
  }

  private void complete() {
    if(enabled) {
      gameThread.update();
    }
  }

  //stop clock
  public final synchronized void stop() {
    timerThread = null;
  }

  //clock enabled
  public final boolean isRunning() {
    return enabled;
  }

  //start clock
  public final synchronized void start() {
    // Resetting the reference time stops a burst of catch-up ticks for the paused interval.
    sysTime=System.currentTimeMillis();
    sleepDelay = tmpDelay;
    enabled = true;
  }
  //pause clock
  public final synchronized void pause() {
   enabled=false;
  // While paused, the loop polls once a second; start restores tmpDelay.
  sleepDelay = 1000;
  }

  //set clock speed
  public final synchronized void setPeriod(int period) {
    this.period = period;
    setSpeed();
  }

  //set speed of clock
  private void setSpeed() {
    // speed stays 1 in this class, so this always gives a 10 ms poll.
    if (speed > 10)
      sleepDelay = speed;
    else if (speed == 1)
      sleepDelay = 10;
    else
      sleepDelay = period/10;
    tmpDelay = sleepDelay;
    if (!enabled) sleepDelay = 1000;
  }
}
