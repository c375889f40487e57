package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Menu action that opens a text box to rename the selected playlist.
 */
final class ListMenuTask implements SyncCallback {
   private final MusicBrowser owner;

   ListMenuTask(MusicBrowser owner) {
      this.owner = owner;
   }

   public final void execute() {
      PlaylistNameListener listener = new PlaylistNameListener(this);
      this.owner.player = new InputBox(listener);
      this.owner.player.textBox.setMaxSize(10);
      // The first five rows of the playlist view are not user playlists, so row 5 maps to
      // CacheManager.userLists[0].
      int index = MusicBrowser.playlists.selected - 5;
      this.owner.player.textBox.setString(CacheManager.userLists[index].name);
      Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(this.owner.player.textBox);
   }

   static MusicBrowser getOwner(ListMenuTask obj) {
      return obj.owner;
   }
}
