// a list over a fixed array; reading it removes nothing, so it can be drained again
class CellQueue {

   GridCell[] cells;
   int count;
   int next;

   public CellQueue(GridCell[] cells) {
      this.cells = cells;
   }

   public void add(GridCell cell) {
      if (count < cells.length) {
         cells[count++] = cell;
      }
   }

   public int size() {
      return count;
   }

   public void clear() {
      count = 0;
      next = 0;
   }

   public void startDrain() {
      next = 0;
   }

   public GridCell poll() {
      if (next < count) {
         return cells[next++];
      }
      return null;
   }
}
