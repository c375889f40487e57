package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import musicservice.MusicService;

/** Key paths to and through the download manager, shared by the Download* tests. */
public abstract class DownloadSteps extends AppHarness {
    static final String CARD = FILESYSTEM + "c/";

    /** Starts the program on a card without earlier downloads or library list. */
    static void startOnFreshCard() {
        deleteFiles("c", ".*\\.(mp3|tmp)|music\\.list");
        startProgram();
        waitForScreen(AppConfig.playerScreen, 20000);
        // The stand-in's songs come at 2,510 bytes a second; a slow network's pace keeps a transfer on long enough to watch.
        setField(DownloadManager.class, "bufferSize", Integer.valueOf(1600));
        MusicService.paid = true;
    }

    static DownloadManager dm() {
        return AppConfig.downloadManager;
    }

    /** Opens a grid menu with the left soft key and picks the cell with this label. */
    static void pickFromGrid(Object screen, String menuField, String label) {
        press(LEFT_SOFT);
        int at = indexOf((MenuItem[]) field(field(screen, menuField), "items"), label);
        assertTrue(label + " offered", at >= 0 && at < 7);
        for (int i = 0; i <= at; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Picks 下载管理 in a screen's grid menu; the download manager shows. */
    static void openDm(Object screen, String menuField) {
        pickFromGrid(screen, menuField, "下载管理");
        waitForScreen(dm(), 3000);
    }

    /** Moves through an open list menu to the item with this label and picks it. */
    static void pickFromList(final MenuBase menu, final String label) {
        waitUntil("the menu shows " + label, () -> menu.visible, 5000);
        for (int i = 0; i < menu.items.length && !menu.items[menu.selected].label.equals(label); i++) {
            press(DOWN);
        }
        assertTrue(label + " offered", menu.items[menu.selected].label.equals(label));
        press(FIRE);
    }

    static ListMenu dmPopup() {
        return (ListMenu) field(dm(), "popup");
    }

    /** Moves the download manager's selection to a row. */
    static void selectRow(int row) {
        selectIn(dm().list, row);
    }

    /** Fire on a download manager row, then the item of its popup with this label. */
    static void rowPopup(int row, String label) {
        selectRow(row);
        press(FIRE);
        pickFromList(dmPopup(), label);
    }

    static String rowLabel(int row) {
        return row(dm().list, row).label;
    }

    /** From the player, through the online tab's 新歌榜, the song's popup: 下载完整歌曲. */
    static void queueFromChart(final String song) {
        final OnlineListScreen ols = AppConfig.onlineScreen;
        waitUntil("the home page", () -> ols.listPanel != null && ols.listPanel.items.size() > 0, 30000);
        goTo(ols);
        if (indexOf(ols.listPanel, "新歌榜") >= 0) {
            selectIn(ols.listPanel, indexOf(ols.listPanel, "新歌榜"));
            press(FIRE);
        }
        waitUntil("新歌榜 lists " + song, () -> indexOf(ols.listPanel, song) >= 0 && !BaseScreen.busy, 10000);
        selectIn(ols.listPanel, indexOf(ols.listPanel, song));
        press(FIRE);
        pickFromList(ols.popupMenu, "下载完整歌曲");
    }

    static void selectIn(ScrollPanel panel, int row) {
        for (int i = 0; i < 15 && panel.selected != row; i++) {
            press(panel.selected < row ? DOWN : UP);
        }
        assertTrue("row " + row + " selected", panel.selected == row);
    }

    /** Walks the tabs leftward (player, lyrics, library, search, online) to a screen. */
    static void goTo(BaseScreen tab) {
        for (int i = 0; i < 5 && activeScreen() != tab; i++) {
            press(LEFT);
        }
        waitForScreen(tab, 3000);
    }

    static Vector reportLines() {
        return (Vector) field(ErrorReporter.class, "pending");
    }

    static int indexOf(ScrollPanel panel, String label) {
        for (int i = 0; i < panel.items.size(); i++) {
            if (row(panel, i).label.equals(label)) {
                return i;
            }
        }
        return -1;
    }

    static byte[] served(String songId) {
        try {
            InputStream in = new URL("http://127.0.0.1:" + PORT + "/media/" + songId + ".mp3").openStream();
            byte[] data = in.readAllBytes();
            in.close();
            return data;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static File card(String name) {
        return new File(CARD + name);
    }
}
