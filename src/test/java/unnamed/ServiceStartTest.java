/*
 * Starts the program once for the whole class, waits for the online screen's list to fill, then
 * checks four things: online mode is on, the MUP address points at the local PORT, a user id
 * exists, and the six labels appear in order, with a folder first and a song fifth.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** At start the program reads the stand-in's service info, gets a user id and shows its home page. */
public class ServiceStartTest extends AppHarness {
    @BeforeClass
    public static void start() {
        startProgram();
    }

    @Test
    public void homePageArrivesFromTheStandIn() {
        // The null test comes first, so the size check never runs on a panel that is not yet
        // built; the wait limit is 30000 ms.
        waitUntil("the online home page", () -> AppConfig.onlineScreen.listPanel != null
                && AppConfig.onlineScreen.listPanel.items.size() > 0, 30000);
        assertTrue("service info accepted", AppConfig.online);
        assertEquals("http://127.0.0.1:" + PORT, ServiceClient.mupUrl);
        assertTrue("pre-registration gave a user id", AppConfig.userId.length() > 0);
        String[] expected = { "新歌榜", "热歌榜", "流行", "民谣", "晴川", "城南旧事" };
        assertEquals(expected.length, AppConfig.onlineScreen.listPanel.items.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((ListItemBase) AppConfig.onlineScreen.listPanel.items.elementAt(i)).label);
        }
        assertTrue(AppConfig.onlineScreen.listPanel.items.elementAt(0) instanceof FolderItem);
        assertTrue(AppConfig.onlineScreen.listPanel.items.elementAt(4) instanceof SongItem);
    }
}
