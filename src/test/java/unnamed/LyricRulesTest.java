/*
 * Checks LyricsParser on LRC text. Each time tag becomes a sorted time in microseconds, one entry
 * per tag, and the parsed LrcLyrics maps a time to a line index and a per-mille progress. A parse
 * that fails gives null.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The LRC rules the lyric jobs rest on: parsing, the line and its progress at a time, and a failed parse. */
public class LyricRulesTest {
    static LrcLyrics parse(String text) throws Exception {
        // Each parse turns the font flag on first, because
        // aParseErrorGivesNoLyricInsteadOfAnException turns it off to make parsing fail.
        GfxUtil.customFontEnabled = true;
        return LyricsParser.parse(text.getBytes("UTF-8"));
    }

    @Test
    public void parsesTagsRepeatsAndMetadataIntoSortedLines() throws Exception {
        LrcLyrics l = parse("\uFEFF[ti:雨巷]\n[ar:白桦]\n[00:18.00]青石板\n[00:05.50][00:30.25]撑着伞\nno time here\n[01:02]转角\n");
        // [00:05.50] gives 5.5 s = 5500000 µs and [01:02] gives 62 s = 62000000 µs. The line with
        // two tags appears twice, and the untagged line and the ti and ar tags are dropped.
        assertArrayEquals(new long[] { 5500000L, 18000000L, 30250000L, 62000000L }, l.times);
        assertArrayEquals(new String[] { "撑着伞", "青石板", "撑着伞", "转角" }, l.lines);
        assertNull(parse("[ti:only a title]\nplain words\n"));
    }

    @Test
    public void lineAndProgressAtATime() throws Exception {
        LrcLyrics l = parse("[00:10.00]a\n[00:20.00]b\n[00:30.00]c\n");
        assertEquals(0, l.lineIndexAt(0));
        assertEquals(0, l.lineIndexAt(19999999L));
        assertEquals(1, l.lineIndexAt(20000000L));
        assertEquals(2, l.lineIndexAt(99000000L));
        assertEquals(0, l.progressAt(5000000L, 0));
        assertEquals(250, l.progressAt(22500000L, 1));
        assertEquals(1000, l.progressAt(29999999L + 10000000L, 1));
        assertEquals(1000, l.progressAt(31000000L, 2));
    }

    @Test
    public void aParseErrorGivesNoLyricInsteadOfAnException() throws Exception {
        GfxUtil.customFontEnabled = false;
        assertNull(LyricsParser.parse("[00:01.00]a line measured with a font the phone lacks\n".getBytes("UTF-8")));
    }
}
