package unnamed;

/**
 * Lyrics menu item "延后0.5秒": shows the lyrics 50 hundredths later, as the -1 key does, and
 * shows the offset hint for 40 frames. Only when lyrics are loaded.
 */
final class DelayLyricAction implements SyncCallback {
    private final LyricCanvas owner;

    DelayLyricAction(LyricCanvas owner) {
        this.owner = owner;
    }

    public final void execute() {
        if (AppConfig.playerScreen.currentSong != null && AppConfig.playerScreen.currentSong.lyric != null) {
            AppConfig.playerScreen.lyricOffset -= 50;
            owner.offsetHint = 40;
        }
    }
}
