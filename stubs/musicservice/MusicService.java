/*
 * STAND-IN for the music service: not the real service. A small working replacement of the
 * phone music player's server (issue 4), for tests and local runs, on the host JVM. It listens
 * on 127.0.0.1 only, on the port of music.jad's Music-Host, and answers the program's protocol
 * (../shared/gaps/network-data.md section 2; the callers in src/main/java/unnamed decide):
 * - POST: an XML envelope <c><h>{uid,ver,ch,lic}</h><k>operation</k>...</c>, answered with plain
 *   UTF-8 XML whose srsh/sc holds OK or an error text; POSTs under /appreport/ are error reports;
 * - GET: the probe (/), the songs' audio (/media/), covers (/imageproxynew/scaleImage), the
 *   songs' "rol" pages (/rol) and the service terms (/ovi/service.txt).
 * Its catalogue comes from catalogue.txt (see Catalogue). Accounts, profiles, bindings and
 * playlists outlive a restart in one file (see stateFile). Billing always answers unpaid, and
 * charging stays on.
 */
package musicservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import musicservice.Catalogue.Folder;
import musicservice.Catalogue.Song;

public final class MusicService implements HttpHandler {
    private static MusicService running;
    /** Billing answers paid when set; only test code sets it (default unpaid). */
    public static volatile boolean paid = false;
    /** An update notice {forced, notice, address} given in place of the data's; only test code sets it. */
    public static volatile String[] update;
    private static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<String>());

    /** A user: a guest made by pre-registration, or a registered account. */
    static final class Account implements Serializable {
        String uid, sid = "", name, verifier, nick = "", gen = "0", bir = "", dit = "", sig = "", mdn = "",
                em = "", ps = "0", us = "0";
        boolean registered;
        int listVer;
        final Map<String, PlayList> lists = new LinkedHashMap<String, PlayList>();
    }

    static final class PlayList implements Serializable {
        String id, name;
        int ver;
        List<String> songs = new ArrayList<String>();
    }

    private final Catalogue cat;
    private final HttpServer server;
    private final String base;
    private final Random random = new Random();
    /** The login ticket (t, r) that the password checks were learned with. */
    private String ticketT, ticketR;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> guestByImei = new HashMap<String, String>();
    private final Map<String, Integer> searchCount = new HashMap<String, Integer>();
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();
    private int nextUid = 100001, nextOrder = 1;
    /** The accounts, the next numbers and the ticket between starts: music.state, else ~/.microemulator/music-service.state. */
    private final File stateFile = new File(System.getProperty("music.state",
            System.getProperty("user.home") + "/.microemulator/music-service.state"));
    private byte[] savedState;

    private MusicService(int port) throws IOException {
        cat = Catalogue.load();
        base = "http://127.0.0.1:" + port;
        ticketT = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        ticketR = String.valueOf(100000 + random.nextInt(900000));
        if (stateFile.exists()) {
            load();
        }
        savedState = state();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "music-service");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes the daemon state of the thread that starts it: the service
        // never keeps the JVM alive on its own.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Starts the service on the port unless this JVM runs it already. */
    public static synchronized MusicService startOnce(int port) throws IOException {
        if (running == null) {
            running = new MusicService(port);
        }
        return running;
    }

    /** Stops the service that startOnce started, as the end of its JVM does. */
    public static synchronized void stop() {
        running.server.stop(0);
        running = null;
    }

    /** The port of the Music-Host property of a JAD file. */
    public static int portOf(String jadPath) throws IOException {
        for (String line : Files.readAllLines(Paths.get(jadPath), StandardCharsets.UTF_8)) {
            if (line.startsWith("Music-Host:")) {
                String host = line.substring(11).trim();
                return host.lastIndexOf(':') < 0 ? 80 : Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
            }
        }
        throw new IOException("no Music-Host in " + jadPath);
    }

    /** The error and usage reports received so far (one line each), oldest first. */
    public static List<String> reports() {
        synchronized (REPORTS) {
            return new ArrayList<String>(REPORTS);
        }
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ex.getRequestMethod().equals("POST")) {
                if (path.startsWith("/appreport/")) {
                    REPORTS.add(new String(body, StandardCharsets.UTF_8));
                    send(ex, 200, "text/xml; charset=UTF-8", "<r>" + new Xml().ok() + "</r>");
                } else {
                    send(ex, 200, "text/xml; charset=UTF-8", rpc(path, body));
                }
            } else if (path.equals("/")) {
                // The probe: any answer will do. A request through a WAP gateway (X-Online-Host)
                // is answered late, so that the program's direct probe decides the mode.
                if (ex.getRequestHeaders().containsKey("X-Online-Host")) {
                    Thread.sleep(2000);
                }
                send(ex, 200, "text/plain; charset=UTF-8", "music service stand-in");
            } else if (path.startsWith("/media/") && path.endsWith(".mp3")) {
                media(ex, cat.song(path.substring(7, path.length() - 4)), query);
            } else if (path.equals("/imageproxynew/scaleImage")) {
                String key = query.containsKey("url") ? query.get("url") : "";
                int w = number(query.get("w"), 64), h = number(query.get("h"), 64);
                byte[] png = pictures.get(key + "/" + w + "x" + h);
                if (png == null) {
                    png = Catalogue.png(key, w, h);
                    pictures.put(key + "/" + w + "x" + h, png);
                }
                send(ex, 200, "image/png", png);
            } else if (path.equals("/rol") && cat.song(query.get("id")) != null) {
                send(ex, 200, "text/vnd.wap.wml; charset=UTF-8", rolPage(cat.song(query.get("id"))));
            } else if (path.equals("/pay")) {
                send(ex, 200, "text/plain; charset=UTF-8", "stand-in payment page: no payment is taken, " + query.get("item") + " stays unpaid");
            } else if (path.equals("/ovi/service.txt")) {
                send(ex, 200, "text/plain; charset=UTF-8", cat.terms.toString());
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "not found: " + path);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- the RPC ----

    private String rpc(String path, byte[] body) throws Exception {
        Element c = parse(body);
        String k = text(c, "k");
        Xml x = new Xml();
        synchronized (this) {
            Account me = accounts.get(text(child(c, "h"), "uid"));
            if (path.startsWith("/serviceinfo") || k.equals("serviceinfo")) {
                serviceInfo(x);
            } else if (k.equals("onlinemusic")) {
                onlineMusic(c, x);
            } else if (k.equals("search")) {
                search(c, x);
            } else if (k.equals("lyric")) {
                lyric(c, x);
            } else if (k.equals("preregister") || k.equals("prelogin")) {
                // Pre-login hands out the kept ticket; the app's login code (lc) is then
                // DES(t=...&r=..., key = md5(password)), the same for the same password.
                boolean login = k.equals("prelogin");
                x.ok().el("t", login ? ticketT : Long.toHexString(random.nextLong() & Long.MAX_VALUE))
                        .el("r", login ? ticketR : String.valueOf(100000 + random.nextInt(900000)));
            } else if (k.equals("addpreregister")) {
                addPreregister(c, x);
            } else if (k.equals("addregister")) {
                addRegister(c, me, x);
            } else if (k.equals("userlogin")) {
                login(c, me, x);
            } else if (k.equals("newpwdreset")) {
                passwordReset(c, x);
            } else if (k.equals("auth")) {
                auth(c, me, path.contains("ring"), x);
            } else if (k.equals("order")) {
                if (text(c, "ctid").length() == 0) {
                    x.status("ERR:订单参数错误");
                } else {
                    x.ok().el("oid", "ORD" + (nextOrder++));
                }
            } else if (k.equals("smsn")) {
                // No payment message ever reaches the stand-in: the order stays unpaid (paid: tests only).
                x.ok().el("r", paid ? "0" : "-1");
            } else if (me == null || !me.registered) {
                x.status("ERR:请先登录");
            } else {
                userOperation(k, c, me, x);
            }
            save();
        }
        return "<r>" + x + "</r>";
    }

    @SuppressWarnings("unchecked")
    private void load() throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(stateFile))) {
            Object[] state = (Object[]) in.readObject();
            accounts.putAll((Map<String, Account>) state[0]);
            guestByImei.putAll((Map<String, String>) state[1]);
            nextUid = (Integer) state[2];
            nextOrder = (Integer) state[3];
            ticketT = (String) state[4];
            ticketR = (String) state[5];
        } catch (ClassNotFoundException e) {
            throw new IOException(stateFile + ": " + e);
        }
    }

    private byte[] state() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new Object[] { accounts, guestByImei, nextUid, nextOrder, ticketT, ticketR });
        }
        return bytes.toByteArray();
    }

    /** Writes the state when the request changed it. */
    private void save() throws IOException {
        byte[] state = state();
        if (!Arrays.equals(state, savedState)) {
            stateFile.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(stateFile.toPath(), savedState = state);
        }
    }

    private void serviceInfo(Xml x) {
        LocalDate today = LocalDate.now();
        x.ok().open("si").el("pers", date(today)).el("pere", date(today.plusYears(1))).el("url", base + "/").close("si");
        String[] upd = update != null ? update : cat.update;
        if (upd != null) {
            x.open("upd").el("fce", upd[0]).el("des", upd[1]).el("url", upd[2]).close("upd");
        }
        x.open("sms").el("sd", cat.smsNumber).close("sms");
        String[][] urls = { { "DuomiUSER", "/appuser/action.do?uid=" }, { "DuomiMUSIC", "/appmusic/action.do?uid=" },
                { "DuomiSEARCH", "/appmusic/action.do?uid=" }, { "DuomiLYRIC", "/appmusic/action.do?uid=" },
                { "DuomiSYNC", "/appmusic/action.do?uid=" }, { "DuomiREPORT", "/appreport/action.do?uid=" },
                { "DuomiCHARGFE", "/chargefe/" }, { "DuomiCHARGFE-RING", "/chargefe-ring/" },
                { "IPX", "/imageproxynew/scaleImage?url=" }, { "MUP", "" }, { "DMUP", "" } };
        x.open("mus");
        for (String[] u : urls) {
            x.open("md").el("mn", u[0]).el("url", base + u[1]).close("md");
        }
        // Charging stays on.
        x.close("mus").open("charg").el("chargflag", "0").close("charg");
    }

    private static String date(LocalDate d) {
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    /** One page (sp, rc) of a folder; ps is the road of folder ids that led here. */
    private void onlineMusic(Element c, Xml x) {
        String id = text(c, "id");
        int sp = number(text(c, "sp"), 0), rc = number(text(c, "rc"), 10);
        Folder f = cat.folders.get(id);
        if (f == null) {
            x.status("ERR:列表不存在").el("id", id).el("sp", 0).el("tn", 0);
            return;
        }
        String road = text(c, "ps");
        if (id.equals("homepage") || road.length() == 0) {
            road = id;
        } else if (!road.equals(id) && !road.endsWith("/" + id)) {
            road = road + "/" + id;
        }
        x.ok().el("id", id).el("ps", road).el("sp", sp).el("tn", f.entries.size());
        for (int i = sp; i < Math.min(sp + rc, f.entries.size()); i++) {
            String entry = f.entries.get(i);
            Folder sub = cat.folders.get(entry);
            if (sub != null) {
                x.open("nd").el("tp", "f").el("id", sub.id).el("nm", sub.name).open("tpf").el("fd", sub.desc)
                        .el("url", base + "/imageproxynew/scaleImage?url=fd_" + sub.id + "&w=32&h=32&s=70&c=0")
                        .close("tpf").close("nd");
            } else {
                Song s = cat.song(entry);
                x.open("nd").el("tp", "s").el("id", s.id).el("nm", s.title).el("mt", s.ring ? "r" : "m").open("tps")
                        .el("snm", s.artist).el("ds", s.album).el("dv", "热度|" + s.plays).el("lo", s.length);
                links(x, s);
                x.close("tps").close("nd");
            }
        }
    }

    private void links(Xml x, Song s) {
        String url = base + "/media/" + s.id + ".mp3";
        x.open("nd").el("at", "pl").el("url", url).el("br", "128").close("nd");
        x.open("nd").el("at", "dl").el("url", url).close("nd");
        if (s.rol) {
            x.open("nd").el("at", "rol").el("url", base + "/rol?id=" + s.id).close("nd");
        }
    }

    /** Songs whose title, then artist, then lyrics hold the keyword; hot words by searches made. */
    private void search(Element c, Xml x) {
        String kw = decode(text(c, "val")).trim();
        String k = Catalogue.norm(kw);
        int sp = number(text(c, "sp"), 0), rc = number(text(c, "rc"), 10);
        List<Song> hits = new ArrayList<Song>();
        List<String> why = new ArrayList<String>();
        String[] fields = { "歌名", "歌手", "歌词" };
        for (int field = 0; field < 3 && k.length() > 0; field++) {
            for (Song s : cat.songs.values()) {
                String hay = Catalogue.norm(field == 0 ? s.title : field == 1 ? s.artist : s.words());
                if (hay.contains(k) && !hits.contains(s)) {
                    hits.add(s);
                    why.add(fields[field]);
                }
            }
        }
        if (kw.length() > 0) {
            Integer n = searchCount.get(kw);
            searchCount.put(kw, n == null ? 1 : n + 1);
        }
        x.ok().el("ps", "search").el("sp", sp).el("tn", hits.size());
        for (int i = sp; i < Math.min(sp + rc, hits.size()); i++) {
            Song s = hits.get(i);
            x.open("nd").el("id", s.id).el("nm", s.title).el("snm", s.artist).el("src", why.get(i)).el("ds", s.album)
                    .el("dv", "热度|" + s.plays).el("lo", s.length);
            links(x, s);
            x.close("nd");
        }
        List<String[]> hot = new ArrayList<String[]>(cat.hotWords);
        hot.sort((a, b) -> count(b[1]) - count(a[1]));
        for (String[] h : hot) {
            x.open("hk").el("tp", h[0]).el("ks", h[1]).close("hk");
        }
    }

    private int count(String word) {
        Integer n = searchCount.get(word);
        return n == null ? 0 : n;
    }

    /** By song key (w), or by name and singer (or the file name): one match, a choice, or none. */
    private void lyric(Element c, Xml x) {
        String w = text(c, "w");
        List<Song> found = new ArrayList<Song>();
        if (w.length() > 0) {
            if (cat.song(w) != null) {
                found.add(cat.song(w));
            }
        } else {
            String file = "";
            try {
                file = decode(new String(Base64.getDecoder().decode(text(c, "fn")), StandardCharsets.UTF_8));
                file = file.substring(file.lastIndexOf('/') + 1);
                file = file.lastIndexOf('.') > 0 ? file.substring(0, file.lastIndexOf('.')) : file;
            } catch (IllegalArgumentException e) {
                file = "";
            }
            found = cat.lyricMatches(decode(text(c, "nm")), decode(text(c, "s")), file);
        }
        if (found.size() == 1) {
            Song s = found.get(0);
            x.ok().open("v").el("w", s.id).el("x", s.title).el("o", s.artist).el("n2", base + "/media/" + s.id + ".mp3")
                    .el("lo", s.seconds()).el("zn", s.album).el("n1", "cv_" + s.id).el("z", s.lrc).close("v");
        } else if (found.size() > 1) {
            x.ok();
            for (Song s : found) {
                x.open("v1").el("x", s.title).el("o", s.artist).el("w", s.id).close("v1");
            }
        } else if (text(c, "t").equals("u")) {
            x.status("没有找到歌词");
        } else {
            x.ok();
        }
    }

    // ---- accounts ----

    private Account newAccount() {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        accounts.put(a.uid, a);
        return a;
    }

    private String newSid() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private Account byName(String name) {
        for (Account a : accounts.values()) {
            if (a.name != null && a.name.equalsIgnoreCase(name.trim())) {
                return a;
            }
        }
        return null;
    }

    /** A guest user per phone (imei); rc (RSA of the ticket) is not decrypted. */
    private void addPreregister(Element c, Xml x) {
        String imei = text(c, "imei");
        if (text(c, "rc").length() == 0 || imei.length() == 0) {
            x.status("ERR:预注册参数错误");
            return;
        }
        Account a = accounts.get(guestByImei.get(imei));
        if (a == null) {
            a = newAccount();
            guestByImei.put(imei, a.uid);
        }
        a.sid = newSid();
        x.ok().open("user").el("uid", a.uid).close("user").el("sid", a.sid);
    }

    /**
     * Registers the guest who asks (or a new user). The name and password travel inside rc,
     * RSA-encrypted for a key the stand-in does not have; but the program also sends the name as
     * em (RegisterThread copies the registration email into the contact email), so a name already
     * held is refused with free names built from it (sname/un). The password check (the login code
     * lc) is learned at the account's first login from this user id.
     */
    private void addRegister(Element c, Account me, Xml x) {
        if (text(c, "rc").length() == 0) {
            x.status("ERR:注册参数错误");
            return;
        }
        String em = text(c, "em");
        if (em.length() > 0 && byName(em) != null) {
            x.status("ERR:12:帐号已存在").open("sname");
            int at = em.indexOf('@') < 0 ? em.length() : em.indexOf('@');
            for (int n = 1, found = 0; found < 3; n++) {
                String free = em.substring(0, at) + n + em.substring(at);
                if (byName(free) == null) {
                    x.el("un", free);
                    found++;
                }
            }
            x.close("sname");
            return;
        }
        Account a = me != null && !me.registered ? me : newAccount();
        a.registered = true;
        a.name = em.length() > 0 ? em : null;
        a.verifier = null;
        a.nick = text(c, "nick");
        a.em = text(c, "em");
        a.mdn = text(c, "mdn");
        a.sid = newSid();
        x.ok().open("user").el("uid", a.uid).close("user").el("sid", a.sid);
    }

    private void login(Element c, Account me, Xml x) {
        String un = text(c, "un"), lc = text(c, "lc");
        Account a = byName(un);
        if (a == null && me != null && me.registered && me.name == null) {
            a = me;
            a.name = un;
        }
        if (a == null) {
            x.status("ERR:10:帐号不存在");
            return;
        }
        if (a.verifier == null && a == me) {
            a.verifier = lc;
        }
        if (!lc.equals(a.verifier)) {
            x.status("ERR:11:密码错误");
            return;
        }
        a.sid = newSid();
        x.ok().el("uid", a.uid).el("sid", a.sid);
    }

    /** The stand-in sends no messages; it says where the new password would go. */
    private void passwordReset(Element c, Xml x) {
        Account a = byName(text(c, "un"));
        if (a == null) {
            x.status("ERR:10:帐号不存在");
        } else if (text(c, "f").equals("s")) {
            if (a.ps.equals("1") && a.mdn.length() >= 7) {
                x.ok().el("des", "新密码已通过短信发送到 " + a.mdn.substring(0, 3) + "****" + a.mdn.substring(a.mdn.length() - 4));
            } else {
                x.status("ERR:13:帐号未绑定手机");
            }
        } else if (a.name.contains("@")) {
            x.ok().el("des", "新密码已发送到邮箱 " + a.name);
        } else {
            x.status("ERR:14:帐号不是邮箱,请用手机找回");
        }
    }

    private void userOperation(String k, Element c, Account me, Xml x) {
        if (k.equals("whois")) {
            x.ok().open("who").el("gen", me.gen).el("bir", me.bir).el("nm", me.nick).el("mdn", me.mdn).el("em", me.em);
            if (me.name != null) {
                x.el("user", me.name); // not known before the first login: the app keeps its own
            }
            x.el("dit", me.dit).el("sig", me.sig).el("ps", me.ps).el("us", me.us).close("who");
        } else if (k.equals("iam")) {
            Element who = child(c, "who");
            me.gen = text(who, "gen");
            me.bir = text(who, "bir");
            me.dit = text(who, "dit");
            me.nick = text(who, "nm");
            me.sig = text(who, "sig");
            x.ok();
        } else if (k.equals("changepasswd")) {
            // The new password is inside cpc (DES): the next login from this user sets the check.
            if (text(c, "cpc").length() == 0) {
                x.status("ERR:参数错误");
                return;
            }
            me.verifier = null;
            me.sid = newSid();
            x.ok().el("sid", me.sid);
        } else if (k.equals("prebind")) {
            String pn = text(c, "pn"), em = text(c, "em");
            if (text(c, "f").equals("s") && pn.matches("1\\d{10}")) {
                me.mdn = pn;
                me.ps = "1";
                x.ok();
            } else if (text(c, "f").equals("m") && em.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                me.us = "1";
                x.ok();
            } else {
                x.status(text(c, "f").equals("s") ? "ERR:15:手机号码格式不正确" : "ERR:15:邮箱格式不正确");
            }
        } else if (k.equals("removebind")) {
            if (!me.ps.equals("1")) {
                x.status("ERR:13:帐号未绑定手机");
                return;
            }
            me.ps = "0";
            me.mdn = "";
            x.ok();
        } else if (k.equals("syncmusic")) {
            syncMusic(c, me, x);
        } else {
            x.status("ERR:未知操作 " + k);
        }
    }

    /**
     * An upload (li entries) stores each changed list (nm and sc sent) and drops the lists the
     * client no longer has when it had seen the latest version; a restore (no li) sends them all.
     */
    private void syncMusic(Element c, Account me, Xml x) {
        Element lis = child(c, "lis");
        List<Element> sent = children(lis, "li");
        int clientVer = number(text(lis, "ver"), 0);
        int listsAdded = 0, listsRemoved = 0, songsAdded = 0, songsRemoved = 0;
        if (sent.isEmpty()) {
            listsAdded = me.lists.size();
            for (PlayList p : me.lists.values()) {
                songsAdded += p.songs.size();
            }
        } else {
            int ver = me.listVer + 1;
            Set<String> seen = new HashSet<String>();
            for (Element li : sent) {
                String id = text(li, "id").equals("favorite") ? "1" : text(li, "id");
                seen.add(id);
                if (child(li, "nm") == null) {
                    continue;
                }
                PlayList p = me.lists.get(id);
                if (p == null) {
                    p = new PlayList();
                    p.id = id;
                    me.lists.put(id, p);
                    listsAdded++;
                }
                List<String> songs = new ArrayList<String>();
                for (Element s : children(child(li, "sc"), "s")) {
                    songs.add(text(s, "id"));
                }
                for (String s : songs) {
                    songsAdded += p.songs.contains(s) ? 0 : 1;
                }
                for (String s : p.songs) {
                    songsRemoved += songs.contains(s) ? 0 : 1;
                }
                p.name = decode(text(li, "nm"));
                p.songs = songs;
                p.ver = ver;
            }
            if (clientVer >= me.listVer) {
                for (PlayList p : new ArrayList<PlayList>(me.lists.values())) {
                    if (!seen.contains(p.id)) {
                        me.lists.remove(p.id);
                        listsRemoved++;
                        songsRemoved += p.songs.size();
                    }
                }
            }
            if (listsAdded + listsRemoved + songsAdded + songsRemoved > 0) {
                me.listVer = ver;
            }
        }
        x.ok().el("ps", "sync").open("lis").el("ver", me.listVer).open("ln").el("an", listsAdded).el("dn", listsRemoved)
                .close("ln").open("sn").el("an", songsAdded).el("dn", songsRemoved).close("sn");
        for (PlayList p : me.lists.values()) {
            StringBuilder lines = new StringBuilder();
            for (String id : p.songs) {
                Song s = cat.song(id);
                lines.append(id).append('|').append(s == null ? "||" : s.title + "|" + s.artist + "|" + base + "/media/" + s.id + ".mp3")
                        .append('\n');
            }
            x.open("li").el("id", p.id).el("nm", p.name).el("ver", p.ver).el("sc", lines).close("li");
        }
        x.close("lis");
    }

    // ---- billing: always unpaid ----

    /** The price and the one way to pay (an SMS) for a song, its ringtone, or (no song) VIP. */
    private void auth(Element c, Account me, boolean ring, Xml x) {
        Song s = cat.song(text(c, "s"));
        if (text(c, "s").length() > 0 && s == null) {
            x.status("ERR:歌曲不存在");
            return;
        }
        if (paid) {
            x.ok().el("r", "0");
            if (s != null) {
                x.open("u").open("n").el("desc", (ring ? "铃声 " : "128K ") + s.title)
                        .el("url", !ring ? base + "/media/" + s.id + ".mp3" : s.ring ? base + "/media/" + s.id + ".mp3?ring=1" : "").el("type", "128K").close("n").close("u");
            }
            return;
        }
        String kind = s == null ? "vip" : ring ? "ring" : "song";
        String price = cat.prices.get(kind);
        String id = kind + "-" + (s == null ? "month" : s.id);
        String desc = s == null ? "开通包月VIP,每月" + price + "元" : "下载《" + s.title + "》" + (ring ? "铃音" : "") + "需付费" + price + "元";
        x.ok().el("r", "-1").open("ctp").el("ctpid", id).el("desc", desc).open("ct").el("ctid", id + "-sms")
                .el("desc", "短信支付" + price + "元").open("pay").open("sms").open("sm").el("no", cat.smsNumber)
                .el("text", "DM " + id + " " + (me == null ? "" : me.uid)).close("sm").close("sms").close("pay")
                .close("ct").open("ct").el("ctid", id + "-web").el("desc", "网页支付" + price + "元").open("pay")
                .open("thirdp").el("url", base + "/pay?item=" + id).close("thirdp").close("pay").close("ct").close("ctp");
    }

    // ---- media and pages ----

    /** The whole file for streaming (seg=) or without Range; else the asked part, 206. */
    private void media(HttpExchange ex, Song s, Map<String, String> query) throws IOException {
        if (s == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "no such song");
            return;
        }
        byte[] audio = s.audio;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || query.containsKey("seg") || !range.startsWith("bytes=")) {
            send(ex, 200, "audio/mpeg", audio);
            return;
        }
        String[] ends = range.substring(6).split("-", 2);
        int from = Integer.parseInt(ends[0].trim());
        int to = ends[1].trim().length() == 0 ? audio.length - 1 : (int) Math.min(Long.parseLong(ends[1].trim()), audio.length - 1);
        if (from >= audio.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + audio.length);
            send(ex, 206, "audio/mpeg", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + audio.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(audio, from, part, 0, part.length);
        send(ex, 206, "audio/mpeg", part);
    }

    /** The song's WML trial page: cover, facts, first lyric lines, its download link, and the next "rol" song. */
    private String rolPage(Song s) {
        StringBuilder p = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wml><card title=\"");
        p.append(Xml.escape("试听 " + s.title)).append("\"><p><img src=\"/imageproxynew/scaleImage?url=cv_").append(s.id)
                .append("&amp;w=64&amp;h=64&amp;s=70&amp;c=0\" alt=\"\"/></p><p>")
                .append(Xml.escape(s.title + " - " + s.artist)).append("<br/>")
                .append(Xml.escape("专辑:" + s.album + " 时长:" + s.length)).append("</p><p>");
        String[] lines = s.words().trim().split("\\s*\n\\s*");
        for (int i = 1; i < Math.min(lines.length, 4); i++) {
            p.append(Xml.escape(lines[i].trim())).append("<br/>");
        }
        p.append("</p><p><a href=\"download?id=").append(s.id).append("\">下载完整歌曲</a></p>");
        List<Song> all = new ArrayList<Song>(cat.songs.values());
        for (int i = 1; i < all.size(); i++) {
            Song next = all.get((all.indexOf(s) + i) % all.size());
            if (next.rol) {
                p.append("<p><a href=\"/rol?id=").append(next.id).append("\">").append(Xml.escape("试听下一首:" + next.title))
                        .append("</a></p>");
                break;
            }
        }
        return p.append("</card></wml>").toString();
    }

    // ---- plumbing ----

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Always with Content-Length (-1 makes the server send "Content-length: 0"). */
    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    /** URL-decoding (UTF-8) that keeps a value which is not URL-encoded. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    /** The request's root element; a raw '&' in a value is taken as text. */
    private static Element parse(byte[] body) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler() {
            public void fatalError(SAXParseException e) throws SAXException {
                throw e;
            }
        });
        try {
            return builder.parse(new ByteArrayInputStream(body)).getDocumentElement();
        } catch (SAXException e) {
            String s = new String(body, StandardCharsets.UTF_8).replaceAll("&(?!(amp|lt|gt|quot|apos|#\\d+|#x[0-9a-fA-F]+);)", "&amp;");
            return builder.parse(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        }
    }

    private static Element child(Element e, String name) {
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static List<Element> children(Element e, String name) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static String text(Element e, String name) {
        Element c = child(e, name);
        return c == null ? "" : c.getTextContent().trim();
    }

    /** Builds the reply: every value is a child element with escaped text. */
    static final class Xml {
        private final StringBuilder sb = new StringBuilder();

        Xml open(String name) {
            sb.append('<').append(name).append('>');
            return this;
        }

        Xml close(String name) {
            sb.append("</").append(name).append('>');
            return this;
        }

        Xml el(String name, Object value) {
            open(name);
            sb.append(escape(String.valueOf(value)));
            return close(name);
        }

        Xml status(String sc) {
            return open("srsh").el("sc", sc).close("srsh");
        }

        Xml ok() {
            return status("OK");
        }

        static String escape(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        public String toString() {
            return sb.toString();
        }
    }
}
