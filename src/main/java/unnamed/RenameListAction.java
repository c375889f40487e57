package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Menu action that opens a text box to rename the selected playlist.
 */
final class RenameListAction implements SyncCallback {
   private final MusicBrowser owner;

   RenameListAction(MusicBrowser owner) {
      this.owner = owner;
   }

   public final void execute() {
      PlaylistNameListener listener = new PlaylistNameListener(this);
      this.owner.nameBox = new InputBox(listener);
      this.owner.nameBox.textBox.setMaxSize(10);
      // The first five rows of the playlist view are not user playlists, so row 5 maps to
      // CacheManager.userLists[0].
      int index = MusicBrowser.playlists.selected - 5;
      this.owner.nameBox.textBox.setString(CacheManager.userLists[index].name);
      Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(this.owner.nameBox.textBox);
   }

   static MusicBrowser getOwner(RenameListAction action) {
      return action.owner;
   }
}
