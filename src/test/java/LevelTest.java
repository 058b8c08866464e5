import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A won level leads through its briefing and the next-stage screen to the next level. */
public class LevelTest 
{
  @Test
  public void wonLevelsLeadToTheNextWithItsImagesAndTheLastEndsOnTheWinningScreen() throws Exception 
  {
    GameCanvas canvas = Phone.start();
    RaceScene race = Phone.play();
    // Each level's pickup icon and popup has its own colour.
    int[] icon = { 0xFAA028, 0xFA7850, 0xFA5078, 0xFA28A0 };
    int[] popup = { 0xFABE32, 0xFA8C64, 0xFA5A96, 0xFA28C8 };
    // After each of three wins, difficulty is 1, 2, then 3, and it indexes the colour arrays.
    for (int level = 1; level <= 3; level++) 
    {
      finishWith(race, 4);
      // State 210 follows a won level, and difficulty already names the next level.
      Phone.waitFor(() -> canvas.state == 210, 5000);
      assertEquals(level, canvas.difficulty);
      Phone.press(Phone.FIRE);
      // FIRE leads from 210 to 204, and a second FIRE starts the next race.
      assertEquals(204, canvas.state);
      Phone.press(Phone.FIRE);
      Phone.waitFor(() -> canvas.state == 10 && canvas.inGame, 10000);
      Phone.waitFor(() -> race.countdownStage == 6, 10000);
      assertSame(race, Phone.engine().race);
      // Image 13 of sprites is the pickup icon, and its top-left pixel carries the level colour.
      assertEquals(icon[level], pixel(((Image[]) Phone.get(race, "sprites"))[13]));
      assertEquals(popup[level], pixel((Image) Phone.get(race, "popupImage")));
    }
    // Each hit moves a vehicle to the next five-image group, and the last wraps to the first.
    int[] image = (int[]) Phone.get(race, "obstacleImage");
    // Slot 3 goes from 72 to 77, then back to 52.
    for (int group : new int[] { 72, 77, 52 }) 
    {
      RaceTest.placeInFront(race, 3);
      Phone.waitFor(() -> image[3] == group, 2000);
    }
    finishWith(race, 4);
    // A win on the fourth level ends on state 14 instead of 210.
    Phone.waitFor(() -> canvas.state == 14, 5000);
    Phone.waitFor(() -> Phone.get(canvas, "gameOverImage") != null, 2000);
    assertEquals(0xC8AA1E, pixel((Image) Phone.get(canvas, "gameOverImage")));
    // The next game starts again at the first level.
    Phone.press(Phone.FIRE);
    Phone.press(Phone.STAR);
    assertEquals(0, canvas.state);
    assertNotSame(race, Phone.play());
    assertEquals(0, canvas.difficulty);
  }

  // Puts the car past the last checkpoint with this many pickups.
  static void finishWith(RaceScene race, int pickups) throws Exception 
  {
    Phone.set(race, "pickupCount", pickups);
    // Four times 6850 gives 27400. Obstacle positions are compared with distance >> 2.
    Phone.set(race, "distance", (6500 + 7 * 50) * 4);
  }

  static int pixel(Image image) 
  {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
    // Alpha is dropped so the pixel compares with the RGB constants.
    return rgb[0] & 0xFFFFFF;
  }
}
