package unnamed;

final class ListTaskStarter
  implements SyncCallback
{
  private final MenuBuilder target;

  ListTaskStarter(MenuBuilder target)
  {
    this.target = target;
  }

  public final void execute()
  {
    new ListTaskThread(this).start();
  }

  static MenuBuilder getTarget(ListTaskStarter starter)
  {
    return starter.target;
  }
}
