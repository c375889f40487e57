package unnamed;

/**
 * Lyrics menu item "还原": clears the lyric offset.
 */
final class ResetLyricOffsetAction implements SyncCallback {
    public final void execute() {
        AppConfig.playerScreen.lyricOffset = 0;
    }
}
