/*
 * Handles the back and OK commands of the change-password form. Back just returns to the
 * full-screen main canvas, while OK reads the three fields, returns to the canvas and validates
 * the entry before starting the change.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class PasswordCommandListener implements CommandListener {
	private final ChangePasswordAction action;

	PasswordCommandListener(ChangePasswordAction changePasswordAction) {
		action = changePasswordAction;
	}

	@Override // javax.microedition.lcdui.CommandListener
	public final void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == Command.BACK) {
			Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(AppConfig.mainCanvas);
			AppConfig.mainCanvas.setFullScreenMode(true);
		} else if (command.getCommandType() == Command.OK) {
			// All three fields are read through the action's owner before the display switches
			// back.
			String oldPassword = ChangePasswordAction.getOwner(action).passwordForm.oldPasswordField.getString();
			String password = ChangePasswordAction.getOwner(action).passwordForm.passwordField.getString();
			String confirmation = ChangePasswordAction.getOwner(action).passwordForm.confirmField.getString();
			// The canvas is restored before any check, so every outcome leaves the form closed and
			// a rejected entry must be typed again.
			Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(AppConfig.mainCanvas);
			AppConfig.mainCanvas.setFullScreenMode(true);
			// Checks run in order and stop at the first failure: the two entries must match, then
			// meet the length, then the character pattern.
			if (!password.equals(confirmation)) {
				Toast.show("两次输入的密码不一致", 50);
			} else if (password.length() < 6) {
				Toast.show("密码不能少于6位", 50);
			} else if (!new RegexMatcher("[a-zA-Z0-9]{6,16}", (byte) 0).matches(password)) {
				Toast.show("密码只能为英文和数字", 50);
			} else {
				// The password change runs on its own thread.
				new ChangePasswordTask(oldPassword, password).start();
			}
		}
	}
}
