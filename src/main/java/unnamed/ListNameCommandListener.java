/*
 * Handles the commands of the text box for naming a new custom list: OK validates the typed name
 * and adds it as a list, while BACK just returns. Validation rejects forbidden characters, blank
 * input, the five built-in list names and names already in use, each with its own toast.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ListNameCommandListener
  implements CommandListener
{
  private final NewListAction owner;

  ListNameCommandListener(NewListAction owner)
  {
    this.owner = owner;
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (command.getCommandType() != Command.BACK)
    {
      // Commands other than BACK and OK return here and leave the text box on screen.
      if (command.getCommandType() != Command.OK)
        return;
      String name = NewListAction.getOwner(this.owner).nameBox.textBox.getString();
      if ((name.indexOf("/") >= 0) || (name.indexOf("/") >= 0) || (name.indexOf("\\") >= 0) || (name.indexOf("*") >= 0) || (name.indexOf("?") >= 0) || (name.indexOf(":") >= 0) || (name.indexOf("<") >= 0) || (name.indexOf(">") >= 0) || (name.indexOf("|") >= 0) || (name.indexOf("&") >= 0) || (name.indexOf("?") >= 0))
      {
        Toast.show("字符格式不正确,不能包括/\\*?:<>|&?", 50);
        return;
      }
      if (name.trim().equals(""))
        Toast.show("列表名不能为空", 50);
      else
        if ((name.equals("我的最爱")) || (name.equals("播放队列")) || (name.equals("我的音乐库")) || (name.equals("我的下载")) || (name.equals("我的铃声")))
        {
          Toast.show("不能使用默认列表名", 50);
        }
        else
        {
          boolean taken = false;
          // The trimmed name is compared with each stored custom-list name.
          for (int i = 0; i < CacheManager.userLists.length; i++)
          {
            if (!name.trim().equals(CacheManager.userLists[i].name))
              continue;
            taken = true;
            break;
          }
          if (taken)
            Toast.show("自定义列表已存在", 50);
          else {
            CacheManager.addUserList(name);
            MusicBrowser.rebuildPlaylists();
          }
        }
    }
    // Every BACK and every OK, including a rejected name, ends by switching back to the main
    // canvas in full-screen mode.
    Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(AppConfig.mainCanvas);
    AppConfig.mainCanvas.setFullScreenMode(true);
  }
}
