import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

/**
 * The score form: enters the last score into the top five and writes the game's data in the
 * form that the canvas constructor parses.
 */
public final class ScoreForm extends Form 
{
  public int lock1;
  public int lock2;

  public ScoreForm() 
  {
    super("Submit Score");
  }

  public void save() 
  {
    GameCanvas c = GMIDlet.canvas;
    // The score is taken once: a later save (the next stage) does not enter it again.
    int score = GameSettings.lastScore;
    GameSettings.lastScore = 0;
    int slot = 0;
    // Equal scores stay above the new one. With 500, 300, 300, 0, 0, a score of 400 takes slot 1.
    while (slot < 5 && score <= c.scores[slot])
      slot++;
    // Zero is never entered, so a save after lastScore has been cleared changes nothing.
    if (score > 0 && slot < 5) 
    {
      // Shifts from the bottom up, so slot 4's old entry is dropped.
      for (int i = 4; i > slot; i--) 
      {
        c.scores[i] = c.scores[i - 1];
        c.initials[i] = c.initials[i - 1];
      }
      c.scores[slot] = score;
      c.initials[slot] = GMIDlet.name;
    }
    // Each field has its own separator, in the order the canvas constructor reads them. Change
    // both together.
    String data = c.initials[0] + "@" + c.scores[0] + "/" + c.initials[1] + "*" + c.scores[1] + "~"
        + c.initials[2] + "^" + c.scores[2] + "(" + c.initials[3] + ")" + c.scores[3] + "!"
        + c.initials[4] + "#" + c.scores[4] + "%" + GMIDlet.name + "&" + GMIDlet.email + "$"
        + GMIDlet.password + "+" + lock1 + "?" + lock2 + "-";
    try 
    {
      RecordStore store = RecordStore.openRecordStore(GameSettings.STORE, true);
      byte[] bytes = data.getBytes();
      // Record 1 is the only record: it is added once, then overwritten.
      if (store.getNumRecords() == 0)
        store.addRecord(bytes, 0, bytes.length);
      else
        store.setRecord(1, bytes, 0, bytes.length);
      store.closeRecordStore();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
