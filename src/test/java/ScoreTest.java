/*
 * Checks how a lost race ends and how its score is kept: the score enters the top five, and a new
 * GameCanvas reads the saved data back. restart stands for a later start by clearing the loaded
 * string and building a canvas over the same in-memory record store.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** A lost race, its score in the top five, and the saved data at the next start. */
public class ScoreTest 
{
  static GameCanvas canvas = Phone.start();

  @Test
  public void finishShortOfFourPickupsIsLostAndItsScoreSaved() throws Exception 
  {
    // Zeroing the table makes this score the top entry, which the test checks in slot 0 after
    // Fire.
    Arrays.fill(canvas.scores, 0);
    RaceScene race = Phone.play();
    LevelTest.finishWith(race, 2);
    Phone.waitFor(() -> canvas.state == 14, 5000);
    Phone.waitFor(() -> Phone.get(canvas, "gameOverImage") != null, 2000);
    // The first pixel of the game-over image tells the losing picture from the winning one that
    // LevelTest checks.
    assertEquals(0x781414, LevelTest.pixel((Image) Phone.get(canvas, "gameOverImage")));
    int score = Integer.parseInt(canvas.scoreText);
    assertTrue(score >= 200);
    Phone.press(Phone.FIRE);
    assertEquals(15, canvas.state);
    assertEquals(score, canvas.scores[0]);
    assertTrue(((String) Phone.get(canvas, "resultText")).matches("\\d\\d:\\d\\d"));
    Phone.press(Phone.STAR);
    assertEquals(0, canvas.state);
  }

  @Test
  public void theRaceEndsWhenTheCountRunsOut() throws Exception 
  {
    RaceScene race = Phone.play();
    // The count of 90 runs out 135 s after the lights.
    race.startTime -= 133000;
    Phone.waitFor(() -> canvas.state == 14, 6000);
    assertFalse(canvas.won);
    assertEquals(0, canvas.difficulty);
  }

  @Test
  public void savedDataIsReadBackAtTheNextStart() throws Exception 
  {
    GMIDlet.name = "Ann";
    GMIDlet.email = "ann-lee+race@example.org";
    GMIDlet.password = "p+w";
    GMIDlet.settings.scoreForm.lock1 = 1;
    canvas.state = 14;
    // Fire on the game-over screen enters the score; 99999 is large enough to take slot 0.
    Phone.set(canvas, "score", 99999);
    Phone.press(Phone.FIRE);
    assertEquals(15, canvas.state);
    // With the statics cleared, the values seen after restart can only come from the record.
    GMIDlet.name = GMIDlet.email = GMIDlet.password = "";
    GMIDlet.settings.scoreForm.lock1 = 0;

    GameCanvas next = restart();
    assertEquals(99999, next.scores[0]);
    assertEquals("Ann", next.initials[0]);
    assertEquals(Arrays.toString(canvas.scores), Arrays.toString(next.scores));
    assertEquals("ann-lee+race@example.org", GMIDlet.email);
    assertEquals("p+w", GMIDlet.password);
    assertEquals(1, GMIDlet.settings.scoreForm.lock1);
  }

  @Test
  public void topFiveKeepsItsOrderAndTakesEachScoreOnce() throws Exception 
  {
    ScoreForm form = GMIDlet.settings.scoreForm;
    // The search passes every score not lower than 400: 500 passes, 300 stops it at slot 1. The
    // two 300s move down one place and the last 0 drops out.
    System.arraycopy(new int[] { 500, 300, 300, 0, 0 }, 0, canvas.scores, 0, 5);
    System.arraycopy(new String[] { "a", "b", "c", "d", "e" }, 0, canvas.initials, 0, 5);
    GMIDlet.name = "n";
    GameSettings.lastScore = 400;
    form.save();
    // The save at the next stage must not enter the same score again.
    form.save();
    assertEquals("[500, 400, 300, 300, 0]", Arrays.toString(canvas.scores));
    assertEquals("[a, n, b, c, d]", Arrays.toString(canvas.initials));

    System.arraycopy(new int[] { 5, 4, 3, 2, 1 }, 0, canvas.scores, 0, 5);
    // A score of 1 passes all five entries, the last one included, so it finds no slot and the
    // table stays as it is.
    GameSettings.lastScore = 1;
    form.save();
    assertEquals("[5, 4, 3, 2, 1]", Arrays.toString(canvas.scores));
    assertEquals("[5, 4, 3, 2, 1]", Arrays.toString(restart().scores));
  }

  @Test
  public void damagedDataKeepsWhatWasReadAndTheDefaults() throws Exception 
  {
    RecordStore store = RecordStore.openRecordStore(GameSettings.STORE, true);
    // The second score is not a number. Both names and the first score, read before it, are kept,
    // and the rest stay at their defaults.
    byte[] bad = "AB@12/CD*x~".getBytes();
    if (store.getNumRecords() == 0)
      store.addRecord(bad, 0, bad.length);
    else
      store.setRecord(1, bad, 0, bad.length);
    store.closeRecordStore();
    GameCanvas next = restart();
    assertEquals("[12, 0, 0, 0, 0]", Arrays.toString(next.scores));
    assertEquals("[AB, CD, C, D, E]", Arrays.toString(next.initials));
  }

  // What the next start does: read the record store, then build the canvas from it.
  private static GameCanvas restart() throws Exception 
  {
    GameSettings.gameData = "";
    return new GameCanvas((GMIDlet) Phone.get(canvas, "midlet"));
  }
}
