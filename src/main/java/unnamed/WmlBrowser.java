package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The small WML browser that shows a song's "rol" page over the online list and the search
 * results. load() fetches a page on its own thread (LoadUrlThread), onData() turns the WML into
 * widgets: a TextPanel per run of text, an IconItem per <img> (fetched by ImageLoadThread) and an
 * ItemGroup per link (<a href> or <anchor><go href>). The up and down keys move between the links,
 * select follows the focused one: a link the listener takes (the song's download) goes to the
 * listener, any other link is loaded in the panel.
 */
public final class WmlBrowser
{
    /** Host and path of the last page, set by LoadUrlThread. */
    public static String host = "";
    public static String basePath = "";
    /** "http://" + host, for "/x" addresses, and the page's folder, for "x" and "./x" addresses. */
    public static String rootUrl = "";
    public static String resourceBase = "";

    public boolean visible = false;

    private SongDownloadCallback listener = null;
    private String title = "";
    /** Widgets in page order. */
    private Vector widgets = new Vector();
    /** The link widgets, in page order, and their addresses. */
    private Vector links = new Vector();
    private Vector hrefs = new Vector();
    private Vector labels = new Vector();
    private int focus = -1;
    private int scrollY = 0;
    private boolean loading = false;

    public final void setListener(SongDownloadCallback listener) {
        this.listener = listener;
    }

    /** Empties the panel before a new page. */
    public final void reset() {
        this.widgets = new Vector();
        this.links = new Vector();
        this.hrefs = new Vector();
        this.labels = new Vector();
        this.focus = -1;
        this.scrollY = 0;
        this.title = "";
    }

    public final void load(String url) {
        this.loading = true;
        (new LoadUrlThread(this, url)).start();
    }

    /**
     * Builds the widgets from a WML page. Tags other than card, br, p, a, anchor, go and img are
     * skipped; their text is kept.
     */
    public final void onData(byte[] data) {
        String page;
        try {
            page = new String(data, "UTF-8");
        } catch (Exception e) {
            page = new String(data);
        }
        reset();
        StringBuffer text = new StringBuffer();
        String linkHref = null;
        StringBuffer linkText = null;
        int pos = 0;
        int length = page.length();
        while (pos < length) {
            char c = page.charAt(pos);
            if (c != '<') {
                if (linkText != null) {
                    linkText.append(c);
                } else {
                    text.append(c);
                }
                pos++;
                continue;
            }
            int end = page.indexOf('>', pos);
            if (end < 0) {
                break;
            }
            String tag = page.substring(pos + 1, end).trim();
            pos = end + 1;
            if (tag.startsWith("!") || tag.startsWith("?")) {
                continue;
            }
            String name = tagName(tag);
            if (name.equals("card")) {
                String cardTitle = attribute(tag, "title");
                if (cardTitle != null) {
                    this.title = decode(cardTitle);
                }
            } else if (name.equals("br") || name.equals("p") || name.equals("/p")) {
                if (linkText == null) {
                    addText(text);
                }
            } else if (name.equals("a") || name.equals("anchor")) {
                addText(text);
                linkHref = attribute(tag, "href");
                linkText = new StringBuffer();
            } else if (name.equals("go")) {
                if (linkText != null && attribute(tag, "href") != null) {
                    linkHref = attribute(tag, "href");
                }
            } else if (name.equals("/a") || name.equals("/anchor")) {
                if (linkText != null) {
                    addLink(decode(collapse(linkText.toString())), linkHref);
                }
                linkText = null;
                linkHref = null;
            } else if (name.equals("img")) {
                String src = attribute(tag, "src");
                if (src != null && src.length() > 0) {
                    addText(text);
                    IconItem icon = new IconItem();
                    icon.imageUrl = decode(src);
                    this.widgets.addElement(icon);
                }
            }
        }
        addText(text);
    }

    /**
     * The page is in: the address statics follow the page's host, and the pictures are fetched.
     */
    public final void onComplete() {
        rootUrl = "http://" + host;
        resourceBase = rootUrl + basePath;
        for (int i = 0; i < this.widgets.size(); i++) {
            if (this.widgets.elementAt(i) instanceof IconItem) {
                (new ImageLoadThread((IconItem) this.widgets.elementAt(i))).start();
            }
        }
        if (this.links.size() > 0) {
            setFocus(0);
        }
        this.loading = false;
    }

    /** Key down: the next link. */
    public final void onDown() {
        if (this.links.size() > 0) {
            setFocus(this.focus + 1 >= this.links.size() ? 0 : this.focus + 1);
        } else {
            this.scrollY -= 20;
        }
    }

    /** Key up: the previous link. */
    public final void onUp() {
        if (this.links.size() > 0) {
            setFocus(this.focus - 1 < 0 ? this.links.size() - 1 : this.focus - 1);
        } else {
            this.scrollY += 20;
            if (this.scrollY > 0) {
                this.scrollY = 0;
            }
        }
    }

    /** Follows the focused link. */
    public final void onSelect() {
        if (this.focus < 0 || this.focus >= this.hrefs.size()) {
            return;
        }
        String href = (String) this.hrefs.elementAt(this.focus);
        String label = (String) this.labels.elementAt(this.focus);
        if (this.listener != null && this.listener.onLink(href, label)) {
            return;
        }
        if (href == null || href.length() == 0 || href.startsWith("#")) {
            return;
        }
        load(resolve(href));
    }

    /**
     * Draws the page below the title bar in a box h pixels high, keeping the focused link in view.
     */
    public final void paint(Graphics g, int h) {
        int top = Assets.ttImage == null ? 29 : Assets.ttImage.getHeight() + 3;
        BaseScreen.resetClip();
        BaseScreen.drawPanel(2, top, Assets.screenWidth - 4, h);
        g.setClip(4, top + 2, Assets.screenWidth - 8, h - 4);
        g.setColor(0xffcc00);
        GfxUtil.drawText(this.title, 8, top + 4, Graphics.TOP | Graphics.LEFT, g);
        int contentTop = top + 24;
        int contentHeight = h - 28;
        if (this.widgets.size() == 0) {
            g.setColor(0xcccccc);
            GfxUtil.drawText(this.loading ? "正在加载..." : "", Assets.screenWidth / 2, contentTop + 10, Graphics.TOP | Graphics.HCENTER, g);
            BaseScreen.resetClip();
            return;
        }
        // Scroll so that the focused link lies inside the box.
        int y = 0;
        for (int i = 0; i < this.widgets.size(); i++) {
            Widget w = (Widget) this.widgets.elementAt(i);
            if (this.focus >= 0 && w == this.links.elementAt(this.focus)) {
                if (this.scrollY + y < 0) {
                    this.scrollY = -y;
                }
                if (this.scrollY + y + w.height > contentHeight) {
                    this.scrollY = contentHeight - y - w.height;
                }
            }
            y += w.height;
        }
        g.setClip(4, contentTop, Assets.screenWidth - 8, contentHeight);
        g.setColor(0xffffff);
        y = contentTop + this.scrollY;
        for (int i = 0; i < this.widgets.size(); i++) {
            Widget w = (Widget) this.widgets.elementAt(i);
            if (y + w.height >= contentTop && y <= contentTop + contentHeight) {
                g.setColor(w instanceof ItemGroup ? 0x66ccff : 0xffffff);
                w.draw(g, 6, y);
            }
            y += w.height;
        }
        BaseScreen.resetClip();
    }

    private void setFocus(int index) {
        for (int i = 0; i < this.links.size(); i++) {
            ((ItemGroup) this.links.elementAt(i)).framed = i == index;
        }
        this.focus = index;
    }

    private void addText(StringBuffer text) {
        String s = decode(collapse(text.toString()));
        text.setLength(0);
        if (s.length() > 0) {
            this.widgets.addElement(new TextPanel(s));
        }
    }

    private void addLink(String label, String href) {
        if (label.length() == 0) {
            label = href == null ? "" : href;
        }
        ItemGroup group = new ItemGroup();
        group.addChild(new TextPanel(label));
        group.framed = false;
        group.focusable = true;
        this.widgets.addElement(group);
        this.links.addElement(group);
        this.hrefs.addElement(href == null ? "" : decode(href));
        this.labels.addElement(label);
    }

    /** "/x" is under the host, "./x" and "x" under the page's folder. */
    private static String resolve(String href) {
        if (href.startsWith("http://")) {
            return href;
        }
        if (href.startsWith("./")) {
            return resourceBase + href.substring(1);
        }
        if (href.startsWith("/")) {
            return rootUrl + href;
        }
        return resourceBase + "/" + href;
    }

    private static String tagName(String tag) {
        int i = 0;
        while (i < tag.length() && tag.charAt(i) != ' ' && tag.charAt(i) != '/' && tag.charAt(i) != '\t' && tag.charAt(i) != '\r' && tag.charAt(i) != '\n') {
            i++;
        }
        if (i == 0 && tag.startsWith("/")) {
            // An end tag: keep the slash with the name.
            return "/" + tagName(tag.substring(1));
        }
        return tag.substring(0, i).toLowerCase();
    }

    /** The value of name="..." (or '...') in a tag, or null. */
    private static String attribute(String tag, String name) {
        String lower = tag.toLowerCase();
        int i = 0;
        while ((i = lower.indexOf(name, i)) >= 0) {
            int j = i + name.length();
            boolean startOk = i > 0 && (lower.charAt(i - 1) == ' ' || lower.charAt(i - 1) == '\t' || lower.charAt(i - 1) == '\n' || lower.charAt(i - 1) == '\r');
            while (j < tag.length() && tag.charAt(j) == ' ') {
                j++;
            }
            if (startOk && j < tag.length() && tag.charAt(j) == '=') {
                j++;
                while (j < tag.length() && tag.charAt(j) == ' ') {
                    j++;
                }
                if (j < tag.length() && (tag.charAt(j) == '"' || tag.charAt(j) == '\'')) {
                    int end = tag.indexOf(tag.charAt(j), j + 1);
                    return end < 0 ? tag.substring(j + 1) : tag.substring(j + 1, end);
                }
                int end = j;
                while (end < tag.length() && tag.charAt(end) != ' ' && tag.charAt(end) != '/') {
                    end++;
                }
                return tag.substring(j, end);
            }
            i = j;
        }
        return null;
    }

    /** Runs of white space become one blank; leading and trailing blanks go. */
    private static String collapse(String s) {
        StringBuffer out = new StringBuffer();
        boolean blank = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                blank = true;
            } else {
                if (blank && out.length() > 0) {
                    out.append(' ');
                }
                blank = false;
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String decode(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int end = s.indexOf(';', i);
            if (c == '&' && end > i && end - i <= 8) {
                String entity = s.substring(i + 1, end);
                if (entity.equals("amp")) {
                    out.append('&');
                } else if (entity.equals("lt")) {
                    out.append('<');
                } else if (entity.equals("gt")) {
                    out.append('>');
                } else if (entity.equals("quot")) {
                    out.append('"');
                } else if (entity.equals("apos")) {
                    out.append('\'');
                } else if (entity.equals("nbsp")) {
                    out.append(' ');
                } else if (entity.startsWith("#")) {
                    try {
                        out.append((char) Integer.parseInt(entity.substring(1)));
                    } catch (Exception e) {
                        out.append(s.substring(i, end + 1));
                    }
                } else {
                    out.append(s.substring(i, end + 1));
                }
                i = end + 1;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }
}
