/*
 * Exercises the cache and list rules directly, without starting the program: Playlist.addTrack and
 * indexOf, CacheManager.mergeSong, Playlist.loadSongs on sync-reply text, and TrackInfo.parsePath.
 * mergeSong and loadSongs both match songs against the shared CacheManager.songs vector, so every
 * test begins with it emptied.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The rules under the library jobs: list membership, the song merge, the sync reply's song lines, file names. */
public class LibraryRulesTest {
    @Before
    public void emptyCache() {
        // Reset before each test, so songs merged by one test can't be matched in the next.
        CacheManager.songs = new Vector();
    }

    private static TrackInfo track(String songId, String title, String path) {
        TrackInfo t = new TrackInfo();
        t.songId = songId;
        t.title = title;
        t.filePath = path;
        return t;
    }

    @Test
    public void addTrackSkipsOnlyWhenAskedAndMarksTheListModified() {
        Playlist list = new Playlist();
        TrackInfo a = track("", "A", "file:///c/A.mp3");
        // With skip set, a second add of the same object is dropped, yet the list is still marked
        // modified.
        list.addTrack(a, true, false);
        list.addTrack(a, true, false);
        assertEquals(1, list.tracks.length);
        assertTrue(list.modified);
        // Without skip the same object is added again, while null is still left out, which gives
        // two tracks.
        list.addTrack(a, false, false);
        list.addTrack(null, false, false);
        assertEquals(2, list.tracks.length);
        // A new track with the same title and path is not found, so indexOf looks for the very
        // object.
        assertEquals(0, list.indexOf(a));
        assertEquals(-1, list.indexOf(track("", "A", "file:///c/A.mp3")));
    }

    @Test
    public void mergeKeepsOneSongPerFileAndLetsALocalCopyReplaceTheOnlineOne() {
        TrackInfo first = CacheManager.mergeSong(track("", "Alpha", "file:///c/Alpha.mp3"), false);
        TrackInfo again = track("", "Alpha", "file:///c/Alpha.mp3");
        again.artist = "Ann";
        // Same file path: the earlier object comes back and takes the later artist.
        assertSame(first, CacheManager.mergeSong(again, false));
        assertEquals("Ann", first.artist);

        TrackInfo online = CacheManager.mergeSong(track("s01", "晴川", "http://h/media/s01.mp3"), false);
        // An http path marks the song online; a later local file with the same songId puts its
        // path into that same object and clears online.
        assertTrue(online.online);
        TrackInfo local = CacheManager.mergeSong(track("s01", "晴川", "file:///c/s01.mp3"), false);
        assertSame(online, local);
        assertFalse(local.online);
        assertEquals("file:///c/s01.mp3", local.filePath);

        CacheManager.mergeSong(track("", "Alpha", "file:///e/Alpha.mp3"), false);
        // The same title on another card root is a separate song: Alpha, s01 and the second Alpha
        // make three.
        assertEquals(3, CacheManager.songs.size());
    }

    @Test
    public void syncReplyLinesBecomeTheListsSongs() {
        TrackInfo known = CacheManager.mergeSong(track("s02", "夜航", "file:///c/夜航.mp3"), false);
        Playlist list = new Playlist();
        // Lines are id|title|artist|url; the empty line and the line with an empty id are skipped,
        // so three tracks remain.
        list.loadSongs("s01|晴川|林夏|http://h/media/s01.mp3\n\n|no id|x|y\ns02|夜航|林夏|http://h/media/s02.mp3\ns03||");
        assertEquals(3, list.tracks.length);
        assertEquals("晴川", list.tracks[0].title);
        assertEquals("林夏", list.tracks[0].artist);
        assertTrue(list.tracks[0].online);
        // s02 is already in the cache, so the list gets that object, and its local path is kept
        // over the URL in the line.
        assertSame(known, list.tracks[1]);
        assertEquals("file:///c/夜航.mp3", known.filePath);
        assertEquals("s03", list.tracks[2].songId);
        // s03 has no URL, so its path is empty.
        assertEquals("", list.tracks[2].filePath);
        list.loadSongs("");
        assertEquals(0, list.tracks.length);
    }

    @Test
    public void fileNamesGiveTitleAndArtist() {
        String[][] cases = { { "file:///c/Beta - Ann.mp3", "Beta - Ann", "" },
                { "file:///c/晴天-周杰伦-mp3.mp3", "晴天", "周杰伦" }, { "file:///c/晴天-周杰伦.mp3", "晴天-周杰伦", "" },
                { "file:///c/一-二-周杰伦.m4a", "一 二", "周杰伦" } };
        for (int i = 0; i < cases.length; i++) {
            TrackInfo t = new TrackInfo();
            t.parsePath(cases[i][0]);
            // The path is the assertion message, so a failure names its case; a name with ' - ' or
            // with only two dash parts stays whole as the title.
            assertEquals(cases[i][0], cases[i][1], t.title);
            assertEquals(cases[i][0], cases[i][2], t.artist);
        }
    }
}
