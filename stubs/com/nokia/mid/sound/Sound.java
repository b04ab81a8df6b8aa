// Stand-in for the Nokia UI API's Sound, the phone's tone player, which no registry serves.
// It keeps the tune it is given and plays nothing here.
package com.nokia.mid.sound;

public class Sound {

   byte[] data;
   int type;

   public Sound(byte[] data, int type) {
      init(data, type);
   }

   public void init(byte[] data, int type) {
      this.data = data;
      this.type = type;
   }

   /**
    * Plays nothing, unlike Nokia's Sound, which plays the tune loop times.
    */
   public void play(int loop) {
   }
}
