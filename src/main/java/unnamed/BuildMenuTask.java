/*
 * Queued callback that builds the popup menu offered for a selected result: one entry for the play
 * queue, then one per user list. It places the menu level with the selected row of the scroll
 * panel. The captured items, name, artist, songId and duration are not used here; the menu actions read
 * them back through the static getters.
 */
package unnamed;

import java.util.Vector;

final class BuildMenuTask implements SyncCallback {
   private final Vector items;
   private final String name;
   private final String artist;
   private final String songId;
   private final int duration;
   private final SearchScreen screen;

   BuildMenuTask(SearchScreen screen, Vector items, String name, String artist, String songId, int duration) {
      this.screen = screen;
      this.items = items;
      this.name = name;
      this.artist = artist;
      this.songId = songId;
      this.duration = duration;
   }

   public final void execute() {
      // A new menu replaces any earlier one, so entries never accumulate across openings.
      this.screen.popupMenu = new ListMenu();
      MenuItem item;
      (item = new MenuItem()).setLabel(CacheManager.playQueue.name);
      item.setIcon(Assets.iplayImage);
      item.setAction(new PlayQueueAction(this));
      this.screen.popupMenu.addItem(item);

      for(int i = 0; i < CacheManager.userLists.length; ++i) {
         // A fresh local per pass, so each UserListAction is given the index of its own list.
         int listIndex = i;
         (item = new MenuItem()).setLabel(CacheManager.userLists[i].name);
         item.setIcon(Assets.istarImage);
         item.setAction(new UserListAction(this, listIndex));
         this.screen.popupMenu.addItem(item);
      }

      ListMenu menu = this.screen.popupMenu;
      ScrollPanel panel = this.screen.results;
      int offset = 0;

      // height of all rows up to and including the selected one
      for(int row = 0; row <= panel.selected; ++row) {
         offset += ((ListItemBase)panel.items.elementAt(row)).height;
      }

      // The menu is positioned from the bottom edge of the selected row, adjusted by the panel's
      // scrollY and raised by 25 pixels. Example: rows of 30, 30 and 40 with the third selected
      // give 100; with scrollY -20 the offset is 100 - 20 - 25 = 55.
      menu.setScrollOffset(offset + panel.scrollY - 25);
      this.screen.popupMenu.reset();
   }

   /**
    * Static accessors let the menu actions read the values captured when the task was built.
    */
   static Vector getItems(BuildMenuTask task) {
      return task.items;
   }

   static String getName(BuildMenuTask task) {
      return task.name;
   }

   static String getArtist(BuildMenuTask task) {
      return task.artist;
   }

   static String getSongId(BuildMenuTask task) {
      return task.songId;
   }

   static int getDuration(BuildMenuTask task) {
      return task.duration;
   }

   static SearchScreen getScreen(BuildMenuTask task) {
      return task.screen;
   }
}
