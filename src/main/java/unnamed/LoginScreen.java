/*
 * Draws and drives the account pages (login, registration, contact binding, a start page and
 * password recovery), chosen by page and, within a page, by focusIndex. Key releases and taps all
 * go through handleKeyReleased, which moves focus, opens an InputBox with AccountInputCallback or
 * FieldInputCallback as its listener, or starts LoginThread, RegisterThread, SubmitInfoThread or
 * FindPasswordThread for the network work. login and register each run a two-request exchange
 * through ServiceClient and write the resulting identity into AppConfig before saving it. The form
 * values are static, so they outlive any one instance and are read again by render on every paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * 帐号系统页面 - 包含登录、注册、绑定手机等功能
 */
public final class LoginScreen extends BaseScreen {
    
    // 当前显示的页面: 0=登录, 1=注册, 2=绑定, 3=启动界面, 4=找回密码
    public int page = 1;
    /**
     * The meaning of each value depends on the page: on registration 0 is the e-mail, 1 the
     * password and 5 the nickname, and the arrow keys skip 2 to 4; on login and binding only 0 and
     * 1 are reached by the arrows.
     */
    public int focusIndex = 0;
    /**
     * Used only by the start page: 0 highlights the register button and 1 the login button; the
     * left and right keys toggle between them.
     */
    private int selectedButton = 0;
    /**
     * The page restored when the password-recovery page confirms or cancels.
     */
    public int returnPage = 0;
    
    // 用户输入数据 - 登录
    public static String account = "";
    /**
     * Drawn only as one asterisk per character; after a successful login it is cleared unless
     * remember-password or auto-login is on.
     */
    public static String password = "";
    
    // 用户输入数据 - 注册
    public static String registerEmail = "";        // 注册邮箱
    public static String registerPassword = "";     // 注册密码
    public static String nickname = "";            // 昵称
    public static String findAccount = "";          // 找回密码账号
    public static String confirmPassword = "";        // 注册页焦点 2 的输入
    public static String phone = "";                // 手机号
    public static String contactEmail = "";         // 联系邮箱
    
    /**
     * In mode m the recovery account must match the e-mail pattern; in mode s it only has to be
     * non-empty.
     */
    public static String findMode = "s";          // 找回密码方式
    public InputBox inputBox = null;               // 输入框
    private PopupMenu popupMenu = new PopupMenu(); // 弹出菜单
    
    // 提示文本
    public String emailHint = "请输入您的常用邮箱";
    /**
     * These hints are drawn under the registration fields; the marker icon beside a field is drawn
     * only when its hint is empty and its touched flag is false.
     */
    public String emailExample = "如:example@mail.example";
    public String nicknameHint = "请输入您的昵称";
    public String passwordHint = "请输入6-20位的字母或数字组合";
    
    // 提示文本 - 绑定页
    public String phoneHint = "";
    /**
     * Both hints start empty and are drawn under the binding page's two fields.
     */
    public String contactEmailHint = "";
    
    // 状态标记
    public boolean emailTouched = true;
    /**
     * While any of emailTouched, passwordTouched, confirmTouched or nicknameTouched is true, the
     * registration submit key returns without a message; the binding page also checks phoneTouched
     * and contactEmailTouched.
     */
    public boolean passwordTouched = true;
    public boolean confirmTouched = true;
    public boolean phoneTouched = false;
    public boolean contactEmailTouched = false;
    public boolean nicknameTouched = true;

    // 构建弹出菜单
    private void buildMenu() {
        // A fresh menu is built each time the options key is pressed, so the items always follow
        // the current page and parent.
        popupMenu = new PopupMenu();
        
        // Back is offered only when a parent screen is set.
        if (parent != null) {
            MenuItem backItem = new MenuItem();
            backItem.setLabel("返回");
            backItem.setIcon("back.png");
            backItem.setAction(new BackListener(this));
            popupMenu.addItem(backItem);
        }
        
        // Register is left out on the registration page, and login is left out on the login page,
        // so the menu never offers the page already shown.
        if (this.page != 1) {
            MenuItem registerItem = new MenuItem();
            registerItem.setLabel("晴川注册");
            registerItem.setIcon("regist.png");
            registerItem.setAction(new RegisterListener(this));
            popupMenu.addItem(registerItem);
        }
        
        if (this.page != 0) {
            MenuItem loginItem = new MenuItem();
            loginItem.setLabel("晴川登录");
            loginItem.setIcon("login.png");
            loginItem.setAction(new LoginListener(this));
            popupMenu.addItem(loginItem);
        }
        
        MenuItem forgotItem = new MenuItem();
        forgotItem.setLabel("找回密码");
        forgotItem.setIcon("findaccount.png");
        // The recovery entry has no action of its own; its two sub-items carry the actions, one by
        // phone and one by e-mail.
        forgotItem.setAction(new NoOpListener());
        
        MenuItem byPhoneItem = new MenuItem();
        byPhoneItem.setLabel("通过手机");
        byPhoneItem.setIcon("bind.png");
        byPhoneItem.setAction(new FindByPhoneListener(this));
        forgotItem.addSubItem(byPhoneItem); // 作为子菜单添加
        
        MenuItem byEmailItem = new MenuItem();
        byEmailItem.setLabel("通过邮箱");
        byEmailItem.setIcon("email.png");
        byEmailItem.setAction(new FindByEmailListener(this));
        forgotItem.addSubItem(byEmailItem); // 作为子菜单添加
        
        // Added only after both sub-items are attached, so it opens with its full submenu.
        popupMenu.addItem(forgotItem);
        
        MenuItem exitItem = new MenuItem();
        exitItem.setLabel("退出");
        exitItem.setIcon("exit.png");
        exitItem.setAction(new ExitAction());
        popupMenu.addItem(exitItem);
    }

    /**
     * 绘制页面内容
     */
    public final void render() {
        // y shifts the registration and binding layouts; it becomes -20 on a 240-pixel-high
        // screen, moving every element of those pages up by 20 pixels.
        int y = 0;
        BaseScreen.resetClip();
        
        BaseScreen.drawBackground();
        // The logo is anchored at its bottom-right corner, 5 pixels above the height of the bar
        // image.
        if (SplashScreen.logo != null) graphics.drawImage(SplashScreen.logo, Assets.screenWidth, Assets.screenHeight - (5 + Assets.barImage.getHeight()), Graphics.BOTTOM | Graphics.RIGHT);
        
        // While busy is set, only the background, the logo and the popup menu are drawn, so no
        // field can be seen or edited during a request.
        if (!BaseScreen.busy) {
            switch (this.page) {
                case 0: // 登录页面
                    BaseScreen.resetClip();
                    graphics.setColor(16777215);
                    GfxUtil.drawText("登    录", Assets.screenWidth / 2, 42, Graphics.TOP | Graphics.HCENTER, graphics);
                    // (screenWidth - 240) / 2 centres a 240-pixel-wide layout horizontally; on a
                    // 320-pixel-wide screen every x below is offset by 40.
                    GfxUtil.drawText("帐  号:", (Assets.screenWidth - 240) / 2 + 50, 72, Graphics.TOP | Graphics.RIGHT, graphics);
                    GfxUtil.drawText("密  码:", (Assets.screenWidth - 240) / 2 + 50, 122, Graphics.TOP | Graphics.RIGHT, graphics);
                    
                    // 输入框背景
                    graphics.drawImage(Assets.lgpwImage, (Assets.screenWidth - 240) / 2 + 53, 65, Graphics.TOP | Graphics.LEFT);
                    
                    // 显示账号输入框
                    if (this.focusIndex == 0) {
                        graphics.setColor(0);
                        // Text wider than the 144-pixel box is drawn right-aligned inside a clip,
                        // so its end and the cursor stay visible; a 200-pixel account starts at
                        // offset 60 - 200 + 144 = 4, which is 56 pixels left of the box and hidden
                        // by the clip.
                        if (GfxUtil.measureWidth(account) > 144) {
                            BaseScreen.saveClip();
                            BaseScreen.clipRect((Assets.screenWidth - 240) / 2 + 60, 72, 144, 20);
                            // The bar cursor is appended only when cursorBlink returns true, so it
                            // appears and disappears between paints.
                            GfxUtil.drawText(account + (BaseScreen.cursorBlink() ? "|" : ""), 
                                            ((Assets.screenWidth - 240) / 2 + 60) - 
                                            GfxUtil.measureWidth(account) + 144, 72, Graphics.TOP | Graphics.LEFT, graphics);
                            BaseScreen.resetClip();
                        } else {
                            GfxUtil.drawText(account + (BaseScreen.cursorBlink() ? "|" : ""), 
                                            (Assets.screenWidth - 240) / 2 + 60, 72, Graphics.TOP | Graphics.LEFT, graphics);
                        }
                        // The frame is drawn only around the focused field, one pixel outside the
                        // input image.
                        BaseScreen.drawFrame((Assets.screenWidth - 240) / 2 + 52, 64, 158, 25);
                    } else {
                        graphics.setColor(0);
                        // When unfocused the account is always clipped to the box but drawn from
                        // its left edge, so a long account shows its beginning.
                        BaseScreen.saveClip();
                        BaseScreen.clipRect((Assets.screenWidth - 240) / 2 + 60, 72, 144, 20);
                        GfxUtil.drawText(account, (Assets.screenWidth - 240) / 2 + 60, 72, Graphics.TOP | Graphics.LEFT, graphics);
                        BaseScreen.resetClip();
                    }
                    
                    // 显示密码输入框
                    graphics.drawImage(Assets.lgpwImage, (Assets.screenWidth - 240) / 2 + 53, 115, Graphics.TOP | Graphics.LEFT);
                    // Builds one asterisk per character, so only the length of the password is
                    // shown.
                    String maskedLoginPassword = "";
                    for (int i = 0; i < password.length(); i++) {
                        maskedLoginPassword = maskedLoginPassword + "*";
                    }
                    
                    if (this.focusIndex == 1) {
                        graphics.setColor(0);
                        GfxUtil.drawText(maskedLoginPassword + (BaseScreen.cursorBlink() ? "|" : ""), 
                                        (Assets.screenWidth - 240) / 2 + 60, 122, Graphics.TOP | Graphics.LEFT, graphics);
                        BaseScreen.drawFrame((Assets.screenWidth - 240) / 2 + 52, 114, 158, 25);
                    } else {
                        graphics.setColor(0);
                        GfxUtil.drawText(maskedLoginPassword, (Assets.screenWidth - 240) / 2 + 60, 122, Graphics.TOP | Graphics.LEFT, graphics);
                    }
                    
                    // 底部按钮状态
                    if (!AlertDialog.visible) {
                        if (popupMenu.visible) {
                            BaseScreen.drawSoftKeys("选项", "取消");
                        } else {
                            BaseScreen.drawSoftKeys("选项", "登录");
                        }
                    }
                    break;
                    
                case 1: // 注册页面
                    y = 0;
                    // Only a screen exactly 240 pixels high is shifted; any other height keeps the
                    // default layout.
                    if (Assets.screenHeight == 240) {
                        y = 0 - 20;
                    }
                    
                    BaseScreen.resetClip();
                    graphics.setColor(16777215);
                    GfxUtil.drawText("注    册", Assets.screenWidth / 2, (42 + y), Graphics.TOP | Graphics.HCENTER, graphics);
                    GfxUtil.drawText("邮  箱:", (Assets.screenWidth - 240) / 2 + 50, (72 + y), Graphics.TOP | Graphics.RIGHT, graphics);
                    // The password and nickname rows sit 9 pixels below the 50-pixel row spacing,
                    // and their hints and images use the same extra 9.
                    GfxUtil.drawText("密  码:", ((Assets.screenWidth - 240) / 2 + 50), ((122 + y) + 9), Graphics.TOP | Graphics.RIGHT, graphics);
                    GfxUtil.drawText("昵  称:", ((Assets.screenWidth - 240) / 2 + 50), ((172 + y) + 9), Graphics.TOP | Graphics.RIGHT, graphics);
                    
                    // 提示文本
                    graphics.setColor(16777062);
                    GfxUtil.drawText(this.emailHint, ((Assets.screenWidth - 240) / 2 + 55), (92 + y), Graphics.TOP | Graphics.LEFT, graphics);
                    GfxUtil.drawText(this.emailExample, (Assets.screenWidth - 240) / 2 + 55, (107 + y), Graphics.TOP | Graphics.LEFT, graphics);
                    GfxUtil.drawText(this.passwordHint, ((Assets.screenWidth - 240) / 2 + 55), ((142 + y) + 9), Graphics.TOP | Graphics.LEFT, graphics);
                    GfxUtil.drawText(this.nicknameHint, ((Assets.screenWidth - 240) / 2 + 55), ((192 + y) + 9), Graphics.TOP | Graphics.LEFT, graphics);
                    
                    // 输入框
                    graphics.drawImage(Assets.lgpwImage, (Assets.screenWidth - 240) / 2 + 53, (65 + y), Graphics.TOP | Graphics.LEFT);
                    // The marker needs both an empty hint and a false touched flag; with the
                    // default hints above it is not drawn.
                    if (this.emailHint.length() == 0 && !this.emailTouched) {
                        graphics.drawImage(Assets.iselImage, (Assets.screenWidth - 240) / 2 + 233, (70 + y), Graphics.TOP | Graphics.RIGHT);
                    }
                    
                    graphics.drawImage(Assets.lgpwImage, (Assets.screenWidth - 240) / 2 + 53, ((115 + y) + 9), Graphics.TOP | Graphics.LEFT);
                    if (this.passwordHint.length() == 0 && !this.passwordTouched) {
                        graphics.drawImage(Assets.iselImage, (Assets.screenWidth - 240) / 2 + 233, ((120 + y) + 9), Graphics.TOP | Graphics.RIGHT);
                    }
                    
                    graphics.drawImage(Assets.lgpwImage, (Assets.screenWidth - 240) / 2 + 53, ((165 + y) + 9), Graphics.TOP | Graphics.LEFT);
                    if (this.nicknameHint.length() == 0 && !this.nicknameTouched) {
                        graphics.drawImage(Assets.iselImage, (Assets.screenWidth - 240) / 2 + 233, ((170 + y) + 9), Graphics.TOP | Graphics.RIGHT);
                    }
                    
                    // 显示邮箱输入框
                    if (this.focusIndex == 0) {
                        graphics.setColor(0);
                        if (GfxUtil.measureWidth(registerEmail) > 144) {
                            BaseScreen.saveClip();
                            BaseScreen.clipRect((Assets.screenWidth - 240) / 2 + 60, (72 + y), 144, 20);
                            GfxUtil.drawText(registerEmail + (BaseScreen.cursorBlink() ? "|" : ""), 
                                            ((Assets.screenWidth - 240) / 2 + 60) - 
                                            GfxUtil.measureWidth(registerEmail) + 144, (72 + y), Graphics.TOP | Graphics.LEFT, graphics);
                            BaseScreen.resetClip();
                        } else {
                            GfxUtil.drawText(registerEmail + (BaseScreen.cursorBlink() ? "|" : ""), 
                                            ((Assets.screenWidth - 240) / 2 + 60), (72 + y), Graphics.TOP | Graphics.LEFT, graphics);
                        }
                        BaseScreen.drawFrame((Assets.screenWidth - 240) / 2 + 52, (64 + y), 158, 25);
                    } else {
                        graphics.setColor(0);
                        // Unlike the login account, the unfocused e-mail is also right-aligned
                        // when it is too wide, so its end stays visible either way.
                        if (GfxUtil.measureWidth(registerEmail) > 144) {
                            BaseScreen.saveClip();
                            BaseScreen.clipRect((Assets.screenWidth - 240) / 2 + 60, (72 + y), 144, 20);
                            GfxUtil.drawText(registerEmail, 
                                            ((Assets.screenWidth - 240) / 2 + 60) - 
                                            GfxUtil.measureWidth(registerEmail) + 144, (72 + y), Graphics.TOP | Graphics.LEFT, graphics);
                            BaseScreen.resetClip();
                        } else {
                            GfxUtil.drawText(registerEmail, 
                                            ((Assets.screenWidth - 240) / 2 + 60), (72 + y), Graphics.TOP | Graphics.LEFT, graphics);
                        }
                    }
                    
                    // 显示密码输入框
                    String maskedPassword = "";
                    for (int i = 0; i < registerPassword.length(); i++) {
                        maskedPassword = maskedPassword + "*";
                    }
                    
                    if (this.focusIndex == 1) {
                        graphics.setColor(0);
                        GfxUtil.drawText(maskedPassword + (BaseScreen.cursorBlink() ? "|" : ""), 
                                        ((Assets.screenWidth - 240) / 2 + 60), ((122 + y) + 9), Graphics.TOP | Graphics.LEFT, graphics);
                        BaseScreen.drawFrame((Assets.screenWidth - 240) / 2 + 52, ((114 + y) + 9), 158, 25);
                    } else {
                        graphics.setColor(0);
                        GfxUtil.drawText(maskedPassword, 
                                        ((Assets.screenWidth - 240) / 2 + 60), ((122 + y) + 9), Graphics.TOP | Graphics.LEFT, graphics);
                    }
                    
                    // 显示昵称输入框
                    if (this.focusIndex == 5) {
                        // Focus 5, not 2, is the nickname field on this page; the nickname clip
                        // starts 8 pixels above the text it holds.
                        graphics.setColor(0);
                        if (GfxUtil.measureWidth(nickname) > 144) {
                            BaseScreen.saveClip();
                            BaseScreen.clipRect((Assets.screenWidth - 240) / 2 + 60, ((164 + y) + 9), 144, 20);
                            GfxUtil.drawText(nickname + (BaseScreen.cursorBlink() ? "|" : ""), 
                                            ((Assets.screenWidth - 240) / 2 + 60) - 
                                            GfxUtil.measureWidth(nickname) + 144, ((172 + y) + 9), Graphics.TOP | Graphics.LEFT, graphics);
                            BaseScreen.resetClip();
                        } else {
                            GfxUtil.drawText(nickname + (BaseScreen.cursorBlink() ? "|" : ""), 
                                            ((Assets.screenWidth - 240) / 2 + 60), ((172 + y) + 9), Graphics.TOP | Graphics.LEFT, graphics);
                        }
                        BaseScreen.drawFrame((Assets.screenWidth - 240) / 2 + 52, ((164 + y) + 9), 158, 25);
                    } else {
                        graphics.setColor(0);
                        if (GfxUtil.measureWidth(nickname) > 144) {
                            BaseScreen.saveClip();
                            BaseScreen.clipRect((Assets.screenWidth - 240) / 2 + 60, ((164 + y) + 9), 144, 20);
                            GfxUtil.drawText(nickname, 
                                            ((Assets.screenWidth - 240) / 2 + 60) - 
                                            GfxUtil.measureWidth(nickname) + 144, ((172 + y) + 9), Graphics.TOP | Graphics.LEFT, graphics);
                            BaseScreen.resetClip();
                        } else {
                            GfxUtil.drawText(nickname, 
                                            ((Assets.screenWidth - 240) / 2 + 60), ((172 + y) + 9), Graphics.TOP | Graphics.LEFT, graphics);
                        }
                    }
                    
                    // 焦点 3 的小方框
                    if (this.focusIndex == 3) {
                        BaseScreen.drawFrame((Assets.screenWidth - 240) / 2 + 74, (y + 197), 18, 18);
                    }
                    
                    // Soft-key labels are hidden while an alert dialog is shown, and the right
                    // label reads cancel while the popup menu is open.
                    if (!AlertDialog.visible) {
                        if (this.popupMenu.visible) {
                            BaseScreen.drawSoftKeys("选项", "取消");
                        } else {
                            BaseScreen.drawSoftKeys("选项", "注册");
                        }
                    }
                    break;
                    
                case 2: // 绑定页面
                    y = 0;
                    if (Assets.screenHeight == 240) {
                        y = 0 - 20;
                    }
                    
                    // The binding page draws a panel behind its content, which the login and
                    // registration pages do not.
                    BaseScreen.drawPanel((Assets.screenWidth - 240) / 2 + 5, 30 + y, 230, 200);
                    graphics.setColor(16777215);
                    GfxUtil.drawText("请至少填写下面信息其中一项", Assets.screenWidth / 2, (42 + y), Graphics.TOP | Graphics.HCENTER, graphics);
                    GfxUtil.drawText("手机号:", ((Assets.screenWidth - 240) / 2 + 50), (72 + y), Graphics.TOP | Graphics.RIGHT, graphics);
                    GfxUtil.drawText("邮  箱:", (Assets.screenWidth - 240) / 2 + 50, (122 + y), Graphics.TOP | Graphics.RIGHT, graphics);
                    
                    graphics.setColor(16777062);
                    GfxUtil.drawText(this.phoneHint, (Assets.screenWidth - 240) / 2 + 65, (92 + y), Graphics.TOP | Graphics.LEFT, graphics);
                    GfxUtil.drawText(this.contactEmailHint, (Assets.screenWidth - 240) / 2 + 65, (142 + y), Graphics.TOP | Graphics.LEFT, graphics);
                    
                    graphics.setColor(16777215);
                    GfxUtil.drawText("留下您的手机号和电子邮箱", Assets.screenWidth / 2, (167 + y), Graphics.TOP | Graphics.HCENTER, graphics);
                    GfxUtil.drawText("可以让您更加及时和充分地", Assets.screenWidth / 2, (187 + y), Graphics.TOP | Graphics.HCENTER, graphics);
                    GfxUtil.drawText("享受到我们的服务。", Assets.screenWidth / 2, (207 + y), Graphics.TOP | Graphics.HCENTER, graphics);
                    
                    graphics.drawImage(Assets.lgpwImage, (Assets.screenWidth - 240) / 2 + 53, (65 + y), Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(16777062);
                    // Here the marker also needs a non-empty value besides an empty hint and a
                    // false touched flag.
                    if (phone.length() != 0 && this.phoneHint.length() == 0 && !this.phoneTouched) {
                        graphics.drawImage(Assets.iselImage, (Assets.screenWidth - 240) / 2 + 233, (70 + y), Graphics.TOP | Graphics.RIGHT);
                    }
                    
                    graphics.drawImage(Assets.lgpwImage, (Assets.screenWidth - 240) / 2 + 53, (115 + y), Graphics.TOP | Graphics.LEFT);
                    if (contactEmail.length() != 0 && contactEmailHint.length() == 0 && !this.contactEmailTouched) {
                        graphics.drawImage(Assets.iselImage, (Assets.screenWidth - 240) / 2 + 233, (120 + y), Graphics.TOP | Graphics.RIGHT);
                    }
                    
                    // The phone is drawn without a clip; its input box limits it to 11 numeric
                    // characters.
                    if (this.focusIndex == 0) {
                        graphics.setColor(0);
                        GfxUtil.drawText(phone + (BaseScreen.cursorBlink() ? "|" : ""), 
                                        (Assets.screenWidth - 240) / 2 + 60, (72 + y), Graphics.TOP | Graphics.LEFT, graphics);
                        BaseScreen.drawFrame((Assets.screenWidth - 240) / 2 + 52, (64 + y), 158, 25);
                    } else {
                        graphics.setColor(0);
                        GfxUtil.drawText(phone, (Assets.screenWidth - 240) / 2 + 60, (72 + y), Graphics.TOP | Graphics.LEFT, graphics);
                    }
                    
                    if (this.focusIndex == 1) {
                        if (GfxUtil.measureWidth(contactEmail) > 144) {
                            BaseScreen.saveClip();
                            BaseScreen.clipRect((Assets.screenWidth - 240) / 2 + 60, (122 + y), 144, 20);
                            graphics.setColor(0);
                            GfxUtil.drawText(contactEmail + (BaseScreen.cursorBlink() ? "|" : ""), 
                                            ((Assets.screenWidth - 240) / 2 + 60) - 
                                            GfxUtil.measureWidth(contactEmail) + 144, (122 + y), Graphics.TOP | Graphics.LEFT, graphics);
                            BaseScreen.resetClip();
                        } else {
                            graphics.setColor(0);
                            GfxUtil.drawText(contactEmail + (BaseScreen.cursorBlink() ? "|" : ""), 
                                            (Assets.screenWidth - 240) / 2 + 60, (122 + y), Graphics.TOP | Graphics.LEFT, graphics);
                        }
                        BaseScreen.drawFrame((Assets.screenWidth - 240) / 2 + 52, (114 + y), 158, 25);
                    } else if (GfxUtil.measureWidth(contactEmail) > 144) {
                        BaseScreen.saveClip();
                        BaseScreen.clipRect((Assets.screenWidth - 240) / 2 + 60, (122 + y), 144, 20);
                        graphics.setColor(0);
                        GfxUtil.drawText(contactEmail, 
                                        ((Assets.screenWidth - 240) / 2 + 60) - 
                                        GfxUtil.measureWidth(contactEmail) + 144, (122 + y), Graphics.TOP | Graphics.LEFT, graphics);
                        BaseScreen.resetClip();
                    } else {
                        graphics.setColor(0);
                        GfxUtil.drawText(contactEmail, 
                                        ((Assets.screenWidth - 240) / 2 + 60), (122 + y), Graphics.TOP | Graphics.LEFT, graphics);
                    }
                    
                    if (!AlertDialog.visible) {
                        if (this.popupMenu.visible) {
                            BaseScreen.drawSoftKeys("选项", "取消");
                        } else {
                            BaseScreen.drawSoftKeys("上一步", "完成注册");
                        }
                    }
                    break;
                    
                case 3: // 欢迎/启动页面
                    BaseScreen.drawPanel((Assets.screenWidth - 240) / 2 + 5, 30, 230, 215);
                    graphics.setColor(16777215);
                    
                    GfxUtil.drawText("免费注册诺基亚乐随享试听版，上", (Assets.screenWidth - 240) / 2 + 30, 72, Graphics.TOP | Graphics.LEFT, graphics);
                    GfxUtil.drawText("百万正版优质音乐，畅听无线，随", (Assets.screenWidth - 240) / 2 + 30, 92, Graphics.TOP | Graphics.LEFT, graphics);
                    GfxUtil.drawText("时随地分享。本软件注册、登录、", (Assets.screenWidth - 240) / 2 + 30, 112, Graphics.TOP | Graphics.LEFT, graphics);
                    GfxUtil.drawText("在线试听、下载均会使用网络同时", (Assets.screenWidth - 240) / 2 + 30, 132, Graphics.TOP | Graphics.LEFT, graphics);
                    GfxUtil.drawText("产生流量。", (Assets.screenWidth - 240) / 2 + 30, 152, Graphics.TOP | Graphics.LEFT, graphics);
                    
                    // The selected start-page button gets a filled background of four tiles 20
                    // pixels apart, clipped to the inside of its frame, and black text; the other
                    // button keeps white text on a plain frame.
                    if (this.selectedButton == 0) {
                        BaseScreen.drawFrame((Assets.screenWidth - 240) / 2 + 30, 185, 80, 22);
                        BaseScreen.clipRect((Assets.screenWidth - 240) / 2 + 32, 187, 77, 18);
                        for (int i = 0; i < 4; i++) {
                            graphics.drawImage(Assets.ss2Image, ((Assets.screenWidth - 240) / 2 + 30) + (i * 20), 178, Graphics.TOP | Graphics.LEFT);
                        }
                        graphics.setColor(0);
                    } else {
                        BaseScreen.drawFrame((Assets.screenWidth - 240) / 2 + 30, 185, 80, 22);
                        graphics.setColor(16777215);
                    }
                    
                    // The clip from the selected branch is still active here, so the label is
                    // drawn inside it and the clip is reset only afterwards.
                    GfxUtil.drawText("注册", (Assets.screenWidth - 240) / 2 + 70, 190, Graphics.TOP | Graphics.HCENTER, graphics);
                    BaseScreen.resetClip();
                    if (this.selectedButton == 1) {
                        BaseScreen.drawFrame((Assets.screenWidth - 240) / 2 + 130, 185, 80, 22);
                        BaseScreen.clipRect((Assets.screenWidth - 240) / 2 + 132, 187, 77, 18);
                        for (int i = 0; i < 4; i++) {
                            graphics.drawImage(Assets.ss2Image, ((Assets.screenWidth - 240) / 2 + 130) + (i * 20), 178, Graphics.TOP | Graphics.LEFT);
                        }
                        graphics.setColor(0);
                    } else {
                        BaseScreen.drawFrame((Assets.screenWidth - 240) / 2 + 130, 185, 80, 22);
                        graphics.setColor(16777215);
                    }
                    
                    GfxUtil.drawText("登录", (Assets.screenWidth - 240) / 2 + 170, 190, Graphics.TOP | Graphics.HCENTER, graphics);
                    BaseScreen.resetClip();
                    
                    if (!AlertDialog.visible) {
                        if (this.popupMenu.visible) {
                            BaseScreen.drawSoftKeys("选项", "取消");
                        } else {
                            BaseScreen.drawSoftKeys("选项", "注册");
                        }
                    }
                    break;
                    
                case 4: // 找回密码页面
                    BaseScreen.resetClip();
                    graphics.setColor(16777215);
                    GfxUtil.drawText("找回密码", Assets.screenWidth / 2, 42, Graphics.TOP | Graphics.HCENTER, graphics);
                    GfxUtil.drawText("请输入您的帐号:", (Assets.screenWidth - 240) / 2 + 20, 72, Graphics.TOP | Graphics.LEFT, graphics);
                    graphics.drawImage(Assets.lgpwImage, (Assets.screenWidth - 240) / 2 + 20, 92, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(0);
                    
                    // When no recovery account has been typed, it is copied from the login
                    // account; a value of only spaces counts as empty on both sides.
                    if (findAccount.trim().length() <= 0 && account.trim().length() > 0) {
                        findAccount = account;
                    }
                    
                    if (this.focusIndex == 0) {
                        if (GfxUtil.measureWidth(findAccount) > 144) {
                            BaseScreen.saveClip();
                            BaseScreen.clipRect((Assets.screenWidth - 240) / 2 + 28, 100, 144, 20);
                            GfxUtil.drawText(findAccount + (BaseScreen.cursorBlink() ? "|" : ""), 
                                            ((Assets.screenWidth - 240) / 2 + 28) - 
                                            GfxUtil.measureWidth(findAccount) + 144, 100, Graphics.TOP | Graphics.LEFT, graphics);
                            BaseScreen.resetClip();
                        } else {
                            GfxUtil.drawText(findAccount + (BaseScreen.cursorBlink() ? "|" : ""), 
                                            (Assets.screenWidth - 240) / 2 + 28, 100, Graphics.TOP | Graphics.LEFT, graphics);
                        }
                        BaseScreen.drawFrame((Assets.screenWidth - 240) / 2 + 19, 91, 158, 25);
                    } else {
                        // When unfocused, the recovery account is right-aligned to the end of the
                        // box even when short, because its x subtracts the text width.
                        BaseScreen.saveClip();
                        BaseScreen.clipRect((Assets.screenWidth - 240) / 2 + 28, 100, 144, 20);
                        GfxUtil.drawText(findAccount, 
                                        ((Assets.screenWidth - 240) / 2 + 28) - 
                                        GfxUtil.measureWidth(findAccount) + 144, 100, Graphics.TOP | Graphics.LEFT, graphics);
                        BaseScreen.resetClip();
                    }
                    
                    if (!AlertDialog.visible) {
                        BaseScreen.drawSoftKeys("确定", "取消");
                    }
                    break;
            }
        }
        
        // 绘制弹出菜单
        this.popupMenu.paint(graphics);
    }

    // 创建背景图像
    public static void createBackground() {
        // Any exception while drawing is swallowed, so the method simply ends early.
        try {
            Graphics g = Image.createImage(Assets.screenWidth, Assets.screenHeight).getGraphics();
            g.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
            
            // 绘制背景图
            g.drawImage(Assets.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            
            // 绘制重复的背景图案
            for (int y = 0; y < (Assets.screenHeight / 25) + 1; y++) {
                // The + 1 on each loop covers a partial tile at the edge; a 240-pixel-high screen
                // gets 240 / 25 + 1 = 10 rows.
                for (int x = 0; x < (Assets.screenWidth / 320) + 1; x++) {
                    g.drawImage(Assets.a3Image, x * 320, y * 25, Graphics.TOP | Graphics.LEFT);
                }
            }
            
            // The splash logo reference is cleared once the tiles are drawn.
            SplashScreen.logo = null;
        } catch (Exception e) {
            // 忽略异常
        }
    }
    
    // 加载保存的帐号信息
    public static void loadSavedAccount() {
        try {
            // Prefills the login form from the saved configuration.
            account = AppConfig.account;
            password = AppConfig.userPassword;
        } catch (Exception e) {
            // 忽略异常
        }
    }
    
    /**
     * 用户登录
     * @param isNewLogin 是否是新登录（否则为自动登录）
     * @return 登录是否成功
     */
    public final boolean login(boolean isNewLogin) {
        String userName;
        String userPassword;
        
        // Auto-login uses the stored credentials and fails quietly when either is empty; a new
        // login uses the form values and shows a message instead.
        if (!isNewLogin) {
            if (AppConfig.account.length() == 0 || AppConfig.userPassword.length() == 0) {
                return false;
            }
            userName = AppConfig.account;
            userPassword = AppConfig.userPassword;
        } else {
            if (account.length() == 0 || password.length() == 0) {
                Toast.show("帐号或密码不能为空", 50);
                return false;
            }
            userName = account;
            userPassword = password;
        }
        
        String message = "";
        try {
            // progress rises through 0, 10, 30, 60 and 80 during the exchange, and the finally
            // block leaves it at 80 on every exit from the try.
            progress = 0;
            
            // 第一步：预登录请求
            XmlNode preloginRequest = new XmlNode();
            preloginRequest.setName("c");
            preloginRequest.setAttr("k", "prelogin");
            preloginRequest.setAttr("imsi", AppConfig.imsi);
            preloginRequest.setAttr("imei", AppConfig.imei);
            preloginRequest.setAttr("ic", AppConfig.clientCode);
            
            // useUserUrl is called before every request in this class, including the second one
            // below.
            ServiceClient.useUserUrl();
            progress = 10;
            XmlNode preloginResponse = ServiceClient.requestWithCache(preloginRequest, false, null);
            
            progress = 30;
            // When there is no prelogin reply, the user is asked whether to log in again;
            // confirming shows the login screen with the player screen as its parent, and the
            // method reports failure either way.
            if (preloginResponse == null) {
                // 显示确认对话框询问用户是否重新登录
                AlertDialog.show("获取用户资料失败,是否重新登录?", 
                              "登录", "取消");
                
                if (AlertDialog.isConfirmed()) {
                    AppConfig.loginScreen.parent = AppConfig.playerScreen;
                    AppConfig.loginScreen.show();
                }
                return false;
            }
            
            // message holds the latest server status so the catch block can show it if a later
            // step throws.
            message = preloginResponse.child("srsh").child("sc").text();
            
            // The ticket and random value from the prelogin reply make up the text that the second
            // request carries encrypted.
            String ticket = preloginResponse.child("t").text();
            String random = preloginResponse.child("r").text();
            
            // 第二步：用户登录请求
            XmlNode loginRequest = new XmlNode();
            loginRequest.setName("c");
            loginRequest.setAttr("k", "userlogin");
            loginRequest.setAttr("imsi", AppConfig.imsi);
            loginRequest.setAttr("imei", AppConfig.imei);
            loginRequest.setAttr("ic", AppConfig.clientCode);
            loginRequest.setAttr("un", userName);
            
            // 准备登录凭证
            String loginTicket = "T=" + ticket + "&R=" + random;
            // For a ticket abc and a random value 42, the text to encrypt is T=abc&R=42.
            String hashedPassword = HashUtil.hash(userPassword);
            // The key is the first 8 hex digits of the password's MD5, so the second request
            // proves the password without sending it as an attribute.
            String key = hashedPassword.substring(0, 8);
            Encryptor encryptor = new Encryptor();
            encryptor.setKey(key);
            String encryptedCredentials = encryptor.encrypt(loginTicket);
            loginRequest.setAttr("lc", encryptedCredentials);
            
            // This placeholder is shown if the second request throws before a new status is read.
            message = "登录失败";
            ServiceClient.useUserUrl();
            XmlNode loginResponse = ServiceClient.requestWithCache(loginRequest, false, null);
            
            progress = 60;
            
            // Success is any status that contains OK in any letter case; the user id and session
            // id are read from the same reply.
            if ((message = loginResponse.child("srsh").child("sc").text()).toUpperCase().indexOf("OK") >= 0) {
                // 登录成功，保存用户信息
                String userId = loginResponse.child("uid").text();
                AppConfig.userId = userId;
                
                String sessionId = loginResponse.child("sid").text();
                AppConfig.sessionId = sessionId;
                
                AppConfig.account = userName;
                
                // The password is kept only when auto-login or remember-password is on; otherwise
                // both the stored copy and the form field are emptied.
                if (AppConfig.autoLogin || AppConfig.rememberPassword) {
                    AppConfig.userPassword = userPassword;
                } else {
                    AppConfig.userPassword = "";
                    password = "";
                }
                
                // 保存配置
                AppConfig.saveConfig();
                // The configuration and the session are both saved before the playback state is
                // reset.
                AppConfig.saveSession();
                progress = 80;
                
                // After a 100 ms pause, resetSession reloads the song list and stops the player,
                // so nothing from the previous account stays queued or playing.
                Thread.sleep(100);
                resetSession();
                
                // Download state is told about the account change only when authEnabled is set.
                if (AppConfig.authEnabled) {
                    DownloadState.onAccountChanged(this.page);
                }
                
                return true;
            } else {
                // A status that starts with OK is never shown as an error toast, here or in the
                // catch block.
                if (!message.trim().toUpperCase().startsWith("OK")) {
                    Toast.show(message, 50);
                }
            }
        } catch (Exception e) {
            if (!message.trim().toUpperCase().startsWith("OK")) {
                Toast.show(message, 50);
            }
            new StringBuffer().append("login:").append(e).toString();
            return false;
        } finally {
            progress = 80;
        }
        
        // Reached only when the reply's status lacked OK.
        return false;
    }
    
    public static boolean isLoggedIn() {
        // Counts as logged in whenever both stored credentials are non-empty, without checking the
        // session id.
        return (AppConfig.userPassword.length() > 0 && AppConfig.account.length() > 0);
    }
    
    /**
     * 用户注册
     */
    public final boolean register() {
        try {
            progress = 0;
            
            // 第一步：预注册
            XmlNode preregisterRequest = new XmlNode();
            preregisterRequest.setName("c");
            preregisterRequest.setAttr("k", "preregister");
            preregisterRequest.setAttr("imsi", AppConfig.imsi);
            preregisterRequest.setAttr("imei", AppConfig.imei);
            preregisterRequest.setAttr("ic", AppConfig.clientCode);
            
            ServiceClient.useUserUrl();
            XmlNode preregisterResponse = ServiceClient.requestWithCache(preregisterRequest, false, null);
            
            // Without a preregister reply nothing further is sent and the method returns false.
            if (preregisterResponse == null) {
                Toast.show("注册失败", 50);
                return false;
            }
            
            // 第二步：添加注册信息，使用RSA加密敏感信息
            XmlNode addregisterRequest = new XmlNode();
            addregisterRequest.setName("c");
            addregisterRequest.setAttr("k", "addregister");
            addregisterRequest.setAttr("imsi", AppConfig.imsi);
            addregisterRequest.setAttr("imei", AppConfig.imei);
            
            // 添加邮箱（可选）
            if (contactEmail.length() <= 0) {
                // An empty e-mail or phone is sent as a single space rather than as an empty
                // attribute.
                addregisterRequest.setAttr("em", " ");
            } else {
                addregisterRequest.setAttr("em", contactEmail);
            }
            
            // 添加手机号（可选）
            if (phone.length() <= 0) {
                addregisterRequest.setAttr("mdn", " ");
            } else {
                addregisterRequest.setAttr("mdn", phone);
            }
            
            addregisterRequest.setAttr("ic", AppConfig.clientCode);
            
            // 使用RSA加密注册信息
            RsaEncryptor rsaEncryptor = new RsaEncryptor();
            // Only the user id, the account name and the password travel RSA-encrypted; the
            // nickname, phone and e-mail go as plain attributes.
            rsaEncryptor.setKey("00e242667cb96cfc7a4f8c1804027a65fb770a3305bc2f8a58282ddc1997dbc9af7b9a530ab605927dcc87cef3a6f5ba996fd17d5922a108d6b507783ef1bac31182e908692ace2c849367147f685dfa783edd59324116eb5db5c890c27f4e504b8b6317b247fa8b37c623f4f67b73f439842d9925ccc22a2daa7b832f88b9da1b", 
                              "10001");
            
            // 加密注册数据：uid, 邮箱, 密码
            String registerData = "uid=" + AppConfig.userId + 
                                 "&name=" + registerEmail + 
                                 "&passwd=" + registerPassword;
                                 
            String encryptedData = rsaEncryptor.encrypt(registerData);
            addregisterRequest.setAttr("rc", encryptedData);
            
            // 使用CDATA处理可能包含特殊字符的字段
            addregisterRequest.setAttr("nick", "<![CDATA[" + nickname + "]]>");
            
            // 添加 sc 参数
            addregisterRequest.setAttr("sc", AppConfig.sourceCode); 
            
            ServiceClient.useUserUrl();
            
            XmlNode registerResponse;
            if ((registerResponse = ServiceClient.requestWithCache(addregisterRequest, false, null)) == null) {
                Toast.show("注册失败", 50);
            } else {
                String resultMessage;
                // As in login, success is any status containing OK in any letter case.
                if ((resultMessage = registerResponse.child("srsh").child("sc").text()).toUpperCase().indexOf("OK") >= 0) {
                    resultMessage.substring(resultMessage.indexOf("::") + 2, resultMessage.length());
                    
                    // 更新应用配置
                    AppConfig.account = registerEmail;
                    // The registration e-mail becomes the account, and the password is stored with
                    // auto-login and remember-password switched on, so later starts can log in
                    // from the saved configuration.
                    AppConfig.userPassword = registerPassword;
                    AppConfig.autoLogin = true;
                    AppConfig.rememberPassword = true;
                    AppConfig.userId = registerResponse.child("user").child("uid").text();
                    AppConfig.sessionId = registerResponse.child("sid").text();
                    AppConfig.phone = phone;
                    AppConfig.email = contactEmail;
                    
                    // 保存配置
                    AppConfig.saveSession();
                    AppConfig.saveConfig();
                    
                    // busy is cleared before the success dialog so the page can be drawn behind
                    // it.
                    busy = false;
                    if (AppConfig.authEnabled) {
                        DownloadState.onAccountChanged(this.page);
                    }
                    
                    // 注册成功提示
                    AlertDialog.show("注册成功，欢迎加入晴川音乐！\n\n" + 
                                            "为了方便找回密码，您可以进入帐号信息中验证帐号邮箱及手机号。", 
                                         "确定", "");
                    AlertDialog.isConfirmed();
                    return true;
                } else {
                    // On failure the status is shown first, and then any account names suggested
                    // by the server are offered.
                    Toast.show(resultMessage, 50);
                    Vector usernameNodes;
                    if (registerResponse.child("sname") != null && 
                        (usernameNodes = registerResponse.child("sname").getChildren("un")).size() > 0) {
                        
                        // 收集服务器推荐的用户名
                        String[] usernames = new String[usernameNodes.size()];
                        for (int i = 0; i < usernameNodes.size(); i++) {
                            usernames[i] = ((XmlNode) usernameNodes.elementAt(i)).text();
                        }
                        
                        busy = false;
                        // Suggestions are offered only when the first one is at most 40
                        // characters, the same limit the account input box uses.
                        if (usernames[0].length() <= 40) {
                            SelectDialog.show(usernames, "选择", "取消", "帐号存在,推荐以下帐号", null);
                            
                            if (SelectDialog.waitForClose()) {
                                // A chosen suggestion replaces the registration e-mail, and the
                                // page returns to registration so the user can submit again.
                                registerEmail = usernames[SelectDialog.getSelected()];
                            }
                            
                            this.page = 1; // 返回注册页面
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends in the same failure toast, and the method returns false.
            Toast.show("注册失败", 50);
            new StringBuffer().append("regist:").append(e).toString();
        }
        return false;
    }
    
    // 页面进入触发
    public final void show() {
        // The base class's show runs first, then the logo is loaded.
        super.show();
        
        if (!AppConfig.startMode.equals("0") && !AppConfig.startMode.equals("1")) {
            AppConfig.startMode.equals("3");
        }
        
        // 加载标志图片
        SplashScreen.logo = null;
        // Loads the logo and keeps only a grayscale copy in SplashScreen.logo, which render draws
        // at the bottom-right corner.
        SplashScreen.logo = GfxUtil.toGrayscale(SplashScreen.logo = BaseScreen.loadImage("/img/logo.png"));
    }
    
    // 按键处理
    public final void handleKey(int keyCode) {
        // Does nothing for key presses in either case; this screen acts only on key releases.
        if (this.popupMenu.visible) {
            return;
        }
    }
    
    // 命令处理
    public final void handleKeyReleased(int keyCode) {
        // 如果弹出菜单可见，转发命令
        if (this.popupMenu.visible) {
            // While the popup menu is open it receives every key, and none of the page handling
            // below runs.
            this.popupMenu.handleKey(keyCode);
            return;
        }
        
        // 根据当前页面分发命令
        switch (this.page) {
            case 0: // 登录页面命令处理
                switch (keyCode) {
                    // Focus wraps between the two login fields: up from 0 goes to 1, and down from
                    // 1 goes to 0.
                    case -1: // 上移焦点
                        focusIndex--;
                        if (focusIndex < 0) {
                            focusIndex = 1;
                        }
                        break;
                        
                    case -2: // 下移焦点
                        focusIndex++;
                        if (focusIndex > 1) {
                            focusIndex = 0;
                        }
                        break;
                        
                    case -6: // 软菜单1
                        buildMenu();
                        this.popupMenu.visible = true;
                        break;
                        
                    case -7: // 登录按钮
                        // An account of 4 to 40 characters is required before a LoginThread
                        // starts; the password is not checked here.
                        if (account.length() < 4) {
                            Toast.show("帐号不能少于4位", 50);
                            return;
                        }
                        if (account.length() > 40) {
                            Toast.show("帐号不能大于40位", 50);
                            return;
                        }
                        new LoginThread(this).start();
                        break;
                }
                break;
                
            case 1: // 注册页面命令处理
                switch (keyCode) {
                    // Up from 0 wraps to 5, and up from 5 gives 4, which is pulled back to 1, so
                    // focus cycles through 0, 1 and 5 only.
                    case -1: // 上移焦点
                        focusIndex--;
                        if (focusIndex < 0) {
                            focusIndex = 5;
                        }
                        if (focusIndex > 1 && focusIndex < 5) {
                            focusIndex = 1;
                        }
                        break;
                        
                    // Down from 1 gives 2, which is pushed to 5, and down from 5 gives 6, which
                    // wraps to 0.
                    case -2: // 下移焦点
                        focusIndex++;
                        if (focusIndex > 1 && focusIndex < 5) {
                            focusIndex = 5;
                        }
                        if (focusIndex > 5) {
                            focusIndex = 0;
                        }
                        break;
                        
                    case -6:
                        buildMenu();
                        this.popupMenu.visible = true;
                        break;
                        
                    case -7: // 注册提交
                        // The key returns silently, with no toast, while any of the listed flags
                        // is true.
                        if (emailTouched || passwordTouched || confirmTouched || nicknameTouched) {
                            return;
                        }
                        
                        if (!isValidEmail(registerEmail)) {
                            Toast.show("邮箱不正确", 50);
                            return;
                        }
                        
                        // focusIndex is reset right after the thread starts, while the
                        // registration runs in the background.
                        new RegisterThread(this).start();
                        focusIndex = 0;
                        break;
                }
                break;
                
            case 2: // 绑定页面命令处理
                switch (keyCode) {
                    case -1: // 上移焦点
                        focusIndex--;
                        if (focusIndex < 0) {
                            focusIndex = 1;
                        }
                        break;
                        
                    case -2: // 下移焦点
                        focusIndex++;
                        if (focusIndex > 1) {
                            focusIndex = 0;
                        }
                        break;
                        
                    // On this page the left soft key goes back to registration instead of opening
                    // the menu.
                    case -6: // 返回上一页
                        page = 1;
                        break;
                        
                    case -7: // 完成按钮
                        // The completion key returns silently while any of these five flags is
                        // true.
                        if (emailTouched || passwordTouched || confirmTouched || phoneTouched || contactEmailTouched) {
                            return;
                        }
                        // At least one of phone and contact e-mail must contain more than spaces
                        // before the info is submitted.
                        if (phone.trim().length() == 0 && contactEmail.trim().length() == 0) {
                            Toast.show("请至少填写其中一项", 50);
                            return;
                        } else {
                            new SubmitInfoThread(this).start();
                        }
                        break;
                }
                break;
                
            case 3: // 欢迎/启动页面命令处理
                switch (keyCode) {
                    case -4: // 切换按钮
                        // Math.abs(selectedButton - 1) turns 0 into 1 and 1 into 0, so left and
                        // right both toggle the selection.
                        selectedButton = Math.abs(selectedButton - 1);
                        break;
                        
                    case -3: // 切换按钮
                        selectedButton = Math.abs(selectedButton - 1);
                        break;
                        
                    case -5: // 中间按钮
                        switch (this.selectedButton) {
                            case 0: // 注册
                                page = 1;
                                // Choosing either button clears firstRun and saves the
                                // configuration, so the choice is stored.
                                AppConfig.firstRun = false;
                                AppConfig.saveConfig();
                                break;
                                
                            case 1: // 登录
                                page = 0;
                                AppConfig.firstRun = false;
                                AppConfig.saveConfig();
                                break;
                        }
                        break;
                        
                    case -6: // 菜单
                        buildMenu();
                        this.popupMenu.visible = true;
                        break;
                        
                    case -7: // 右软菜单
                        page = 1;
                        AppConfig.firstRun = false;
                        AppConfig.saveConfig();
                        break;
                }
                // The start page returns here, so none of the input-box or checkbox handling below
                // applies to it.
                return;
                
            case 4: // 找回密码页面命令处理
                switch (keyCode) {
                    case -6: // 确认按钮
                        // In mode m the account must match the same e-mail pattern that
                        // isValidEmail uses.
                        if (findMode.equals("m")) {
                            String emailInput = findAccount;
                            String emailPattern = "^[\\.A-Za-z0-9_!#$%\\*/\\?\\|\\^\\{\\}`~&'\\+\\-=]+@[\\.A-Za-z0-9_!#$%\\*/\\?\\|\\^\\{\\}`~&'\\+\\-=]*\\.[\\.A-Za-z0-9_!#$%\\*/\\?\\|\\^\\{\\}`~&'\\+\\-=]*$";
                            boolean isValidEmail = new RegexMatcher(emailPattern, (byte) 0).matches(emailInput);

                            if (!isValidEmail) {
                                Toast.show("非邮箱帐号，不能找回密码。", 50);
                                return;
                            }
                        }
                        
                        if (findMode.equals("s") && (findAccount.length() <= 0 || findAccount == null)) {
                            Toast.show("请输入正确的帐号", 50);
                            return;
                        }
                        
                        // The page switches back to returnPage before the recovery thread starts.
                        page = returnPage;
                        new FindPasswordThread().start();
                        break;
                        
                    case -7: // 取消按钮
                        page = returnPage;
                        break;
                }
                break;
        }
        
        // 根据输入框状态处理特殊命令
        if (page == 2 || focusIndex == 0) {
            // The field editor opens on page 2, or with focus 0 on any other page, when select or
            // a digit key is released; the digit itself is not added to the text.
            switch (keyCode) {
                case -5:
                case Canvas.KEY_NUM0: // 数字 0-9
                case Canvas.KEY_NUM1:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM3:
                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM5:
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM7:
                case Canvas.KEY_NUM8:
                case Canvas.KEY_NUM9:
                    // A new InputBox and listener are created each time, so no earlier text or
                    // constraint carries over.
                    AccountInputCallback callback = new AccountInputCallback(this);
                    inputBox = new InputBox(callback);
                    
                    switch (page) {
                        case 0: // 登录页面
                            inputBox.textBox.setString(account);
                            inputBox.textBox.setMaxSize(40);
                            inputBox.textBox.setConstraints(TextField.ANY);
                            break;
                            
                        case 1: // 注册页面
                            switch (focusIndex) {
                                case 0: // 邮箱输入
                                    inputBox.textBox.setString(registerEmail);
                                    inputBox.textBox.setMaxSize(40);
                                    inputBox.textBox.setConstraints(TextField.ANY);
                                    break;
                            }
                            break;
                            
                        case 2: // 绑定页面
                            switch (focusIndex) {
                                case 0: // 手机号输入
                                    inputBox.textBox.setString(phone);
                                    // The phone box is numeric and at most 11 characters; the
                                    // contact e-mail box uses e-mail constraints and at most 50
                                    // characters.
                                    inputBox.textBox.setMaxSize(11);
                                    inputBox.textBox.setConstraints(TextField.NUMERIC);
                                    break; // 数字输入模式
                                    
                                case 1: // 邮箱输入
                                    inputBox.textBox.setString(contactEmail);
                                    inputBox.textBox.setConstraints(TextField.EMAILADDR);
                                    inputBox.textBox.setMaxSize(50);
                                    break;
                            }
                            break;
                            
                        case 4: // 找回密码页面
                            inputBox.textBox.setString(findAccount);
                            inputBox.textBox.setMaxSize(40);
                            inputBox.textBox.setConstraints(TextField.ANY);
                            break;
                    }
                    // Showing the TextBox replaces the canvas until its listener switches back.
                    Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(inputBox.textBox);
                    break;
            }
        }
        
        // 特殊按钮和密码输入处理
        if ((focusIndex == 1 || focusIndex == 2 || focusIndex == 5) && page == 1 || 
            page == 0 && focusIndex == 1) {
            
            // This branch covers the password and nickname fields: the nickname uses any text up
            // to 30 characters, and the passwords use password constraints up to 20.
            switch (keyCode) {
                case -5:
                case Canvas.KEY_NUM0:
                case Canvas.KEY_NUM1:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM3:
                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM5:
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM7:
                case Canvas.KEY_NUM8:
                case Canvas.KEY_NUM9:
                    FieldInputCallback fieldCallback = new FieldInputCallback(this);
                    inputBox = new InputBox(fieldCallback);
                    
                    // Constraints are set before setString so that the current value is placed in
                    // a box already limited to the right size and kind.
                    if (focusIndex == 5) { // 昵称输入
                        inputBox.textBox.setConstraints(TextField.ANY);
                        inputBox.textBox.setMaxSize(30);
                    } else { // 密码输入
                        inputBox.textBox.setConstraints(TextField.PASSWORD);
                        inputBox.textBox.setMaxSize(20);
                    }
                    
                    switch (page) {
                        case 0: // 登录页面密码
                            inputBox.textBox.setString(password);
                            break;
                            
                        case 1: // 注册页面
                            switch (focusIndex) {
                                case 1: // 注册密码
                                    inputBox.textBox.setString(registerPassword);
                                    break;
                                    
                                case 2:
                                    inputBox.textBox.setString(confirmPassword);
                                    break;
                                    
                                case 5: // 昵称
                                    inputBox.textBox.setString(nickname);
                                    break;
                            }
                            break;
                    }
                    Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(inputBox.textBox);
                    break;
            }
        }
        
        // 焦点 4 时按确认键：切换页面并启动后台线程
        if (focusIndex == 4 && keyCode == -5) {
            // Focus 4 with select opens the privacy screen with the login screen as its parent,
            // and a separate thread is started for the terms.
            AppConfig.privacyScreen.parent = AppConfig.loginScreen;
            AppConfig.privacyScreen.show();
            new PrivacyTermsThread().start();
        }
        
        // 记住密码复选框
        if (focusIndex == 2 && page == 0 && keyCode == -5) {
            // Turning remember-password off also turns auto-login off.
            if (AppConfig.rememberPassword) {
                AppConfig.rememberPassword = false;
                AppConfig.autoLogin = false;
            } else {
                AppConfig.rememberPassword = true;
            }
        }
        
        // 自动登录复选框
        if (focusIndex == 3 && page == 0 && keyCode == -5) {
            // Turning auto-login on also turns remember-password on, so auto-login is never on
            // without it.
            if (AppConfig.autoLogin) {
                AppConfig.autoLogin = false;
            } else {
                AppConfig.rememberPassword = true;
                AppConfig.autoLogin = true;
            }
        }
    }

    // 指针按下
    public final boolean pointerPressed(int x, int y) {
        // When the menu is closed, a press is ignored but still reported as handled.
        if (this.popupMenu.visible) {
            this.popupMenu.onPress(x, y);
            return true;
        }
        
        return true;
    }
    
    // 指针拖动
    public final boolean pointerReleased(int x, int y) {
        // As with presses, only an open menu does anything with the release.
        if (this.popupMenu.visible) {
            this.popupMenu.onRelease(x, y);
            return true;
        }
        return true;
    }
    
    // 指针释放
    public final boolean consumeTap(int x, int y) {
        // 处理弹出菜单
        if (this.popupMenu.visible) {
            // While the menu is open a tap only goes to dismissIfOutside, and this is the only
            // case that returns false.
            this.popupMenu.dismissIfOutside(x, y);
            return false;
        }
        
        // 处理底栏按钮
        if (y > Assets.screenHeight - Assets.barImage.getHeight()) {
            // 左软键
            if (x < 100) {
                // Taps in the bottom bar act as soft keys: the leftmost 100 pixels as the left key
                // and the rightmost 100 as the right key.
                handleKeyReleased(-6);
            }
            
            // 右软键
            if (x > Assets.screenWidth - 100) {
                handleKeyReleased(-7);
            }
        }
        
        // 处理输入框点击
        if (this.page == 1) {
            // Each tap zone spans the 158-pixel field width from the input image's left edge; it
            // sets focus and then behaves as a released select key, opening the field's editor.
            if (x > (Assets.screenWidth - 240) / 2 + 53 && y > 58 && 
                x < (Assets.screenWidth - 240) / 2 + 53 + 158 && y < 93) {
                this.focusIndex = 0;
                handleKeyReleased(-5);
            }
            
            if (x > (Assets.screenWidth - 240) / 2 + 53 && y > 119 && 
                x < (Assets.screenWidth - 240) / 2 + 53 + 158 && y < 154) {
                this.focusIndex = 1;
                handleKeyReleased(-5);
            }
            
            if (x > (Assets.screenWidth - 240) / 2 + 53 && y > 169 && 
                x < (Assets.screenWidth - 240) / 2 + 53 + 158 && y < 204) {
                this.focusIndex = 5;
                handleKeyReleased(-5);
            }
        }
        
        // The binding page's zones use a fixed x range of 53 to 211, with no centring offset.
        if (this.page == 2) {
            if (x > 53 && y > 63 && x < 211 && y < 88) {
                this.focusIndex = 0;
                handleKeyReleased(-5);
            }
            
            if (x > 53 && y > 114 && x < 211 && y < 139) {
                this.focusIndex = 1;
                handleKeyReleased(-5);
            }
        }
        
        if (this.page == 0) {
            if (x > (Assets.screenWidth - 240) / 2 + 53 && y > 58 && 
                x < (Assets.screenWidth - 240) / 2 + 53 + 158 && y < 93) {
                this.focusIndex = 0;
                handleKeyReleased(-5);
            }
            
            if (x > (Assets.screenWidth - 240) / 2 + 53 && y > 110 && 
                x < (Assets.screenWidth - 240) / 2 + 53 + 158 && y < 145) {
                this.focusIndex = 1;
                handleKeyReleased(-5);
            }
        }
        
        // The recovery zone starts 20 pixels into the centred layout, matching the input image
        // drawn there.
        if (this.page == 4 && x > (Assets.screenWidth - 240) / 2 + 20 && 
            y > 85 && x < (Assets.screenWidth - 240) / 2 + 20 + 158 && y < 120) {
            this.focusIndex = 0;
            handleKeyReleased(-5);
        }
        return true;
    }
    
    // 指针移动
    public final boolean pointerDragged(int x, int y) {
        return true; // 默认忽略移动事件
    }
    
    // 重置用户会话
    public static void resetSession() {
        // Closes the list file, empties the play queue and reloads the songs, then returns the
        // browser to the top of the playlists and stops and closes the player, clearing the
        // current playlist and song.
        CacheManager.closeListFile();
        CacheManager.playQueue.clear();
        CacheManager.loadSongs();
        MusicBrowser.currentPanel = MusicBrowser.playlists;
        MusicBrowser.playlists.scrollY = 0;
        MusicBrowser.playlists.selected = 0;
        AppConfig.playerScreen.stop();
        AppConfig.playerScreen.closePlayer();
        MusicPlayerScreen.playlist = null;
        AppConfig.playerScreen.currentSong = null;
    }
    
    // 邮箱格式验证
    static boolean isValidEmail(String email) {
        if (!new RegexMatcher("^[\\.A-Za-z0-9_!#$%\\*/\\?\\|\\^\\{\\}`~&'\\+\\-=]+@[\\.A-Za-z0-9_!#$%\\*/\\?\\|\\^\\{\\}`~&'\\+\\-=]*\\.[\\.A-Za-z0-9_!#$%\\*/\\?\\|\\^\\{\\}`~&'\\+\\-=]*$", (byte) 0).matches(email)) {
            return false;
        }
        return true;
    }
}
