/*
 * Menu action holding a builder and a user list index. execute starts an OnlineUserListThread,
 * which reads both back through the static getters.
 */
package unnamed;

final class OnlineUserListAction
  implements SyncCallback
{
  /**
   * Index into CacheManager.userLists of the list that receives the song.
   */
  private final int index;
  private final MenuBuilder builder;

  OnlineUserListAction(MenuBuilder builder, int index)
  {
    this.builder = builder;
    this.index = index;
  }

  public final void execute()
  {
    new OnlineUserListThread(this).start();
  }

  static MenuBuilder getBuilder(OnlineUserListAction action)
  {
    return action.builder;
  }

  static int getIndex(OnlineUserListAction action)
  {
    return action.index;
  }
}
