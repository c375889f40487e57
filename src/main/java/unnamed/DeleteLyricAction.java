package unnamed;

/**
 * Lyrics menu item "删除歌词": asks and deletes on a LyricDeleteThread, since the dialog blocks.
 */
final class DeleteLyricAction implements SyncCallback {
    public final void execute() {
        (new LyricDeleteThread()).start();
    }
}
