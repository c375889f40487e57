package unnamed;

final class IndexedListTaskStarter
  implements SyncCallback
{
  private final int index;
  private final MenuBuilder target;

  IndexedListTaskStarter(MenuBuilder target, int index)
  {
    this.target = target;
    this.index = index;
  }

  public final void execute()
  {
    new SongFetchThread(this).start();
  }

  static MenuBuilder getTarget(IndexedListTaskStarter starter)
  {
    return starter.target;
  }

  static int getIndex(IndexedListTaskStarter starter)
  {
    return starter.index;
  }
}
