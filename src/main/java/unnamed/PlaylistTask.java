package unnamed;

import java.util.Vector;

/**
 * Menu action that hands the song details to a PlaylistSubmitThread, so execute returns straight
 * away.
 */
final class PlaylistTask implements SyncCallback {
   private final Vector playlist;
   private final String title;
   private final String artist;
   private final String album;
   private final int duration;

   PlaylistTask(Vector playlist, String title, String artist, String album, int duration) {
      this.playlist = playlist;
      this.title = title;
      this.artist = artist;
      this.album = album;
      this.duration = duration;
   }

   public final void execute() {
      (new PlaylistSubmitThread(this)).start();
   }

   /**
    * Static getters let the worker thread read the private fields.
    */
   static Vector getPlaylist(PlaylistTask task) {
      return task.playlist;
   }

   static String getTitle(PlaylistTask task) {
      return task.title;
   }

   static String getArtist(PlaylistTask task) {
      return task.artist;
   }

   static String getAlbum(PlaylistTask task) {
      return task.album;
   }

   static int getDuration(PlaylistTask task) {
      return task.duration;
   }
}
