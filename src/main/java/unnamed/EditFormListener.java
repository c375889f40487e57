package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Handles the two commands of the profile form. OK reads the form, returns to the canvas and sends
 * the profile on an UpdateProfileTask, which reaches the account screen through getAction.
 */
final class EditFormListener implements CommandListener {
    private final EditProfileAction action;

    EditFormListener(EditProfileAction editProfileAction) {
        action = editProfileAction;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Type 2 is BACK and 4 is OK; other types are ignored.
        if (command.getCommandType() == Command.BACK) {
            Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(AppConfig.mainCanvas);
            AppConfig.mainCanvas.setFullScreenMode(true);
        } else if (command.getCommandType() == Command.OK) {
            EditForm form = EditProfileAction.getScreen(action).editForm;
            String gender = form.getGender();
            String birthday = form.getBirthday();
            String region = form.getRegion();
            String nickname = form.nicknameField.getString().trim();
            String signature = form.signatureField.getString();
            Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(AppConfig.mainCanvas);
            AppConfig.mainCanvas.setFullScreenMode(true);
            new UpdateProfileTask(this, gender, birthday, region, nickname, signature).start();
        }
    }

    static EditProfileAction getAction(EditFormListener listener) {
        return listener.action;
    }
}
