package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextBox;

/**
 * Full-screen text entry: a TextBox with OK and BACK commands. Callers set the text, the maximum
 * size and the constraints on textBox, then show it with Display.setCurrent; the listener tells the
 * two commands apart by getCommandType() (4 OK, 2 BACK) and returns to the canvas itself.
 */
public final class InputBox
{
    public TextBox textBox;
    private Command okCommand;
    private Command backCommand;

    public InputBox(CommandListener listener) {
        // Constraint 0 is ANY; callers change it per field.
        this.textBox = new TextBox((String)null, "", 100, 0);
        // Command types 4 and 2 are OK and BACK, with priorities 0 and 1, as in SongInfoForm.
        this.okCommand = new Command(Strings.texts[41], 4, 0);
        this.backCommand = new Command(Strings.texts[21], 2, 1);
        this.textBox.addCommand(this.okCommand);
        this.textBox.addCommand(this.backCommand);
        this.textBox.setCommandListener(listener);
    }
}
