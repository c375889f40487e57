package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The change-password form: the old password (oldPasswordField; its hash keys the request) and the new
 * password twice, all masked, with OK and BACK.
 */
final class PasswordForm extends Form
{
    /** Constraint 65536 is PASSWORD (ANY, masked). Registration allows up to 20 characters. */
    public TextField oldPasswordField = new TextField(null, null, 20, TextField.PASSWORD);
    /** The new password: 6 to 16 letters or digits, checked by PasswordCommandListener. */
    public TextField passwordField = new TextField(null, null, 16, TextField.PASSWORD);
    public TextField confirmField = new TextField(null, null, 16, TextField.PASSWORD);
    private Command okCommand;
    private Command backCommand;

    public PasswordForm(CommandListener listener) {
        super("\u4fee\u6539\u5bc6\u7801");
        this.append("\u539f\u5bc6\u7801:");
        this.append(this.oldPasswordField);
        this.append("\u65b0\u5bc6\u7801:");
        this.append(this.passwordField);
        this.append("\u786e\u8ba4\u65b0\u5bc6\u7801:");
        this.append(this.confirmField);
        this.okCommand = new Command(Strings.texts[41], Command.OK, 0);
        this.backCommand = new Command(Strings.texts[21], Command.BACK, 1);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(listener);
    }
}
