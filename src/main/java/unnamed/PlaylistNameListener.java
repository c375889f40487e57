package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Commands of the rename text box. OK checks the name as ListNameCommandListener does and
 * gives it to the selected user playlist (overview row 5 is userLists[0]); the list is marked
 * modified so the next upload sends the new name. Only a name with forbidden characters keeps the
 * text box open; BACK and any other OK return to the canvas.
 */
final class PlaylistNameListener implements CommandListener {
	private final RenameListAction owner;

	PlaylistNameListener(RenameListAction owner) {
		this.owner = owner;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() != Command.BACK) {
			if (command.getCommandType() != Command.OK)
				return;
			String name = RenameListAction.getOwner(this.owner).nameBox.textBox.getString();
			if ((name.indexOf("/") >= 0) || (name.indexOf("\\") >= 0) || (name.indexOf("*") >= 0) || (name.indexOf("?") >= 0) || (name.indexOf(":") >= 0) || (name.indexOf("<") >= 0) || (name.indexOf(">") >= 0) || (name.indexOf("|") >= 0) || (name.indexOf("&") >= 0)) {
				Toast.show("字符格式不正确,不能包括/\\*?:<>|&?", 50);
				return;
			}
			if (name.trim().equals("")) {
				Toast.show("列表名不能为空", 50);
			} else if ((name.equals("我的最爱")) || (name.equals("播放队列")) || (name.equals("我的音乐库")) || (name.equals("我的下载")) || (name.equals("我的铃声"))) {
				Toast.show("不能使用默认列表名", 50);
			} else {
				int index = MusicBrowser.playlists.selected - 5;
				boolean taken = false;
				for (int i = 0; i < CacheManager.userLists.length; i++) {
					if (i != index && name.trim().equals(CacheManager.userLists[i].name))
						taken = true;
				}
				if (taken) {
					Toast.show("自定义列表已存在", 50);
				} else {
					CacheManager.userLists[index].name = name;
					CacheManager.userLists[index].modified = true;
					CacheManager.saveLists();
					MusicBrowser.rebuildPlaylists();
				}
			}
		}
		Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(AppConfig.mainCanvas);
		AppConfig.mainCanvas.setFullScreenMode(true);
	}
}
