/*
 * Queued callback that holds a result's items, name, singer, song id and length and starts a
 * FavoriteSongThread when it runs. That thread reads the values back through the static getters,
 * so the work happens off the thread that runs the callback.
 */
package unnamed;

import java.util.Vector;

final class FavoriteSongTask implements SyncCallback {
   private final Vector items;
   private final String name;
   private final String singer;
   private final String songId;
   private final int length;

   FavoriteSongTask(Vector items, String name, String singer, String songId, int length) {
      this.items = items;
      this.name = name;
      this.singer = singer;
      this.songId = songId;
      this.length = length;
   }

   /**
    * Returns at once; the captured values must stay unchanged until the thread has read them.
    */
   public final void execute() {
      (new FavoriteSongThread(this)).start();
   }

   static Vector getItems(FavoriteSongTask task) {
      return task.items;
   }

   static String getName(FavoriteSongTask task) {
      return task.name;
   }

   static String getSinger(FavoriteSongTask task) {
      return task.singer;
   }

   static String getSongId(FavoriteSongTask task) {
      return task.songId;
   }

   static int getLength(FavoriteSongTask task) {
      return task.length;
   }
}
