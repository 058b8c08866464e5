import javax.microedition.rms.RecordStore;

/**
 * The game's saved data: one string in a record store, parsed by the canvas at start and written
 * by the score form.
 */
public final class GameSettings 
{
  static final String STORE = "gameData";
  public static String gameData = "";
  public static int lastScore;
  public ScoreForm scoreForm = new ScoreForm();

  public static void load() 
  {
    try 
    {
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      // Only record 1 is read; an empty store leaves gameData unchanged.
      if (store.getNumRecords() > 0)
        gameData = new String(store.getRecord(1));
      store.closeRecordStore();
    } catch (Exception e) {
      // Failures are only printed; gameData stays as it was.
      e.printStackTrace();
    }
  }
}
