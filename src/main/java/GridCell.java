/**
 * Column and row of one board cell, such as a landing spot.
 */
class GridCell {

   int column;
   int row;

   public GridCell(int column, int row) {
      this.column = column;
      this.row = row;
   }
}
