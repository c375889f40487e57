package unnamed;

/**
 * Sends an "iam" request with the profile fields. The local store is written only after the server
 * answers "OK".
 */
final class UpdateProfileTask extends Thread {
    private final String   gender;
    private final String   birthday;
    private final String   introduction;
    private final String   nickname;
    private final String   signature;
    private final ProfileScreen owner;

    UpdateProfileTask(ProfileScreen owner, String gender, String birthday,
                      String introduction, String nickname, String signature) {
        this.owner        = owner;
        this.gender       = gender;
        this.birthday     = birthday;
        this.introduction = introduction;
        this.nickname     = nickname;
        this.signature    = signature;
    }

    public final void run() {
        try {
            Flags.busy = true;
            // The profile is refreshed once, before the first update.
            if (!AppConfig.profileLoaded) {
                AppConfig.profileView.refresh(false);
                AppConfig.profileLoaded = true;
            }
            XmlNode request = new XmlNode();
            request.setName("c");
            request.setAttr("k", "iam");
            XmlNode who = new XmlNode();
            who.setName("who");
            who.setAttr("gen", gender);
            who.setAttr("bir", birthday);
            // Free-text fields are wrapped in CDATA; gender and birthday are sent as-is.
            who.setAttr("dit", "<![CDATA[" + introduction + "]]>");
            who.setAttr("nm", "<![CDATA[" + nickname + "]]>");
            who.setAttr("sig", "<![CDATA[" + signature + "]]>");
            request.addChild(who);
            ServiceClient.useUserUrl();
            XmlNode response = ServiceClient.request(request);
            // An exception here or later, including a missing response or status node, ends in the
            // generic failure toast.
            if (response == null || response.child("srsh") == null
                    || !response.child("srsh").child("sc").getText().trim().toUpperCase().equals("OK")) {
                Toast.show(response.child("srsh").child("sc").getText().trim(), 50);
            } else {
                ProfileStore.of(ProfileScreen.getStore(owner)).nickname     = nickname;
                ProfileStore.of(ProfileScreen.getStore(owner)).gender       = gender;
                ProfileStore.of(ProfileScreen.getStore(owner)).birthday     = birthday;
                ProfileStore.of(ProfileScreen.getStore(owner)).signature    = signature;
                ProfileStore.of(ProfileScreen.getStore(owner)).introduction = introduction;
                // An empty birthday is stored but not applied.
                if (!ProfileStore.of(ProfileScreen.getStore(owner)).birthday.equals(""))
                    ProfileStore.of(ProfileScreen.getStore(owner)).applyBirthday(ProfileStore.of(ProfileScreen.getStore(owner)).birthday);
                ProfileStore.of(ProfileScreen.getStore(owner)).save();
                Toast.show("修改成功", 50);
            }
        } catch (Exception ex) {
            Toast.show("修改失败", 50);
        } finally {
            // busy is cleared on every path, including exceptions.
            Flags.busy = false;
        }
    }
}
