package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Account menu "修改密码": opens the form with the old password and the new one twice. Its listener
 * reaches the account screen through getOwner.
 */
final class PasswordDialog implements SyncCallback {
    private final AccountScreen owner;

    PasswordDialog(AccountScreen accountScreen) {
        owner = accountScreen;
    }

    public final void execute() {
        owner.inputForm = new InputForm(new PasswordCommandListener(this));
        Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(owner.inputForm);
    }

    static AccountScreen getOwner(PasswordDialog dialog) {
        return dialog.owner;
    }
}
