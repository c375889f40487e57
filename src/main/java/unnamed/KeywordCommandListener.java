/*
 * Handles the commands of the text box where the user types a search term, returning to the
 * full-screen main canvas in every handled case. On OK it rejects terms containing path or
 * wildcard characters and stores any other term in the host's keyword. A non-empty term then
 * starts a SearchThread on a separate thread, so the UI thread is not blocked by the search.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class KeywordCommandListener implements CommandListener {
   private final SearchScreen host;

   KeywordCommandListener(SearchScreen host) {
      this.host = host;
   }

   public final void commandAction(Command command, Displayable displayable) {
      // On Command.BACK the typed text is discarded and keyword keeps its
      // previous value.
      if(command.getCommandType() == Command.BACK) {
         Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(AppConfig.mainCanvas);
         AppConfig.mainCanvas.setFullScreenMode(true);
      } else if(command.getCommandType() == Command.OK) {
         String text;
         // Any of the listed separator or wildcard characters rejects the whole term; the toast
         // lists them and the method returns before keyword is touched.
         if((text = this.host.inputBox.textBox.getString()).indexOf("/") >= 0 || text.indexOf("/") >= 0 || text.indexOf("\\") >= 0 || text.indexOf("*") >= 0 || text.indexOf("?") >= 0 || text.indexOf(":") >= 0 || text.indexOf("<") >= 0 || text.indexOf(">") >= 0 || text.indexOf("|") >= 0 || text.indexOf("&") >= 0 || text.indexOf("?") >= 0) {
            Toast.show("字符格式不正确,不能包括/\\*?:<>|&?", 50);
            Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(AppConfig.mainCanvas);
            AppConfig.mainCanvas.setFullScreenMode(true);
            return;
         }

         // Stored before the display switch so the search thread started below reads the new term.
         this.host.keyword = text;
         Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(AppConfig.mainCanvas);
         AppConfig.mainCanvas.setFullScreenMode(true);
         // An empty term is still stored, but no search is started for it.
         if(this.host.keyword.length() > 0) {
            (new SearchThread(this)).start();
         }
      }

   }

   /**
    * Lets SearchThread reach the host screen through the listener it was given.
    */
   static SearchScreen getHost(KeywordCommandListener listener) {
      return listener.host;
   }
}
