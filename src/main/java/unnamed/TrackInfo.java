/*
 * Holds one song's metadata and fills it from several sources. parsePath guesses title and artist
 * from the file name, and readID3v2 reads text frames from the file's ID3v2 tag. searchLyric asks
 * the lyric service and overwrites fields with its reply. parseInfo and toBytes store and restore
 * the persistent fields as seven newline-ended UTF-8 lines. Lyric and cover are loaded lazily from
 * cache files or the network, and release drops them again. The id3Loaded and lyricSearched flags
 * keep the costly steps from repeating.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public final class TrackInfo {
    public int index;
    public static int trackCount;
    /**
     * Key used by the lyric service, taken from the "w" field of its reply. It also names the
     * cached lyric file as songId + ".lrc". While it is non-empty, a search looks the song up by
     * this key instead of by title and artist.
     */
    public String songId;
    
    
    public String title;
    
    
    public String onlineUrl;
    
    
    /**
     * Filled from the "lo" field of a service reply. StartPlayThread reads it as the track length,
     * either as "mm:ss" or as plain seconds.
     */
    public String durationText;
    
    
    /**
     * Last path segment including its extension, set by parsePath and sent as "fn" in a name
     * search.
     */
    public String fileName;
    
    
    public String artist;
    
    
    public String album;
    
    
    public String filePath;
    
    
    /**
     * Filled from the "n1" field of a service reply. It is appended to the image proxy URL, and
     * its last 12 characters name the cover cache file.
     */
    public String coverKey;
    
    
    /**
     * Raw cover bytes from the cache or the network, kept until release.
     */
    private byte[] imageData;
    
    
    public Image cover;
    
    
    public LrcLyrics lyric;
    
    
    public int bitrate;
    
    
    /**
     * Persisted as "1" or "0" on the seventh stored line.
     */
    public boolean online;
    
    
    /**
     * Set as soon as a service request returns, even an empty one. A later non-forced load with no
     * cached file then skips the online search. Only loadLyricFile(true) clears it.
     */
    private boolean lyricSearched;
    
    
    /**
     * Once a whole tag has been parsed, later readID3v2 calls leave title, artist and album alone;
     * parsePath resets it for a new file.
     */
    private boolean id3Loaded;
    
    
    public String roadIds;
    
    
    public int sortIndex;

    
    /**
     * Strings start as "" rather than null, so toBytes and the length checks in the lookups work
     * on a fresh instance.
     */
    public TrackInfo() {
        this.index = 0;
        this.songId = "";
        this.title = "";
        this.onlineUrl = "";
        this.durationText = "";
        this.fileName = "";
        this.artist = "";
        this.album = "";
        this.filePath = "";
        this.coverKey = "";
        this.imageData = null;
        this.cover = null;
        this.lyric = null;
        this.online = false;
        this.lyricSearched = false;
        this.id3Loaded = false;
        this.roadIds = "";
        this.sortIndex = -1;

        this.id3Loaded = false;
    }

    
    /**
     * Sets filePath and derives fileName and a title from it. The file name must contain a dot,
     * because the title is the stem before the last one. A non-Latin stem split by exactly two
     * dashes is read as title and artist. For example, "T - S - mp3" gives title T and artist S,
     * while "T - X - S" gives title "T X" and artist S.
     */
    public final void parsePath(final String path) {
        this.id3Loaded = false;
        this.filePath = path;
        final String s = this.filePath;
        // With no slash, lastIndexOf gives -1, so the whole path becomes the file name.
        this.fileName = s.substring(s.lastIndexOf('/') + 1, s.length());
        this.title = this.fileName.substring(0, this.fileName.lastIndexOf('.'));
        final String title = this.title;
        boolean latinOnly = true;
        int i = 0;
        final char[] charArray = title.toCharArray();
        while (i < charArray.length) {
            // Any character above U+0100 marks the name as non-Latin, which is the only case split
            // into title and artist.
            if (charArray[i] > '\u0100') {
                latinOnly = false;
            }
            // Brackets become spaces, and each dash becomes a newline that serves as the part
            // separator counted below.
            if ("()[]{}".indexOf(charArray[i]) >= 0) {
                charArray[i] = ' ';
            }
            if ("-".indexOf(charArray[i]) >= 0) {
                charArray[i] = '\n';
            }
            "0123456789".indexOf(charArray[i]);
            ++i;
        }
        // trim also removes newlines at the ends, so a leading or trailing dash is not counted as
        // a separator.
        final String cleaned = new String(charArray).trim();
        // Latin-only names keep the raw stem, brackets and dashes included.
        if (latinOnly) {
            this.title = title;
            return;
        }
        if (cleaned.indexOf('\n') < 0) {
            this.title = title;
            return;
        }
        int dashes = 0;
        for (int j = 0; j < cleaned.length(); ++j) {
            if (cleaned.charAt(j) == '\n') {
                ++dashes;
            }
        }
        // A single dash is not split, so the stem stays whole as the title.
        if (dashes == 1) {
            this.title = title;
            return;
        }
        // With three or more dashes, the stem set above stays as the title.
        if (dashes != 2) {
            return;
        }
        // three dash-separated parts: a trailing format tag means "title - artist - format"
        final String first = cleaned.substring(0, cleaned.indexOf('\n')).trim();
        final String second = cleaned.substring(cleaned.indexOf('\n') + 1, cleaned.lastIndexOf('\n')).trim();
        final String third;
        // A case-insensitive "aac" or "mp3" in the third part marks it as a format tag rather than
        // the artist.
        if ((third = cleaned.substring(cleaned.lastIndexOf('\n') + 1, cleaned.length()).trim()).toLowerCase().indexOf("aac") >= 0 || third.toLowerCase().indexOf("mp3") >= 0) {
            this.title = first;
            this.artist = second;
        } else {
            this.title = first + " " + second;
            this.artist = third;
        }
    }

    
    /**
     * Reads the 10-byte tag header: "ID3", three skipped version and flag bytes, then a synchsafe
     * size. Tags of 51200 bytes or more are rejected. It then walks frames of a 10-byte header
     * plus body, decoding TIT2, TPE1 and TALB. Any failure is swallowed, and the title then falls
     * back to the file name.
     */
    public final void readID3v2() {
        String name = "";
        FileConnection fileConnection = null;
        try {
            System.gc();
            // Mode 1 is Connector.READ, which opens the file read-only.
            name = (fileConnection = (FileConnection)Connector.open(this.filePath, Connector.READ)).getName();
            final InputStream stream = fileConnection.openInputStream();
            final byte[] magic = new byte[3];
            stream.read(magic);
            if (!new String(magic).equals("ID3")) {
                stream.close();
                fileConnection.close();
                fileConnection = null;
                throw new Exception("no ID3 head");
            }
            // Skips the major version, revision and flags bytes.
            stream.read();
            stream.read();
            stream.read();
            final byte[] sizeBytes = new byte[4];
            stream.read(sizeBytes);
            // tag size is stored synchsafe, 7 bits per byte
            final int tagSize = ((sizeBytes[0] & 0x7F) << 21) + ((sizeBytes[1] & 0x7F) << 14) + ((sizeBytes[2] & 0x7F) << 7) + (sizeBytes[3] & 0x7F);
            if (tagSize >= 51200) {
                stream.close();
                fileConnection.close();
                fileConnection = null;
                throw new Exception("ID3 head Length Error");
            }
            final byte[] tag = new byte[tagSize];
            stream.read(tag);
            stream.close();
            fileConnection.close();
            fileConnection = null;
            int offset = 0;
            do {
                final byte[] header = new byte[4];
                // Each frame header holds a 4-byte ID, then a 4-byte size read as a plain
                // big-endian integer rather than a synchsafe one, then 2 flag bytes.
                System.arraycopy(tag, offset, header, 0, 4);
                final String frameId = new String(header);
                System.arraycopy(tag, offset + 4, header, 0, 4);
                final int frameSize;
                if ((frameSize = ((header[0] & 0xFF) << 24) + ((header[1] & 0xFF) << 16) + ((header[2] & 0xFF) << 8) + (header[3] & 0xFF)) >= 51200) {
                    fileConnection.close();
                    fileConnection = null;
                    throw new Exception("ID3 head Length Error");
                }
                final byte[] frame = new byte[frameSize];
                // The body starts 10 bytes into the frame, so the flag bytes are never read.
                System.arraycopy(tag, offset + 10, frame, 0, frameSize);
               
                if (frameId.equals("TIT2")) {
                    if (!this.id3Loaded) {
                        // The first body byte gives the text encoding. A 1 is decoded as UTF-16,
                        // where a byte-order mark decides byte order, and a 0 as GBK. Frames in
                        // any other encoding are ignored.
                        final byte[] text = new byte[frame.length - 1];
                        System.arraycopy(frame, 1, text, 0, text.length);
                        if (frame[0] == 1) {
                            try {
                                this.title = new String(text, "UTF-16").trim();
                            }
                            catch (Exception e) {}
                        }
                        else if (frame[0] == 0) {
                            this.title = new String(text, "GBK").trim();
                        }
                    }
                }
                else if (frameId.equals("TPE1")) {
                    if (!this.id3Loaded) {
                        final byte[] text = new byte[frame.length - 1];
                        System.arraycopy(frame, 1, text, 0, text.length);
                        if (frame[0] == 1) {
                            try {
                                this.artist = new String(text, "UTF-16").trim();
                            }
                            catch (Exception e) {}
                        }
                        else if (frame[0] == 0) {
                            this.artist = new String(text, "GBK").trim();
                        }
                    }
                }
                else if (frameId.equals("TALB")) {
                    if (!this.id3Loaded) {
                        final byte[] text = new byte[frame.length - 1];
                        System.arraycopy(frame, 1, text, 0, text.length);
                        if (frame[0] == 1) {
                            try {
                                this.album = new String(text, "UTF-16").trim();
                            }
                            catch (Exception e) {}
                        }
                        else if (frame[0] == 0) {
                            this.album = new String(text, "GBK").trim();
                        }
                    }
                }
                else if (frameId.equals("TCON")) {
                    if (!this.id3Loaded) {
                        new String(frame).trim();
                    }
                }
                else {
                    frameId.equals("APIC");
                }
                offset += frameSize + 10;
            } while (offset < tag.length - 10);
            // Set only after the whole tag has been walked without an exception, so a failed read
            // is retried on the next call.
            if (!this.id3Loaded) {
                this.id3Loaded = true;
            }
        }
        catch (Exception e) {
            if (fileConnection != null) {
                try {
                    fileConnection.close();
                }
                catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            new StringBuffer().append("loadID3V2:").append(e).append(" ").append(this.title).toString();
        }
        // The fallback title is the connection's file name up to its first dot, so "a.b.mp3" gives
        // "a". parsePath cuts at the last dot instead.
        if (this.title == null || this.title.equals("") || this.title.equals(Strings.texts[59])) {
            this.title = name.substring(0, name.indexOf('.'));
        }
    }

    
    /**
     * A non-forced load: a lyric already in memory or in the cache file wins over any online
     * search.
     */
    public final void loadLyric() {
        loadLyricFile(false);
    }

    /**
     * A forced load: searches the service again even when a lyric is loaded or cached.
     */
    public final void downloadLyric() {
        loadLyricFile(true);
    }

    
    /**
     * A forced call skips both the memory and cache checks and clears lyricSearched, so the online
     * search runs again. Without any lyric data the method just returns, and exceptions are
     * swallowed.
     */
    private void loadLyricFile(final boolean forceSearch) {
        try {
            byte[] data;
            if (forceSearch) {
                data = null;
                this.lyricSearched = false;
            }
            else {
                if (this.lyric != null) {
                    return;
                }
                if (this.songId == null || this.songId.length() == 0) {
                    data = null;
                }
                else {
                    data = FileStore.read(this.songId + ".lrc");
                }
            }
            // Prevents repeated network lookups for a song the service already answered without
            // lyrics.
            if (data == null && this.lyricSearched) {
                return;
            }
            if (data == null && AppConfig.lyricOn) {
                data = this.searchLyric(this.title, this.artist, this.songId, this.fileName, "s");
            }
            if (data == null) {
                return;
            }
            // The songId is read after searchLyric may have replaced it from the reply, so the
            // cache file is named by the service's key.
            FileStore.write(this.songId + ".lrc", data);
            this.lyric = LyricsParser.parse(data);
        }
        catch (Exception e) {}
    }

    
    /**
     * Builds a "c" request with k=lyric and a search type. Mode "m" and mode "s" with a known
     * songId search by key. Mode "s" without a key sends name, singer and file name, and mode "u"
     * sends name and singer. A single match "v" updates this track's fields and returns the lyric
     * as UTF-8 bytes. A "v1" list lets the user pick a match, which is searched again by its key.
     * Otherwise the method returns null.
     */
    public final byte[] searchLyric(final String songName, final String singer, final String lyricKey, final String file, final String mode) {
        ServiceClient.setUrl(ServiceClient.lyricUrl);
        byte[] data = null;
        try {
            final XmlNode query = new XmlNode();
            query.setName("c");
            query.setAttr("k", "lyric");
            if (mode.equals("m")) {
                if (lyricKey != null && lyricKey.length() > 0) {
                    query.setAttr("t", "m");
                    query.setAttr("w", lyricKey);
                }
            }
            else if (mode.equals("s")) {
                if (this.songId != null && this.songId.length() > 0) {
                    query.setAttr("t", "m");
                    query.setAttr("w", lyricKey);
                }
                else {
                    query.setAttr("t", "s");
                    query.setAttr("nm", UrlEncoder.encode(songName));
                    query.setAttr("s", UrlEncoder.encode(singer));
                    query.setAttr("fn", Base64.encode(UrlEncoder.encode(file)));
                }
            }
            else if (mode.equals("u")) {
                query.setAttr("t", "u");
                query.setAttr("nm", UrlEncoder.encode(songName));
                query.setAttr("s", UrlEncoder.encode(singer));
            }
            query.setAttr("op", "1");
            ServiceClient.setUrl(ServiceClient.lyricUrl);
            final XmlNode reply = ServiceClient.request(query);
            // Set before the null check, so even a request that got no reply counts as searched.
            this.lyricSearched = true;
            if (reply == null) {
                return null;
            }
            final String status = reply.child("srsh").child("sc").text();
            // The status under srsh/sc must contain "OK", in any case. Otherwise it is shown as a
            // toast and nothing is returned.
            if (status.toUpperCase().indexOf("OK") < 0) {
                Toast.show(status, 50);
                return null;
            }
            final XmlNode value = reply.child("v");
            if (reply.child("ps") != null) {
                reply.child("ps").text();
            }
            if (value == null) {
                // several matches: let the user pick one and search again by its key
                final Vector candidates;
                if ((candidates = reply.getChildren("v1")) != null && candidates.size() > 0) {
                    final String[] choices = new String[candidates.size()];
                    for (int i = 0; i < candidates.size(); ++i) {
                        final XmlNode item = (XmlNode)candidates.elementAt(i);
                        // Each choice reads as "title-artist" from the candidate's x and o fields.
                        choices[i] = item.child("x").text() + "-" + item.child("o").text();
                    }
                    SelectDialog.show(choices, Strings.texts[41], Strings.texts[48]);
                    BaseScreen.busy = false;
                    if (SelectDialog.waitForClose()) {
                        final XmlNode chosen;
                        // The chosen candidate's x, o and w go in as title, artist and key, and
                        // the recursive call uses mode "m".
                        return this.searchLyric((chosen = (XmlNode)candidates.elementAt(SelectDialog.getSelected())).child("x").text(), chosen.child("o").text(), chosen.child("w").text(), "", "m");
                    }
                }
                return null;
            }
            if (value.child("w") != null) {
                this.songId = value.child("w").text().trim();
            }
            // The title is replaced only by a non-empty x that differs from Strings.texts[59].
            if (value.child("x") != null && value.child("x").text().trim().length() > 0 && !value.child("x").text().trim().equals(Strings.texts[59])) {
                this.title = value.child("x").text();
            }
            // A length is never negative, so unlike x an empty o still replaces the artist; only
            // the Strings.texts[59] check filters it.
            if (value.child("o") != null && value.child("o").text().trim().length() >= 0 && !value.child("o").text().trim().equals(Strings.texts[59])) {
                this.artist = value.child("o").text();
            }
            if (value.child("n2") != null) {
                this.onlineUrl = value.child("n2").text();
            }
            if (value.child("lo") != null) {
                this.durationText = value.child("lo").text();
            }
            if (value.child("s") != null) {
                value.child("s").text();
            }
            if (value.child("mo") != null) {
                value.child("mo").text();
            }
            if (value.child("zn") != null) {
                this.album = value.child("zn").text();
            }
            if (value.child("n1") != null) {
                this.coverKey = value.child("n1").text();
            }
            final String lyricText;
            // A missing "z" child throws and lands in the catch, and an empty lyric text leaves
            // the result null.
            if ((lyricText = value.child("z").text().trim()) != null && lyricText.length() != 0) {
                try {
                    data = lyricText.getBytes("UTF-8");
                }
                catch (UnsupportedEncodingException e) {
                }
            }
            // Persists the fields just copied from the reply, even when no lyric text came back.
            CacheManager.saveSongs();
        }
        catch (Exception e) {
            new StringBuffer().append("searchLRC:").append(e).append(" ").append(songName).append(" ").append(singer).toString();
        }
        return data;
    }

    
    /**
     * Without a coverKey, and with online covers enabled, it runs a forced lyric search just to
     * learn one. That search may also cache and parse the lyric. The image is then read from the
     * cache file or fetched and cached, and decoded into cover.
     */
    public final void loadCover() {
        if ((this.coverKey == null || this.coverKey.trim().length() == 0) && AppConfig.downloadArtOn) {
            this.loadLyricFile(true);
        }
        if (this.coverKey == null || this.coverKey.trim().length() == 0) {
            return;
        }
        // The cache name is the last 12 characters of the key, or the whole key if shorter. For a
        // 20-character key that is characters 8 to 19.
        String cacheName = this.coverKey.substring((this.coverKey.length() > 12) ? (this.coverKey.length() - 12) : 0, this.coverKey.length());
        cacheName = cacheName.replace('?', '%');
        cacheName = cacheName.replace(':', '%');
        if (FileStore.exists(cacheName)) {
            this.imageData = FileStore.read(cacheName);
        }
        else if (AppConfig.downloadArtOn) {
            final HttpClient httpClient = new HttpClient();
            // Asks the image proxy for a square image whose sides equal the screen width.
            this.imageData = httpClient.request(ServiceClient.imageProxyUrl + this.coverKey.trim() + "&w=" + Assets.screenWidth + "&h=" + Assets.screenWidth + "&s=70&c=0", null, false);
            httpClient.closeConnections();
            FileStore.write(cacheName, this.imageData);
        }
        if (this.imageData == null || this.imageData.length == 0) {
            return;
        }
        try {
            // Bytes that fail to decode leave cover null; the raw bytes stay in imageData.
            this.cover = Image.createImage(this.imageData, 0, this.imageData.length);
        }
        catch (Exception e) {
        }
    }

    
    /**
     * Splits the bytes at each newline (byte 10) and decodes every line as trimmed UTF-8. The
     * lines go in turn to title, album, artist, songId, filePath, coverKey and online, the order
     * toBytes writes. A last segment without a newline and any lines past the seventh are ignored.
     * Fields with no line keep their values. Example: "A\nB\nC\n\n/p\n\n1\n" gives title A, album
     * B, artist C, an empty songId, path /p, an empty coverKey and online true.
     */
    public final void parseInfo(final byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        int field = 0;
        int start = 0;
        for (int i = 0; i < data.length; ++i) {
            if (data[i] == 10) {
                final byte[] line = new byte[i - start];
                System.arraycopy(data, start, line, 0, line.length);
                start = i + 1;
                switch (field) {
                    case 0: {
                        try {
                            this.title = new String(line, "UTF-8").trim();
                        }
                        catch (Exception e) {}
                        break;
                    }
                    case 1: {
                        try {
                            this.album = new String(line, "UTF-8").trim();
                        }
                        catch (Exception e) {}
                        break;
                    }
                    case 2: {
                        try {
                            this.artist = new String(line, "UTF-8").trim();
                        }
                        catch (Exception e) {}
                        break;
                    }
                    case 3: {
                        try {
                            this.songId = new String(line, "UTF-8").trim();
                        }
                        catch (Exception e) {}
                        break;
                    }
                    case 4: {
                        try {
                            this.filePath = new String(line, "UTF-8").trim();
                        }
                        catch (Exception e) {}
                        break;
                    }
                    case 5: {
                        try {
                            this.coverKey = new String(line, "UTF-8").trim();
                        }
                        catch (Exception e) {}
                        break;
                    }
                    case 6: {
                        try {
                            this.online = new String(line, "UTF-8").trim().equals("1");
                        }
                        catch (Exception e) {}
                        break;
                    }
                }
                ++field;
            }
        }
    }

    
    /**
     * Every field ends with a newline, so a field that itself contains a newline would shift all
     * later fields when parseInfo reads it back. If encoding fails, the empty array is returned,
     * which parseInfo ignores.
     */
    public final byte[] toBytes() {
        final String text = ("" + this.title + "\n" + this.album + "\n" + this.artist + "\n" + this.songId + "\n" + this.filePath + "\n" + this.coverKey + "\n") + (this.online ? "1" : "0") + "\n";
        try {
            return text.getBytes("UTF-8");
        }
        catch (Exception e) {
            return new byte[0];
        }
    }

    
    /**
     * songId and coverKey are kept, so loadLyric and loadCover can rebuild these objects from
     * their cache files.
     */
    public final void release() {
        this.lyric = null;
        this.imageData = null;
        this.cover = null;
        System.gc();
    }
}
