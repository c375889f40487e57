/*
 * Menu action that starts an OnlineQueueThread, which reads the builder back through getBuilder;
 * execute returns at once.
 */
package unnamed;

final class OnlineQueueAction
  implements SyncCallback
{
  private final MenuBuilder builder;

  OnlineQueueAction(MenuBuilder builder)
  {
    this.builder = builder;
  }

  public final void execute()
  {
    new OnlineQueueThread(this).start();
  }

  static MenuBuilder getBuilder(OnlineQueueAction action)
  {
    return action.builder;
  }
}
