package unnamed;

final class LoadHomeThread extends Thread
{
  private final HomePage owner;

  LoadHomeThread(HomePage owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    Flags.busy = true;
    ServiceClient.clearCache();
    if ((HomePage.getPage(this.owner).category == null) || (HomePage.getPage(this.owner).category.equals("")))
      HomePage.getPage(this.owner).category = "homepage";
    if (HomePage.getPage(this.owner).category.equals("homepage"))
    {
      HomePage.getPage(this.owner).loadCategory("homepage", 0, 20);
      HomePage.getPage(this.owner).clearItems();
      HomePage.getPage(this.owner).refresh();
    }
    else
    {
      HomePage.getPage(this.owner).loadCategory(HomePage.getPage(this.owner).category, HomePage.getPage(this.owner).offset, HomePage.getPage(this.owner).count);
      HomePage.getPage(this.owner).refresh();
    }
    Flags.busy = false;
  }
}
