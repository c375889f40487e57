package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The phone-binding form: one 11-digit number field with OK and BACK.
 */
final class PhoneForm extends Form
{
    /** Constraint 3 is PHONENUMBER. */
    public TextField numberField = new TextField(null, null, 11, TextField.PHONENUMBER);
    private Command okCommand;
    private Command backCommand;

    public PhoneForm(CommandListener listener) {
        super("\u7ed1\u5b9a\u624b\u673a");
        this.append("\u624b\u673a\u53f7\u7801:");
        this.append(this.numberField);
        // OK and BACK with priorities 0 and 1, as in SongInfoForm.
        this.okCommand = new Command(Strings.texts[41], Command.OK, 0);
        this.backCommand = new Command(Strings.texts[21], Command.BACK, 1);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(listener);
    }
}
