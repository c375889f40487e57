/*
 * Raises BaseScreen.busy, empties the ServiceClient cache so that loadList fetches anew, reloads
 * the owning screen's list and rebuilds its panel, then lowers busy.
 */
package unnamed;

final class RefreshListThread extends Thread
{
  private final RefreshListAction owner;

  RefreshListThread(RefreshListAction owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    BaseScreen.busy = true;
    ServiceClient.clearCache();
    if ((RefreshListAction.getPage(this.owner).category == null) || (RefreshListAction.getPage(this.owner).category.equals("")))
      RefreshListAction.getPage(this.owner).category = "homepage";
    // The homepage always reloads from offset 0 with 20 items and is saved; any other category
    // keeps the screen's current offset and count.
    if (RefreshListAction.getPage(this.owner).category.equals("homepage"))
    {
      RefreshListAction.getPage(this.owner).loadList("homepage", 0, 20);
      RefreshListAction.getPage(this.owner).saveHomepage();
      RefreshListAction.getPage(this.owner).buildListPanel();
    }
    else
    {
      RefreshListAction.getPage(this.owner).loadList(RefreshListAction.getPage(this.owner).category, RefreshListAction.getPage(this.owner).offset, RefreshListAction.getPage(this.owner).count);
      RefreshListAction.getPage(this.owner).buildListPanel();
    }
    BaseScreen.busy = false;
  }
}
