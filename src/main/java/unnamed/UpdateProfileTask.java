/*
 * Sends the edited profile fields to the server on its own thread and, on success, copies them
 * into the profile screen and saves it. It logs in first when needed and marks the app busy for
 * the whole run. Any thrown exception shows a failure toast, and the finally block clears busy on
 * every path.
 */
package unnamed;

final class UpdateProfileTask extends Thread {
    private final String   gender;
    private final String   birthday;
    private final String   region;
    private final String   nickname;
    private final String   signature;
    private final EditFormListener owner;

    UpdateProfileTask(EditFormListener owner, String gender, String birthday,
                      String region, String nickname, String signature) {
        this.owner        = owner;
        this.gender       = gender;
        this.birthday     = birthday;
        this.region       = region;
        this.nickname     = nickname;
        this.signature    = signature;
    }

    public final void run() {
        try {
            BaseScreen.busy = true;
            if (!AppConfig.loggedIn) {
                AppConfig.loginScreen.login(false);
                AppConfig.loggedIn = true;
            }
            XmlNode request = new XmlNode();
            request.setName("c");
            request.setAttr("k", "iam");
            XmlNode who = new XmlNode();
            who.setName("who");
            who.setAttr("gen", gender);
            who.setAttr("bir", birthday);
            // The free-text fields are wrapped in CDATA markers; gender and birthday are sent as
            // given.
            who.setAttr("dit", "<![CDATA[" + region + "]]>");
            who.setAttr("nm", "<![CDATA[" + nickname + "]]>");
            who.setAttr("sig", "<![CDATA[" + signature + "]]>");
            request.addChild(who);
            ServiceClient.useUserUrl();
            XmlNode response = ServiceClient.request(request);
            // Success needs an srsh element with an sc child whose trimmed text is OK in any case.
            if (response == null || response.child("srsh") == null
                    || !response.child("srsh").child("sc").text().trim().toUpperCase().equals("OK")) {
                Toast.show(response.child("srsh").child("sc").text().trim(), 50);
            } else {
                // The screen's fields are updated only after the server accepts them.
                EditProfileAction.getScreen(EditFormListener.getAction(owner)).nickname     = nickname;
                EditProfileAction.getScreen(EditFormListener.getAction(owner)).gender       = gender;
                EditProfileAction.getScreen(EditFormListener.getAction(owner)).birthday     = birthday;
                EditProfileAction.getScreen(EditFormListener.getAction(owner)).signature    = signature;
                EditProfileAction.getScreen(EditFormListener.getAction(owner)).region = region;
                // The zodiac is recomputed only for a non-empty birthday.
                if (!EditProfileAction.getScreen(EditFormListener.getAction(owner)).birthday.equals(""))
                    EditProfileAction.getScreen(EditFormListener.getAction(owner)).updateZodiac(EditProfileAction.getScreen(EditFormListener.getAction(owner)).birthday);
                EditProfileAction.getScreen(EditFormListener.getAction(owner)).saveInfo();
                Toast.show("修改成功", 50);
            }
        } catch (Exception ex) {
            // Covers exceptions from the login, the request, the response checks and the save
            // alike.
            Toast.show("修改失败", 50);
        } finally {
            BaseScreen.busy = false;
        }
    }
}
