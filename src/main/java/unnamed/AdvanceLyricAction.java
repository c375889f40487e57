package unnamed;

/**
 * Lyrics menu item "提前0.5秒": shows the lyrics 50 hundredths earlier, as the -2 key does, and
 * shows the offset hint for 40 frames. Only when lyrics are loaded.
 */
final class AdvanceLyricAction implements SyncCallback {
    private final LyricCanvas owner;

    AdvanceLyricAction(LyricCanvas owner) {
        this.owner = owner;
    }

    public final void execute() {
        if (AppConfig.playerScreen.currentSong != null && AppConfig.playerScreen.currentSong.lyric != null) {
            AppConfig.playerScreen.lyricOffset += 50;
            owner.offsetHint = 40;
        }
    }
}
