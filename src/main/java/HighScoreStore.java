/*
 * Saves and loads the high-score table and a small game-state record in two MIDP record stores,
 * each holding one record that is rewritten in place. For high scores, setCapacity must run first
 * to size the names and scores arrays; loadHighScores then fills them and saveHighScores writes
 * back the named entries, while clear drops the arrays. The game state is a GameLoop's stage,
 * sound flag and active flag, written and read in that order. Each method opens its store itself
 * and closes it through closeStore on every exit path.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScoreStore
{

  private static final String HIGHSCORE_STORE_NAME = "Motohunt_highscores";
  private static final String GAMESTATE_STORE_NAME = "Motohunt_gamestate";
  public String[] names;
  public long[] scores;
  private int size;

  /**
   * Sets the slot count that the load and save loops use. New slots have null names and zero
   * scores.
   */
  public final void setCapacity(int length)
  {
    names = new String[length];
    scores = new long[length];
    this.size = length;
  }

  public final void saveHighScores()
  {
    RecordStore recordStore = null;
    byte[] data = null;

    try
    {
      recordStore = RecordStore.openRecordStore(HIGHSCORE_STORE_NAME, true);
    }
    catch (RecordStoreException rse)
    {
      closeStore(recordStore);
      return;
    }

    ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
    DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

    try
    {
      for (int i = 0; i < size; ++i)
      {
        // Slots with no name are skipped, so the record holds only filled entries, each written as
        // a UTF name followed by a long score.
        if (names[i] != null)
        {
          dataOutputStream.writeUTF(names[i]);
          dataOutputStream.writeLong(scores[i]);
        }
      }

      data = byteOutputStream.toByteArray();
      dataOutputStream.close();
      byteOutputStream.close();
    }

    catch (IOException ioe)
    {
      closeStore(recordStore);
      return;
    }

    try
    {
      // The first save adds the record. Later saves overwrite the record whose id is one below
      // getNextRecordID, which is the most recently added one.
      if (recordStore.getNumRecords() == 0)
      {
        recordStore.addRecord(data, 0, data.length);
      }
      else
      {
        recordStore.setRecord(recordStore.getNextRecordID() - 1, data, 0,
          data.length);
      }
    }

    catch (RecordStoreException rse)
    {
      closeStore(recordStore);
      return;
    }

    closeStore(recordStore);
  }

  /**
   * Returns size on success and -1 on any store or read failure. An empty store has no record with
   * that id and fails at getRecord. A record with fewer entries than size ends in an IOException,
   * but the entries read before that point stay in the arrays.
   */
  public int loadHighScores()
  {
    RecordStore recordStore = null;
    ByteArrayInputStream byteArrayInputStream = null;
    byte[] record = null;

    try
    {
      recordStore = RecordStore.openRecordStore(HIGHSCORE_STORE_NAME, true);
      record = recordStore.getRecord(recordStore.getNextRecordID() - 1);
      byteArrayInputStream = new ByteArrayInputStream(record);
    }

    catch (RecordStoreException rse)
    {
      closeStore(recordStore);
      return -1;
    }

    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

    try
    {
      for (int i = 0; i < size; ++i)
      {
        names[i] = dataInputStream.readUTF();
        scores[i] = dataInputStream.readLong();
      }

      dataInputStream.close();
      byteArrayInputStream.close();
    }

    catch (IOException ioe)
    {
      closeStore(recordStore);
      return -1;
    }

    closeStore(recordStore);
    return size;
  }

  public final void clear()
  {
    names = null;
    scores = null;
  }

  public boolean saveGameState(GameLoop game)
  {
    RecordStore recordStore = null;
    byte[] data = null;

    try
    {
      recordStore = RecordStore.openRecordStore(GAMESTATE_STORE_NAME, true);
    }

    catch (RecordStoreException rse)
    {
      closeStore(recordStore);
      return false;
    }

    ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
    DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

    try
    {
      // The field order here must match the reads in loadGameState.
      dataOutputStream.writeInt(game.stage);
      dataOutputStream.writeBoolean(game.soundEnabled);
      dataOutputStream.writeBoolean(game.active);
      data = byteOutputStream.toByteArray();
      dataOutputStream.close();
      byteOutputStream.close();
    }

    catch (IOException ioe)
    {
      closeStore(recordStore);
      return false;
    }

    try
    {
      if (recordStore.getNumRecords() == 0)
      {
        recordStore.addRecord(data, 0, data.length);
      }
      else
      {
        recordStore.setRecord(recordStore.getNextRecordID() - 1, data, 0,
          data.length);
      }
    }

    catch (RecordStoreException rse)
    {
      closeStore(recordStore);
      return false;
    }

    closeStore(recordStore);
    return true;
  }

  public boolean loadGameState(GameLoop game)
  {
    RecordStore recordStore = null;
    ByteArrayInputStream byteArrayInputStream = null;
    byte[] record = null;

    try
    {
      recordStore = RecordStore.openRecordStore(GAMESTATE_STORE_NAME, true);
      record = recordStore.getRecord(recordStore.getNextRecordID() - 1);
      byteArrayInputStream = new ByteArrayInputStream(record);
    }

    catch (RecordStoreException rse)
    {
      closeStore(recordStore);
      return false;
    }

    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

    try
    {
      // Fields are read in the order saveGameState writes them. A read failure can leave the
      // earlier fields already assigned to the game.
      game.stage = dataInputStream.readInt();
      game.soundEnabled = dataInputStream.readBoolean();
      game.active = dataInputStream.readBoolean();
      dataInputStream.close();
      byteArrayInputStream.close();
    }

    catch (IOException ioe)
    {
      closeStore(recordStore);
      return false;
    }

    closeStore(recordStore);
    return true;
  }

  /**
   * A store that failed to open (null) and any close error are ignored, so every exit path can
   * call this.
   */
  private final void closeStore(RecordStore recordStore)
  {
    try
    {
      if (recordStore != null)
      {
        recordStore.closeRecordStore();
      }
    }

    catch (RecordStoreException rse1)
    {
    }
  }
}
