import javax.microedition.lcdui.Canvas;

/**
 * Drives the race: starts each level, runs the update loop on its own thread and hands keys on.
 */
public final class GameEngine extends GameOwner implements Runnable 
{
  public RaceScene race;
  /**
   * Starts true, so no loop runs before the first start().
   */
  public volatile boolean over = true;
  // The loop thread; a loop that is no longer the pending one ends.
  public volatile Thread pending;
  public long startMillis;
  private GameCanvas canvas;
  private long created;

  public GameEngine(GMIDlet midlet, GameCanvas canvas) 
  {
    this.canvas = canvas;
    race = new RaceScene();
    created = System.currentTimeMillis();
  }

  public void start() 
  {
    difficulty = canvas.difficulty;
    canvas.won = false;
    race.initRace(this);
    race.start();
    // start() leaves the brake pressed; reset clears the keys.
    race.reset();
    GMIDlet.controller.active = true;
    over = false;
    // Set before the thread starts, so its first check in run() already finds itself pending.
    pending = new Thread(this);
    pending.start();
  }

  public void run() 
  {
    while (!over && pending == Thread.currentThread()) 
    {
      // While paused the loop keeps polling every 20 ms but neither updates nor repaints.
      if (!canvas.paused) 
      {
        startMillis = System.currentTimeMillis();
        // The race gets the milliseconds since this engine was made, cast to int; that exceeds int
        // range after about 24.8 days.
        race.updateRace(0, (int) (startMillis - created));
        canvas.repaint();
      }
      try 
      {
        // At most about 50 ticks a second; the update and repaint time adds to these 20 ms.
        Thread.sleep(20);
      } catch (InterruptedException e) {}
    }
  }

  // Called from the loop's own thread too (endRace -> gameOver), so it only marks the loop over.
  public void stop() 
  {
    over = true;
  }

  public int getScore() 
  {
    return lastTotal;
  }

  public void keyPressed(int keyCode) 
  {
    // Key code -7 acts like #, and both open the pause menu even while input is inactive.
    if (keyCode == Canvas.KEY_POUND || keyCode == -7) 
    {
      canvas.showPauseMenu();
      return;
    }
    if (GMIDlet.controller.active)
      race.onKeyDown(keyCode, canvas.getGameAction(keyCode));
  }

  public void keyReleased(int keyCode) 
  {
    // Releases ignore the active flag.
    race.onKeyUp(keyCode, canvas.getGameAction(keyCode));
  }

  public void keyRepeated(int keyCode) 
  {
    // A repeat is a new press, so a held # opens the pause menu too.
    keyPressed(keyCode);
  }
}
