/*
 * Handles the phone-binding form's commands. Both BACK and OK return the display to the main
 * canvas in full-screen mode. OK then starts a PrebindThread with the entered number when it has
 * exactly 11 characters, and shows an alert otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class PhoneNumberListener implements CommandListener {
    private final BindPhoneAction action;

    PhoneNumberListener(BindPhoneAction bindPhoneAction) {
        this.action = bindPhoneAction;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.BACK)
        {
            Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(AppConfig.mainCanvas);
            AppConfig.mainCanvas.setFullScreenMode(true);
            return;
        }
        if (command.getCommandType() == Command.OK)
        {
            // The number is read before the display switches back, from the phoneForm held by the
            // screen of the BindPhoneAction.
            String number = BindPhoneAction.getScreen(action).phoneForm.numberField.getString();
            Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(AppConfig.mainCanvas);
            AppConfig.mainCanvas.setFullScreenMode(true);
            // Only the length is tested here, so eleven characters of any kind are passed on to
            // the thread.
            if (number.length() < 11 || number.length() > 11 || number == null)
            {
                AlertDialog.show("\u624b\u673a\u53f7\u7801\u586b\u5199\u9519\u8bef\uff0c\u8bf7\u586b\u5199\u753111\u4f4d\u6570\u5b57\u7ec4\u6210\u7684\u6b63\u786e\u624b\u673a\u53f7\u7801\u3002", "\u786e\u5b9a", "");
                return;
            } else
            {
                new PrebindThread(number).start();
                return;
            }
        }
    }
}
