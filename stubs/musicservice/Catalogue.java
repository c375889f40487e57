/*
 * STAND-IN for the music service: not the real service. Part of the small working replacement in
 * stubs/musicservice (see MusicService). This class holds the catalogue read from the plain data
 * file catalogue.txt, makes each song's audio file at start (valid silent MP3 frames, 2,510 bytes a
 * second, as long as the data says) and draws cover pictures as PNG.
 */
package musicservice;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class Catalogue {
    static final class Folder {
        String id, name, desc;
        final List<String> entries = new ArrayList<String>();
    }

    static final class Song {
        String id, title, artist, album, length;
        int plays;
        boolean rol, ring;
        final StringBuilder lrc = new StringBuilder();
        byte[] audio;

        int seconds() {
            int colon = length.indexOf(':');
            return colon < 0 ? Integer.parseInt(length) : Integer.parseInt(length.substring(0, colon)) * 60
                    + Integer.parseInt(length.substring(colon + 1));
        }

        /** the lyric text without its time tags */
        String words() {
            return lrc.toString().replaceAll("\\[[^\\]]*\\]", " ");
        }
    }

    final Map<String, Folder> folders = new LinkedHashMap<String, Folder>();
    final Map<String, Song> songs = new LinkedHashMap<String, Song>();
    final List<String[]> hotWords = new ArrayList<String[]>();
    final Map<String, String> prices = new LinkedHashMap<String, String>();
    final StringBuilder terms = new StringBuilder();
    String smsNumber = "";
    /** {forced, notice, address}, or null when the data announces no update */
    String[] update;

    /** Reads catalogue.txt from the class path (pom.xml copies it from stubs/musicservice). */
    static Catalogue load() throws IOException {
        InputStream in = Catalogue.class.getResourceAsStream("catalogue.txt");
        if (in == null) {
            throw new IOException("musicservice/catalogue.txt is not on the class path");
        }
        byte[] data = in.readAllBytes();
        in.close();
        Catalogue c = new Catalogue();
        for (String line : new String(data, StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }
            c.read(line.split("\\|", -1));
        }
        for (Song s : c.songs.values()) {
            s.audio = mp3(s.seconds());
        }
        return c;
    }

    private void read(String[] f) {
        String kind = f[0];
        if (kind.equals("folder")) {
            Folder d = new Folder();
            d.id = f[1];
            d.name = f[2];
            d.desc = f[3];
            for (String e : f[4].split(",")) {
                if (e.trim().length() > 0) {
                    d.entries.add(e.trim());
                }
            }
            folders.put(d.id, d);
        } else if (kind.equals("song")) {
            Song s = new Song();
            s.id = f[1];
            s.title = f[2];
            s.artist = f[3];
            s.album = f[4];
            s.length = f[5];
            s.plays = Integer.parseInt(f[6].trim());
            s.rol = f[7].contains("rol");
            s.ring = f[7].contains("ring");
            songs.put(s.id, s);
        } else if (kind.equals("lrc")) {
            songs.get(f[1]).lrc.append(f[2]).append('\n');
        } else if (kind.equals("hot")) {
            hotWords.add(new String[] { f[1], f[2] });
        } else if (kind.equals("price")) {
            prices.put(f[1], f[2]);
        } else if (kind.equals("sms")) {
            smsNumber = f[1];
        } else if (kind.equals("terms")) {
            terms.append(f[1]).append('\n');
        } else if (kind.equals("update")) {
            update = new String[] { f[1], f[2], f[3] };
        }
    }

    Song song(String id) {
        return id == null ? null : songs.get(id.trim());
    }

    static String norm(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Songs for a lyric search: the title matches the name (either holds the other) and the
     * artist matches the singer when one is given; without a name, songs whose title and artist
     * appear in the file name.
     */
    List<Song> lyricMatches(String name, String singer, String fileName) {
        List<Song> found = new ArrayList<Song>();
        String n = norm(name), a = norm(singer), file = norm(fileName);
        for (Song s : songs.values()) {
            String t = norm(s.title), art = norm(s.artist);
            boolean byName = n.length() > 0 && (t.contains(n) || n.contains(t))
                    && (a.length() == 0 || art.contains(a) || a.contains(art));
            boolean byFile = n.length() == 0 && file.length() > 0 && file.contains(t)
                    && (a.length() == 0 || art.contains(a));
            if (byName || byFile) {
                found.add(s);
            }
        }
        return found;
    }

    /**
     * A file of MPEG-2 Layer III frames (24 kHz, mono, no CRC, 24 ms each) with zero (silent)
     * payload, at the 2,510 bytes a second the program reckons a streamed song's length with: 16 and
     * 24 kbps frames (48 and 72 bytes) mixed so that the bytes keep up with that rate, and frames
     * enough (rounded up) that the file reaches the length.
     */
    static byte[] mp3(int seconds) {
        int frames = (seconds * 24000 + 575) / 576;
        ByteArrayOutputStream out = new ByteArrayOutputStream(seconds * 2510);
        for (int i = 0; i < frames; i++) {
            boolean big = out.size() + 48 < (long) (i + 1) * 576 * 2510 / 24000;
            byte[] frame = new byte[big ? 72 : 48];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xF3;
            frame[2] = (byte) (big ? 0x34 : 0x24);
            frame[3] = (byte) 0xC0;
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /** A w x h PNG: a colour field chosen by the key, with a lighter disc like a record. */
    static byte[] png(String key, int w, int h) throws IOException {
        w = Math.max(8, Math.min(w, 320));
        h = Math.max(8, Math.min(h, 320));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color base = Color.getHSBColor((key.hashCode() & 0xFFFF) / 65535f, 0.55f, 0.75f);
        g.setColor(base);
        g.fillRect(0, 0, w, h);
        g.setColor(base.brighter());
        int d = Math.min(w, h) * 3 / 4;
        g.fillOval((w - d) / 2, (h - d) / 2, d, d);
        g.setColor(base.darker());
        g.fillOval(w / 2 - d / 8, h / 2 - d / 8, d / 4, d / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
