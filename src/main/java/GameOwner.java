/**
 * The race's host as RaceScene sees it: the level it loads and the one who hears its result.
 */
public abstract class GameOwner 
{
  public static int difficulty;
  /**
   * Set only by gameOver; getScore returns the last finished race's total.
   */
  static int lastTotal;

  public static void gameOver(String time, String total) 
  {
    // total must parse as an int, or this throws before the canvas hears the result.
    lastTotal = Integer.parseInt(total);
    GMIDlet.canvas.gameOver(time, total);
    // A won level raises the canvas's difficulty; the next level's images are loaded before start().
    difficulty = GMIDlet.canvas.difficulty;
  }
}
