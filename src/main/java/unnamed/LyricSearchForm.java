/*
 * Builds the lyric search form: two text fields of up to 300 characters each, for song name and
 * singer, with an OK and a BACK command whose presses go to the listener passed in.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The lyric search form: song name and singer, with OK and BACK commands as in SongInfoForm.
 */
final class LyricSearchForm extends Form
{
    public TextField songNameField = new TextField(null, null, 300, TextField.ANY);
    public TextField artistField = new TextField(null, null, 300, TextField.ANY);
    private Command okCommand;
    private Command backCommand;

    public LyricSearchForm(CommandListener listener) {
        // No title is given, so the form shows only the labelled fields.
        super(null);
        this.append("歌曲名:");
        this.append(this.songNameField);
        this.append("歌手:");
        this.append(this.artistField);
        // The labels come from Strings.texts entries 41 and 21, and OK's priority 0 ranks it above
        // BACK's 1 where the device orders commands.
        this.okCommand = new Command(Strings.texts[41], Command.OK, 0);
        this.backCommand = new Command(Strings.texts[21], Command.BACK, 1);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(listener);
    }
}
