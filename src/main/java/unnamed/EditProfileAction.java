package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Account menu "修改资料": opens the profile form filled from the account screen. Its listener reaches
 * the account screen through getScreen.
 */
final class EditProfileAction implements SyncCallback {
    private final AccountScreen screen;

    EditProfileAction(AccountScreen accountScreen) {
        screen = accountScreen;
    }

    public final void execute() {
        screen.editForm = new EditForm(new EditFormListener(this));
        screen.editForm.setProfile(screen.gender, screen.birthday, AccountScreen.toRegionIndex(screen.region),
                screen.nickname, screen.signature);
        Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(screen.editForm);
    }

    static AccountScreen getScreen(EditProfileAction action) {
        return action.screen;
    }
}
