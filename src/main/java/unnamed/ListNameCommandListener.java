package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ListNameCommandListener
  implements CommandListener
{
  private final ShowScreenListener owner;

  ListNameCommandListener(ShowScreenListener owner)
  {
    this.owner = owner;
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (command.getCommandType() != 2)
    {
      if (command.getCommandType() != 4)
        return;
      String str = ShowScreenListener.get(this.owner).player.textBox.getString();
      if ((str.indexOf("/") >= 0) || (str.indexOf("/") >= 0) || (str.indexOf("\\") >= 0) || (str.indexOf("*") >= 0) || (str.indexOf("?") >= 0) || (str.indexOf(":") >= 0) || (str.indexOf("<") >= 0) || (str.indexOf(">") >= 0) || (str.indexOf("|") >= 0) || (str.indexOf("&") >= 0) || (str.indexOf("?") >= 0))
      {
        Toast.show("字符格式不正确,不能包括/\\*?:<>|&?", 50);
        return;
      }
      if (str.trim().equals(""))
        Toast.show("列表名不能为空", 50);
      else
        if ((str.equals("我的最爱")) || (str.equals("播放队列")) || (str.equals("我的音乐库")) || (str.equals("我的下载")) || (str.equals("我的铃声")))
        {
          Toast.show("不能使用默认列表名", 50);
        }
        else
        {
          boolean bool = false;
          for (int i = 0; i < CacheManager.userLists.length; i++)
          {
            if (!str.trim().equals(CacheManager.userLists[i].name))
              continue;
            bool = true;
            break;
          }
          if (bool)
            Toast.show("自定义列表已存在", 50);
          else {
            CacheManager.addUserList(str);
            MusicBrowser.rebuildPlaylists();
          }
        }
    }
    Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(AppConfig.mainCanvas);
    ((Canvas) AppConfig.mainCanvas).setFullScreenMode(true);
  }
}
