/**
 * Screen position and colour; the cannon's colour is the one fired.
 */
class Cursor {

   int posX;
   int posY;
   int color;

   public Cursor(int posX, int posY, int color) {
      this.posX = posX;
      this.posY = posY;
      this.color = color;
   }
}
