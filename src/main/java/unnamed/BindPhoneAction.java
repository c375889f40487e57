package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Account menu "绑定手机": opens the phone form, prefilled with the saved number. Its listener reaches
 * the account screen through getScreen.
 */
final class BindPhoneAction implements SyncCallback {
    private final AccountScreen screen;

    BindPhoneAction(AccountScreen accountScreen) {
        screen = accountScreen;
    }

    public final void execute() {
        screen.phoneForm = new PhoneForm(new PhoneNumberListener(this));
        // The saved number may be the " " placeholder of an empty profile.
        if (AppConfig.phone != null) {
            screen.phoneForm.numberField.setString(AppConfig.phone.trim());
        }
        Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(screen.phoneForm);
    }

    static AccountScreen getScreen(BindPhoneAction action) {
        return action.screen;
    }
}
