/*
 * Carries a song's title, artist, id, length and an item vector to an OnlineFavoriteThread. The
 * fields are private and final, so the static accessors below are how the thread reads the values
 * given to the constructor. execute only starts that thread and leaves all the work to it.
 */
package unnamed;

import java.util.Vector;

/**
 * Menu action that hands the song details to an OnlineFavoriteThread, so execute returns straight
 * away.
 */
final class PlaylistTask implements SyncCallback {
   private final Vector items;
   private final String title;
   private final String artist;
   private final String songId;
   private final int length;

   PlaylistTask(Vector items, String title, String artist, String songId, int length) {
      this.items = items;
      this.title = title;
      this.artist = artist;
      this.songId = songId;
      this.length = length;
   }

   public final void execute() {
      (new OnlineFavoriteThread(this)).start();
   }

   static Vector getItems(PlaylistTask task) {
      return task.items;
   }

   static String getTitle(PlaylistTask task) {
      return task.title;
   }

   static String getArtist(PlaylistTask task) {
      return task.artist;
   }

   static String getSongId(PlaylistTask task) {
      return task.songId;
   }

   static int getLength(PlaylistTask task) {
      return task.length;
   }
}
