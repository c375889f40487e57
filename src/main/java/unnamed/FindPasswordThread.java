/*
 * Background thread that sends a password-reset request for the entered account and search mode,
 * then shows the service's reply as a toast.
 */
package unnamed;

final class FindPasswordThread extends Thread {
   public final void run() {
      BaseScreen.busy = true;
      XmlNode request;
      (request = new XmlNode()).setName("c");
      request.setAttr("k", "newpwdreset");
      request.setAttr("un", LoginScreen.findAccount);
      request.setAttr("f", LoginScreen.findMode);
      ServiceClient.useUserUrl();
      XmlNode response = ServiceClient.requestWithCache(request, false, null);
      if (response == null) { BaseScreen.busy = false; return; }
      // The status code is read from the "sc" value of the "srsh" child, and the description from
      // the response's "des" value; both default to an empty string.
      String status = response.child("srsh").getAttr("sc", "");
      String description = response.getAttr("des", "");
      System.out.println(description);
      // Any status containing "OK", ignoring case, shows the description; otherwise the raw status
      // is shown.
      if(status.toUpperCase().indexOf("OK") >= 0) {
         Toast.show(description, 50);
      } else {
         Toast.show(status, 50);
      }

      BaseScreen.busy = false;
   }
}
