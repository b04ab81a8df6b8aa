/*
 * Keeps the five best scores and their names, best first, in two parallel arrays, and stores them
 * as one record in a RecordStore. The constructor sets every name to an empty string, then reads
 * record 1 if the store has any records, as a name and a score for each slot in order.
 * recordScore(int) only tests whether a score would enter, while recordScore(int, String) inserts
 * it and writes the whole table back through save. Any exception while loading or saving is caught
 * and ignored.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// the five best scores, best first, kept on the phone in a RecordStore
class HighScoreTable {

   private static final String storeName = "CannonBlocksScores";

   String[] names = new String[5];
   int[] scores = new int[5];

   public HighScoreTable() {
      for (int i = 0; i < names.length; i++) {
         names[i] = "";
      }
      try {
         RecordStore store = RecordStore.openRecordStore(storeName, true);
         if (store.getNumRecords() > 0) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            for (int i = 0; i < names.length; i++) {
               names[i] = in.readUTF();
               scores[i] = in.readInt();
            }
         }
         store.closeRecordStore();
      } catch (Exception exception) {
      }
   }

   // whether the score enters the table; changes nothing
   public boolean recordScore(int score) {
      // Ties with the lowest entry are refused, so with an all-zero table a score of 0 never
      // enters.
      return score > scores[scores.length - 1];
   }

   public void recordScore(int score, String name) {
      for (int i = 0; i < scores.length; i++) {
         if (score > scores[i]) {
            // Shifts the lower entries down one and drops the last, so inserting at i=1 moves slot
            // 3 to 4, then 2 to 3, then 1 to 2.
            for (int j = scores.length - 1; j > i; j--) {
               scores[j] = scores[j - 1];
               names[j] = names[j - 1];
            }
            scores[i] = score;
            names[i] = name;
            save();
            return;
         }
      }
   }

   private void save() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         for (int i = 0; i < names.length; i++) {
            out.writeUTF(names[i]);
            out.writeInt(scores[i]);
         }
         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore(storeName, true);
         // The whole table lives in one record, so later saves overwrite record 1 instead of
         // adding more.
         if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }
         store.closeRecordStore();
      } catch (Exception exception) {
      }
   }
}
