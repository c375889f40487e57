/*
 * Static state drives a payment progress panel listing either three or five steps. open picks the
 * list, resets every status and extra text, sizes and centres the panel, and makes it visible.
 * Callers then move the marker with selectNext and record each step's outcome with setResult,
 * while renderFrame calls paintDialog every frame. All fields are static, so only one payment
 * panel exists at a time.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 支付进度对话框。
 * 在屏幕中央显示支付流程的各个步骤及每一步的状态。
 * 类型为"0"时显示含验证码的五个步骤，否则显示三个步骤。
 */
public final class PaymentDialog {

    /** 是否可见 */
    public static boolean visible = false;
    /** 当前选中的菜单项索引 */
    public static int selected = 0;

    /** 对话框图标 - 选中状态 */
    private static Image selectIcon = GfxUtil.adjustHue(Assets.iplayImage, 110);
    /** 对话框图标 - 成功状态 */
    private static Image successIcon = GfxUtil.adjustHue(Assets.iselImage, 250);

    /** 当前支付类型（0 或 1） */
    private static int typeIndex = 0;

    /** 每个菜单项后附加的文本 */
    public static String[] extraTexts = {"", "", "", "", ""};

    /** 菜单项文本（两种类型） */
    private static String[][] menuItems = {
        {"(1)生成支付订单", "(2)发送支付短信", "(3)系统确认订单"},
        {"(1)生成支付订单", "(2)发送支付短信", "(3)获取验证码", "(4)发送验证码", "(5)系统确认订单"}
    };

    /** 菜单项状态：-1=无，0=失败，1=成功 */
    public static int[] statuses = {-1, -1, -1, -1, -1};

    /** 对话框宽度 */
    private static int width = 200;
    /** 对话框高度 */
    private static int height = (menuItems[typeIndex].length + 1) * 20;
    /** 对话框左侧偏移 */
    private static int left = (Assets.screenWidth - width) / 2;
    /** 对话框顶部偏移 */
    private static int top = (Assets.screenHeight - 85 - height) / 2;

    /** 选择下一个菜单项 */
    public static void selectNext() {
        if (!visible) {
            return;
        }
        // selected is clamped to the range from 0 to the item count, then raised by one. With
        // three items, 2 becomes 3, a row that paintDialog has no line for, so no marker is drawn.
        if (selected < 0) {
            selected = 0;
        }
        if (selected > menuItems[typeIndex].length) {
            selected = menuItems[typeIndex].length;
        }
        if (selected >= 0 && selected <= menuItems[typeIndex].length) {
            selected++;
        }
    }

    /** 设置当前选中项的执行结果：true=成功，false=失败 */
    public static void setResult(boolean success) {
        if (!visible) {
            return;
        }
        // The step under the marker gets 1 for success or 0 for failure. The arrays hold five
        // slots, enough for either list.
        statuses[selected] = (success ? 1 : 0);
    }

    /** 打开对话框。
     *  @param type 支付类型字符串，"0"时显示五个步骤，其他显示三个步骤
     */
    public static void open(String type) {
        selected = 0;
        // Type "0" selects the five-step list at row 1 of menuItems; any other string selects the
        // three-step list.
        if (type.equals("0")) {
            typeIndex = 1;
        } else {
            typeIndex = 0;
        }
        int i;
        for (i = 0; i < statuses.length; i++) {
            statuses[i] = -1;
        }
        for (i = 0; i < extraTexts.length; i++) {
            extraTexts[i] = "";
        }
        width = 200;
        // Height leaves one row above the steps for the title plus one per step. The five-step
        // list gives (5+2)*20 = 140, and the panel is centred in the screen minus an 85-pixel band
        // at the bottom.
        height = (menuItems[typeIndex].length + 2) * 20;
        left = (Assets.screenWidth - width) / 2;
        top = (Assets.screenHeight - 85 - height) / 2;
        visible = true;
    }

    /** 启动后台线程。
     */
    public static void startQuery(int step) {
        new QueryThread(step).start();
    }

    /** 绘制对话框。
     *  @param g 画笔对象
     */
    public static void paintDialog(Graphics g) {
        if (!visible) {
            return;
        }
        BaseScreen.drawPanel(left, top, width, height);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        BaseScreen.resetClip();
        g.setColor(0xFFFF66);
        // The title is offset (200-108)/2 = 46 pixels from the left edge, centring a
        // 108-pixel-wide title.
        GfxUtil.drawText("正在支付,请稍后...", left + (width - 108) / 2, top + 20 - 5, Graphics.TOP | Graphics.LEFT, g);
        g.setColor(Assets.bgColor);
        for (int i = 0; i < menuItems[typeIndex].length; i++) {
            // Step i sits at top+(i+2)*20-5, so the first step is 35 pixels below the top. Its
            // extra text is appended directly to the label.
            GfxUtil.drawText(new StringBuffer().append(menuItems[typeIndex][i]).append(extraTexts[i]).toString(),
                    left + 40, top + (i + 2) * 20 - 5, Graphics.TOP | Graphics.LEFT, g);
            if (selected == i) {
                // The marker and success icon are drawn 2 pixels higher than the text, in a left
                // column at 20 and a right column at 170.
                g.drawImage(selectIcon, left + 20, top + (i + 2) * 20 - 7, Graphics.TOP | Graphics.LEFT);
            }
            // A status of -1 draws nothing in the right column.
            switch (statuses[i]) {
                case 0:
                    g.setColor(0xFF0000);
                    GfxUtil.drawText("失败", left + 170, top + (i + 2) * 20 - 5, Graphics.TOP | Graphics.LEFT, g);
                    g.setColor(Assets.bgColor);
                    break;
                case 1:
                    g.drawImage(successIcon, left + 170, top + (i + 2) * 20 - 7, Graphics.TOP | Graphics.LEFT);
                    break;
            }
        }
    }
}
