/**
 * The game's texts. Row 2 of the main menu is rewritten "Sound On" / "Sound Off" by the canvas.
 */
public final class MenuText 
{
  /**
   * Each row's index is the menu state that highlights it: state 1 opens Help, 3 Top Score and 4
   * About, and Fire on 5 ends the MIDlet; Up and Down wrap across all six rows.
   */
  public static String[] mainMenu  = { "Play", "Help", "Sound Off", "Top Score", "About", "Exit" };
  /**
   * The pause menu's selection indexes these rows; Phone.menu picks index 2 to leave a race, and
   * two Up presses from Resume wrap round to it.
   */
  public static String[] pauseMenu = { "Resume", "Restart", "Main Menu", "Exit" };

  /**
   * The count of 90 in these briefings runs out 135 seconds after the lights, which ScoreTest
   * relies on.
   */
  public static String[] level1Text = { "LEVEL 1", "", "Drive through the town.", "Pick up four items", "and reach the finish", "before the count of 90", "runs out." };
  public static String[] level2Text = { "LEVEL 2", "", "The road gets busier.", "Pick up four items", "and reach the finish", "before the count of 90", "runs out." };
  public static String[] level3Text = { "LEVEL 3", "", "New cars, new streets.", "Pick up four items", "and reach the finish", "before the count of 90", "runs out." };
  public static String[] level4Text = { "LEVEL 4", "", "The last stage.", "Pick up four items", "and reach the finish", "before the count of 90", "runs out." };

  /**
   * Help and About scroll in: each line enters the screen's bottom row and moves up one row at a
   * time.
   */
  public static String[] helpText = { "HOW TO PLAY", "", "2 / Up: speed up", "8 / Down: brake", "4 / Left: steer left", "6 / Right: steer right", "1 3 7 9: speed and steer", "# : pause", "", "Curves push the car out.", "Cars and road patches", "slow you down.", "Pick up four items and", "reach the finish before", "the count of 90 runs out." };
  public static String[] aboutText = { "ABOUT", "", "A street racing game", "in four levels.", "", "Version 1.0.0" };
  public static String[] moreGamesText = { "More Games", "", "Press Open to see", "more games." };
  public static String[] submitScoreText = { "Submit your score?", "", "Your score is saved", "with your name." };

  public static String summaryTitle = "SUMMARY";
  public static String resultLabel  = "Time";
  public static String scoreLabel   = "Score";
  public static String menuLabel    = "Menu";
  public static String backLabel    = "Back";
  public static String noLabel      = "No";
  public static String yesLabel     = "Yes";
  public static String openLabel    = "Open";
}
