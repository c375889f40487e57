package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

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
        // Callers change the constraint per field.
        this.textBox = new TextBox(null, "", 100, TextField.ANY);
        // OK and BACK with priorities 0 and 1, as in SongInfoForm.
        this.okCommand = new Command(Strings.texts[41], Command.OK, 0);
        this.backCommand = new Command(Strings.texts[21], Command.BACK, 1);
        this.textBox.addCommand(this.okCommand);
        this.textBox.addCommand(this.backCommand);
        this.textBox.setCommandListener(listener);
    }
}
