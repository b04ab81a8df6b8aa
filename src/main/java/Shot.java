// the block in flight: it goes straight up by speed each step
class Shot {

   int x;
   int y;
   int drawX;
   int drawY;
   int speed;
   int color;

   public Shot(int x, int y, int speed, int color) {
      this.x = x;
      this.y = y;
      this.speed = speed;
      this.color = color;
      animate();
   }

   public void advance() {
      y -= speed;
   }

   // remember where it was drawn, so that place is cleared next time
   public void animate() {
      drawX = x;
      drawY = y;
   }
}
