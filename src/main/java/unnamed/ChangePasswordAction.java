package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Account menu "修改密码": opens the form with the old password and the new one twice. Its listener
 * reaches the account screen through getOwner.
 */
final class ChangePasswordAction implements SyncCallback {
    private final AccountScreen owner;

    ChangePasswordAction(AccountScreen accountScreen) {
        owner = accountScreen;
    }

    public final void execute() {
        owner.passwordForm = new PasswordForm(new PasswordCommandListener(this));
        Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(owner.passwordForm);
    }

    static AccountScreen getOwner(ChangePasswordAction action) {
        return action.owner;
    }
}
