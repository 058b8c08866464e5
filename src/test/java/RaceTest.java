/*
 * Plays races on the shared headless MIDlet. Phone.play gives a race whose lights are out. Each
 * test drives the car with keys or writes private fields through reflection, then waits for the
 * race loop to react. Canvas states mark the briefing (21), the race (10) and the pause menu
 * (116).
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The briefing, the race, the pause menu and an interruption. */
public class RaceTest 
{
  static GameCanvas canvas = Phone.start();

  @Test
  public void playShowsTheBriefingAndFireStartsTheRace() throws Exception 
  {
    Phone.menu();
    Phone.press(Phone.FIRE);
    // Play leads to the briefing; from there Pound returns to the menu, and Fire goes on through
    // state 20 to the race.
    assertEquals(21, canvas.state);
    Phone.press(Phone.POUND);
    assertEquals(0, canvas.state);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    assertEquals(20, canvas.state);
    Phone.waitFor(() -> canvas.state == 10 && canvas.inGame, 10000);
    RaceScene race = Phone.engine().race;
    assertTrue(race.countdownStage < 6);
    Phone.waitFor(() -> race.countdownStage == 6, 10000);
  }

  @Test
  public void keysDriveTheCar() throws Exception 
  {
    RaceScene race = Phone.play();
    // Key 2 stays down through both steering holds, so the car keeps its speed while it steers.
    Phone.down('2');
    Phone.pause(1500);
    int speed = (Integer) Phone.get(race, "speed");
    assertTrue("speed " + speed, speed >= 10);
    assertTrue((Integer) Phone.get(race, "distance") > 0);
    int side = (Integer) Phone.get(race, "lateralOffset");
    Phone.hold(Phone.LEFT, 500);
    assertTrue((Integer) Phone.get(race, "lateralOffset") < side);
    side = (Integer) Phone.get(race, "lateralOffset");
    Phone.hold('6', 500);
    assertTrue((Integer) Phone.get(race, "lateralOffset") > side);
    Phone.up('2');
    speed = (Integer) Phone.get(race, "speed");
    Phone.hold('8', 500);
    assertTrue((Integer) Phone.get(race, "speed") < speed);
  }

  @Test
  public void aCurvePushesTheCarOutward() throws Exception 
  {
    RaceScene race = Phone.play();
    // The pair 2000/70 and 2200/70 holds the curve at 70.
    Phone.set(race, "trackIndex", 20);
    Phone.set(race, "segmentProgress", 0);
    Phone.set(race, "speed", 30);
    int side = (Integer) Phone.get(race, "lateralOffset");
    Phone.pause(300);
    assertEquals(70, Phone.get(race, "curve"));
    assertTrue((Integer) Phone.get(race, "lateralOffset") < side);
  }

  @Test
  public void pickupsCountAndTheFourthShowsThePopup() throws Exception 
  {
    RaceScene race = Phone.play();
    placeInFront(race, 0);
    Phone.waitFor(() -> (Integer) Phone.get(race, "pickupCount") == 1, 2000);
    // Jumping to three makes the next pickup the fourth, and its popup sets flashTimer.
    Phone.set(race, "pickupCount", 3);
    placeInFront(race, 0);
    Phone.waitFor(() -> (Integer) Phone.get(race, "pickupCount") == 4, 2000);
    assertTrue((Integer) Phone.get(race, "flashTimer") > 0);
  }

  @Test
  public void aVehicleOrARoadPatchSlowsTheCar() throws Exception 
  {
    RaceScene race = Phone.play();
    // Slots 1 and 2 hold a vehicle and a road patch, and a hit must at least halve the speed, from
    // 30 to 15 or below.
    for (int slot = 1; slot <= 2; slot++) 
    {
      Phone.set(race, "speed", 30);
      placeInFront(race, slot);
      Phone.waitFor(() -> (Integer) Phone.get(race, "speed") <= 15, 2000);
    }
  }

  // Puts obstacle slot just ahead of the car and the car in its lane, standing still.
  static void placeInFront(RaceScene race, int slot) throws Exception 
  {
    int[] lateral = (int[]) Phone.get(race, "obstacleLateral");
    int[] dist = (int[]) Phone.get(race, "obstacleDist");
    Phone.set(race, "lateralOffset", lateral[slot] - 20);
    // Obstacle distances count in quarters of the car's distance, so a distance of 4000 puts the
    // slot at 1000 + 14 = 1014, just ahead.
    dist[slot] = ((Integer) Phone.get(race, "distance") >> 2) + 14;
  }

  @Test
  public void pauseMenuResumesWithoutThePausedTimeRestartsAndLeaves() throws Exception 
  {
    RaceScene race = Phone.play();
    Phone.press(Phone.POUND);
    assertEquals(116, canvas.state);
    // Resume must push startTime forward by the paused time, so the race clock leaves out the
    // second spent in the menu; 950 allows for timing slack.
    long start = race.startTime;
    Phone.pause(1000);
    Phone.press(Phone.FIRE);
    assertEquals(10, canvas.state);
    assertTrue(race.startTime - start >= 950);

    // The key -7 also opens the pause menu; Down moves to Restart, which brings back the first
    // briefing with difficulty 0.
    Phone.press(-7);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(21, canvas.state);
    assertEquals(0, canvas.difficulty);

    Phone.play();
    Phone.press(Phone.POUND);
    // From Resume, two Up presses wrap through Exit to Main Menu, and leaving that way drops the
    // engine.
    Phone.press(Phone.UP);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertEquals(0, canvas.state);
    assertNull(Phone.engine());
  }

  @Test
  public void hidingTheCanvasPausesTheRaceAndLeavesTheHiddenTimeOut() throws Exception 
  {
    RaceScene race = Phone.play();
    long start = race.startTime;
    // Showing another screen hides the canvas, and that pauses the race.
    GMIDlet.display.setCurrent(GMIDlet.moreGamesScreen);
    Phone.waitFor(() -> canvas.paused, 2000);
    Phone.pause(1000);
    GMIDlet.display.setCurrent(canvas);
    Phone.waitFor(() -> !canvas.paused, 2000);
    assertTrue(race.startTime - start >= 950);
  }
}
