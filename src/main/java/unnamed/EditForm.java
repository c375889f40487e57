package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * The profile form: gender, birthday, province and city (from Strings.provinces and
 * Strings.cities), nickname and signature, with OK and BACK. Choosing a province refills the city
 * list. The values are read back in the forms the profile keeps: gender "0"/"1", birthday
 * "yyyy-m-d", region "province,city".
 */
final class EditForm extends Form implements ItemStateListener
{
    /** Index 0 is "0" (女), index 1 is "1" (男), as AccountScreen paints them. */
    public ChoiceGroup genderGroup = new ChoiceGroup("\u6027\u522b", ChoiceGroup.EXCLUSIVE,
            new String[] { "\u5973", "\u7537" }, null);
    public DateField birthdayField = new DateField("\u751f\u65e5", DateField.DATE);
    public ChoiceGroup provinceGroup = new ChoiceGroup("\u7701\u4efd", ChoiceGroup.POPUP, Strings.provinces, null);
    public ChoiceGroup cityGroup = new ChoiceGroup("\u57ce\u5e02", ChoiceGroup.POPUP, Strings.cities[0], null);
    public TextField nicknameField = new TextField("\u6635\u79f0", null, 30, TextField.ANY);
    public TextField signatureField = new TextField("\u6211\u7684\u7b7e\u540d", null, 100, TextField.ANY);
    /** The province whose cities cityGroup holds. */
    private int cityProvince = 0;
    private Command okCommand;
    private Command backCommand;

    public EditForm(CommandListener listener) {
        super("\u4fee\u6539\u8d44\u6599");
        this.append(this.genderGroup);
        this.append(this.birthdayField);
        this.append(this.provinceGroup);
        this.append(this.cityGroup);
        this.append(this.nicknameField);
        this.append(this.signatureField);
        this.okCommand = new Command(Strings.texts[41], Command.OK, 0);
        this.backCommand = new Command(Strings.texts[21], Command.BACK, 1);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(listener);
        this.setItemStateListener(this);
    }

    /** Fills the fields; a blank birthday leaves the date empty. */
    public final void setProfile(String gender, String birthday, RegionIndex region, String nickname, String signature) {
        this.genderGroup.setSelectedIndex(gender.equals("0") ? 0 : 1, true);
        if (birthday != null && birthday.trim().length() > 0) {
            this.birthdayField.setDate(new Date(AppConfig.parseDate(birthday)));
        }
        this.provinceGroup.setSelectedIndex(region.province, true);
        this.fillCities(region.province);
        this.cityGroup.setSelectedIndex(region.city, true);
        this.nicknameField.setString(nickname);
        this.signatureField.setString(signature);
    }

    private void fillCities(int province) {
        this.cityProvince = province;
        this.cityGroup.deleteAll();
        for (int i = 0; i < Strings.cities[province].length; i++) {
            this.cityGroup.append(Strings.cities[province][i], null);
        }
    }

    /**
     * After a pop-up pick a host may name the focused item rather than the province, so the
     * province is compared with the one the cities belong to.
     */
    public final void itemStateChanged(Item item) {
        if (this.provinceGroup.getSelectedIndex() != this.cityProvince) {
            this.fillCities(this.provinceGroup.getSelectedIndex());
        }
    }

    public final String getGender() {
        return this.genderGroup.getSelectedIndex() == 0 ? "0" : "1";
    }

    /** "yyyy-m-d", the form of the "1988-8-8" default; "" when no date is set. */
    public final String getBirthday() {
        Date date = this.birthdayField.getDate();
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return (new StringBuffer()).append(calendar.get(Calendar.YEAR)).append("-")
                .append(calendar.get(Calendar.MONTH) + 1).append("-")
                .append(calendar.get(Calendar.DAY_OF_MONTH)).toString();
    }

    /** "province,city", the form AccountScreen.toRegionIndex reads back. */
    public final String getRegion() {
        int province = this.provinceGroup.getSelectedIndex();
        int city = this.cityGroup.getSelectedIndex();
        return (new StringBuffer()).append(Strings.provinces[province]).append(",")
                .append(city < 0 ? "" : Strings.cities[province][city]).toString();
    }
}
