/*
 * Builds the add-to-list popup for the selected row of an online list: the play queue comes first,
 * then one entry per user list, each with an action that receives this builder. The static getters
 * let those actions read the song fields kept here.
 */
package unnamed;

import java.util.Vector;

final class MenuBuilder implements SyncCallback
{
    private final OnlineListScreen page;
    private final Vector items;
    private final String title;
    private final String artist;
    private final String songId;
    private final int duration;

    MenuBuilder(OnlineListScreen page, Vector items, String title, String artist, String songId, int duration) {
        this.page = page;
        this.items = items;
        this.title = title;
        this.artist = artist;
        this.songId = songId;
        this.duration = duration;
    }

    public final void execute() {
        this.page.popupMenu = new ListMenu();
        MenuItem item;
        (item = new MenuItem()).setLabel(CacheManager.playQueue.name);
        item.setIcon(Assets.iplayImage);
        item.setAction(new OnlineQueueAction(this));
        this.page.popupMenu.addItem(item);

        for(int i = 0; i < CacheManager.userLists.length; ++i) {
            int index = i;
            (item = new MenuItem()).setLabel(CacheManager.userLists[i].name);
            item.setIcon(Assets.istarImage);
            item.setAction(new OnlineUserListAction(this, index));
            this.page.popupMenu.addItem(item);
        }

        // Place the popup next to the selected row
        ListMenu popup = this.page.popupMenu;
        ScrollPanel menu = this.page.listPanel;
        int offset = 0;

        int row;
        // The offset sums the heights of rows 0 through selected inclusive, which is the bottom
        // edge of the selected row, so selected must lie within the item list. Three 30-pixel rows
        // with selected 2 give 90.
        for(row = 0; row <= menu.selected; ++row) {
            offset += ((ListItemBase)menu.items.elementAt(row)).height;
        }

        // The offset is shifted by the panel's scrollY and raised 25 pixels; with scrollY 0 the
        // example above gives 65.
        popup.setScrollOffset(offset + menu.scrollY - 25);
        popup.reset();
    }

    static Vector getItems(MenuBuilder builder) {
        return builder.items;
    }

    static String getTitle(MenuBuilder builder) {
        return builder.title;
    }

    static String getArtist(MenuBuilder builder) {
        return builder.artist;
    }

    static String getSongId(MenuBuilder builder) {
        return builder.songId;
    }

    static int getDuration(MenuBuilder builder) {
        return builder.duration;
    }
}
