package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Three labelled fields, each up to 300 characters, with constraint ANY, so any text is
 * accepted.
 */
final class SongInfoForm extends Form
{
    public TextField songNameField = new TextField(null, null, 300, TextField.ANY);
    public TextField artistField = new TextField(null, null, 300, TextField.ANY);
    public TextField albumField = new TextField(null, null, 300, TextField.ANY);
    private Command okCommand;
    private Command backCommand;

    public SongInfoForm(CommandListener listener) {
        super(null);
        this.append("\u6b4c\u66f2\u540d:");
        this.append(this.songNameField);
        this.append("\u6b4c\u624b:");
        this.append(this.artistField);
        this.append("\u4e13\u8f91:");
        this.append(this.albumField);
        // OK and BACK with priorities 0 and 1. Labels come from
        // Strings.texts.
        this.okCommand = new Command(Strings.texts[41], Command.OK, 0);
        this.backCommand = new Command(Strings.texts[21], Command.BACK, 1);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(listener);
    }
}
