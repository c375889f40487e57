/*
 * Handles the text box for password and registration form fields. On OK it stores the text in the
 * field chosen by the page and focus index, validates the registration password and
 * nickname, and records failures as hint text plus a touched flag. It then returns to the
 * full-screen canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class FieldInputCallback implements CommandListener {
   private final LoginScreen loginScreen;

   FieldInputCallback(LoginScreen loginScreen) {
      this.loginScreen = loginScreen;
   }

   public final void commandAction(Command command, Displayable displayable) {
      // BACK returns without storing; OK stores; any other type leaves the text
      // box on screen.
      if(command.getCommandType() == Command.BACK) {
         Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(AppConfig.mainCanvas);
         AppConfig.mainCanvas.setFullScreenMode(true);
      } else if(command.getCommandType() == Command.OK) {
         String text = this.loginScreen.inputBox.textBox.getString();
         switch(this.loginScreen.page) {
         case 0:
            // Passwords are stored exactly as typed, without trimming, unlike the nickname.
            LoginScreen.password = text;
         case 2:
         case 3:
         case 4:
         default:
            break;
         case 1:
            switch(this.loginScreen.focusIndex) {
            case 0:
            case 3:
            case 4:
            default:
               break;
            case 1:
               LoginScreen.registerPassword = text;
               this.loginScreen.passwordHint = "";
               this.loginScreen.passwordTouched = false;
               // Empty gives a prompt, fewer than 6 characters a length error, and otherwise the
               // first character that is not an ASCII letter or digit gives a format error;
               // "abc12!" fails at '!'.
               if(LoginScreen.registerPassword.length() == 0) {
                  this.loginScreen.passwordHint = "请输入6-20位的字母或数字组合";
                  this.loginScreen.passwordTouched = true;
               } else if(LoginScreen.registerPassword.length() >= 6) {
                  for(int i = 0; i < LoginScreen.registerPassword.length(); ++i) {
                     if("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(LoginScreen.registerPassword.charAt(i)) < 0) {
                        this.loginScreen.passwordHint = "密码必须是6-20位字母或数字";
                        this.loginScreen.passwordTouched = true;
                        break;
                     }
                  }

                  if(LoginScreen.registerPassword.length() > 0) {
                     // A non-empty password clears the confirmation's touched flag, so its state
                     // is checked again.
                     this.loginScreen.confirmTouched = false;
                  }
               } else {
                  this.loginScreen.passwordHint = "密码不能少于6位";
                  this.loginScreen.passwordTouched = true;
               }
               break;
            case 2:
               // Storing this value also clears the confirmation's touched flag.
               LoginScreen.confirmPassword = text;
               this.loginScreen.confirmTouched = false;
               break;
            case 5:
               LoginScreen.nickname = text.trim();
               this.loginScreen.nicknameHint = "";
               this.loginScreen.nicknameTouched = false;
               // Length is counted in chars after trimming, so a single character or a blank entry
               // fails.
               if(LoginScreen.nickname.length() < 2) {
                  this.loginScreen.nicknameHint = "昵称长度不能少于2个字符";
                  this.loginScreen.nicknameTouched = true;
               } else {
                  try {
                     // The limit is 30 UTF-8 bytes: 10 Chinese characters at 3 bytes each pass, 11
                     // (33 bytes) fail, and up to 30 ASCII letters pass.
                     if(LoginScreen.nickname.getBytes("UTF-8").length > 30) {
                        this.loginScreen.nicknameHint = "昵称最长不超过10个汉字";
                        this.loginScreen.nicknameTouched = true;
                     }
                  } catch (Exception e) {
                     System.out.println((new StringBuffer()).append("Nickname_R_byte").append(e).toString());
                     // If UTF-8 encoding throws, the nickname is cut to its first 10 characters
                     // instead of being flagged.
                     if(LoginScreen.nickname.length() > 10) {
                        LoginScreen.nickname = LoginScreen.nickname.substring(0, 10);
                     } else if(LoginScreen.nickname.length() < 2) {
                        this.loginScreen.nicknameHint = "昵称长度不能少于2个字符";
                        this.loginScreen.nicknameTouched = true;
                     }
                  }
               }
            }
         }

         // The display switch is inside the OK branch, so it runs after any of the modes above.
         Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(AppConfig.mainCanvas);
         AppConfig.mainCanvas.setFullScreenMode(true);
      }

   }
}
