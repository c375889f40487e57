/*
 * Handles the text box used for the account, registration email, phone, contact email and
 * find-account fields. It stores the trimmed text in the field chosen by the page and focus
 * index, then returns to the full-screen canvas. Registration email, phone and contact email are
 * validated at once. Failures are reported by setting hint text and a touched flag on the login
 * screen rather than by rejecting the value, so the stored value always holds what was typed.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class AccountInputCallback implements CommandListener {
   private final LoginScreen loginScreen;

   AccountInputCallback(LoginScreen loginScreen) {
      this.loginScreen = loginScreen;
   }

   public final void commandAction(Command command, Displayable displayable) {
      // Type 2 (BACK) skips all storing and falls through to the display switch; any type other
      // than 2 or 4 (OK) returns without leaving the text box.
      if(command.getCommandType() != Command.BACK) {
         if(command.getCommandType() != Command.OK) {
            return;
         }

         String text = this.loginScreen.inputBox.textBox.getString();
         // Page 0 is login, 1 registration, 2 the phone and email form and 4 account
         // recovery; page 3 stores nothing.
         switch(this.loginScreen.page) {
         case 0:
            // Falls through into the empty default branch, so only the account is stored.
            LoginScreen.account = text.trim();
         case 3:
         default:
            break;
         case 1:
            switch(this.loginScreen.focusIndex) {
            case 0:
               LoginScreen.registerEmail = text.trim();
               // Hints are cleared first, so a valid entry removes an earlier error.
               this.loginScreen.emailHint = "";
               this.loginScreen.emailExample = "";
               this.loginScreen.emailTouched = false;
               // Checks run in order and only the first failure is reported: empty gives a prompt
               // with an example, then fewer than 4 or more than 40 characters, then the
               // isValidEmail format check.
               if(LoginScreen.registerEmail.length() == 0) {
                  this.loginScreen.emailHint = "请输入您的常用邮箱";
                  this.loginScreen.emailExample = "如:someone@mail.example";
                  this.loginScreen.emailTouched = true;
               } else if(LoginScreen.registerEmail.length() < 4) {
                  this.loginScreen.emailTouched = true;
                  this.loginScreen.emailHint = "帐号不能小于4位";
               } else if(LoginScreen.registerEmail.length() > 40) {
                  this.loginScreen.emailHint = "帐号不能大于40位";
                  this.loginScreen.emailTouched = true;
               } else if(!LoginScreen.isValidEmail(LoginScreen.registerEmail)) {
                  this.loginScreen.emailHint = "邮箱格式不正确";
                  this.loginScreen.emailTouched = true;
               }
            default:
               break;
            }
            break;
         case 2:
            switch(this.loginScreen.focusIndex) {
            case 0:
               LoginScreen.phone = text.trim();
               this.loginScreen.phoneHint = "";
               this.loginScreen.phoneTouched = false;
               // An empty phone number is allowed and clears the error.
               if(LoginScreen.phone.length() > 0) {
                  // Under 11 characters fails at once; otherwise the first character outside
                  // '0'-'9' fails, e.g. "1380013800a" is rejected at its last character.
                  if(LoginScreen.phone.length() < 11) {
                     this.loginScreen.phoneHint = "手机号码不正确";
                     this.loginScreen.phoneTouched = true;
                  } else {
                     for(int i = 0; i < LoginScreen.phone.length(); ++i) {
                        if("0123456789".indexOf(LoginScreen.phone.charAt(i)) < 0) {
                           this.loginScreen.phoneHint = "手机号码不正确";
                           this.loginScreen.phoneTouched = true;
                           break;
                        }
                     }
                  }
               } else {
                  this.loginScreen.phoneHint = "";
                  this.loginScreen.phoneTouched = false;
               }
               break;
            case 1:
               LoginScreen.contactEmail = text.trim();
               this.loginScreen.contactEmailHint = "";
               this.loginScreen.contactEmailTouched = false;
               if(LoginScreen.contactEmail.length() > 0) {
                  RegexMatcher emailPattern = new RegexMatcher("^[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z0-9]{2,})$", (byte)0);
                  // Rejects any address holding one of the listed punctuation characters anywhere.
                  RegexMatcher forbiddenPattern = new RegexMatcher("^.*[\\!\\#\\$\\%\\*\\/\\?\\|\\^\\{\\}\\`\\~\\&\\'\\=]+.*$", (byte)0);
                  // Either failure sets the same message; an empty contact email clears the error
                  // instead.
                  if(!emailPattern.matches(LoginScreen.contactEmail) || forbiddenPattern.matches(LoginScreen.contactEmail)) {
                     this.loginScreen.contactEmailHint = "邮箱不正确";
                     this.loginScreen.contactEmailTouched = true;
                  }
               } else {
                  this.loginScreen.contactEmailHint = "";
                  this.loginScreen.contactEmailTouched = false;
               }
            default:
               break;
            }
            break;
         case 4:
            LoginScreen.findAccount = text.trim();
         }
      }

      // Reached after BACK or after OK in any mode.
      Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(AppConfig.mainCanvas);
      AppConfig.mainCanvas.setFullScreenMode(true);
   }
}
