// A small replacement of the app's IM server, for running and testing the app on this machine.
// Start it from /work/main with:
//   javac -d target/imserver stubs/server/imserver/*.java && java -cp target/imserver imserver.ImServer stubs/server/data.txt
// It listens on 127.0.0.1 only: TCP 5510 (the session; avatar upload UPUF on its own connection), TCP 5513
// (attachment upload MUPF and download DNF, one connection per transfer) and HTTP 5590 (avatars, add-in pages and
// images, /down/update.json and the update package). The data file format is described at the top of
// stubs/server/data.txt. Tests start it in their JVM with ImServer.start(dataFile), stop() it, and read its state
// with the accessors below; ImServer.log = false silences the request log.
package imserver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import imserver.Org.Group;
import imserver.Org.Msg;
import imserver.Org.Notice;
import imserver.Org.StoredFile;
import imserver.Org.User;

public final class ImServer {
    public static final int IM_PORT = 5510, FILE_PORT = 5513, HTTP_PORT = 5590;
    /** One line per request on stdout; tests may turn it off. */
    public static volatile boolean log = true;

    /** IMPower bits: 0x10 may change the profile, 0x8000 may change the name (UserInfoActivity). */
    private static final int IM_POWER = 0x10 | 0x8000;
    private static final int MSGFLAG_ONLINE_ONLY = 0x4, MSGFLAG_SERVER_NOSAVE = 0x8;
    /** Error codes the client knows (IMError) and a few of this server's own. */
    private static final int E_NO_USER = 205, E_BAD_PASSWORD = 208, E_ELSEWHERE = 223;
    private static final int E_BAD_REQUEST = 400, E_NOT_LOGGED_IN = 401, E_DENIED = 403, E_NOT_FOUND = 404;
    /** The offline list follows the login reply after this pause, so the client can open its message store first. */
    private static final long OFFLINE_PUSH_DELAY_MS = 300;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter LOG_TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    private enum Kind { IM, FILE, HTTP }

    private final Org org;
    private final List<ServerSocket> listeners = new ArrayList<>();
    private final List<Thread> acceptors = new ArrayList<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    /** The logged-in connection of each user; guarded by org. */
    private final Map<String, Conn> online = new HashMap<>();
    private long msgIndex;
    private volatile boolean stopped;

    private ImServer(Org org) {
        this.org = org;
    }

    public static void main(String[] args) throws Exception {
        Path data = Path.of(args.length > 0 ? args[0] : "stubs/server/data.txt");
        ImServer server = start(data);
        System.out.println("IM server on 127.0.0.1: " + server.imPort() + " session, " + server.filePort()
                + " files, " + server.httpPort() + " http; data " + data.toAbsolutePath());
        new CountDownLatch(1).await();
    }

    /** Loads the data file and listens on the default ports 5510, 5513 and 5590. */
    public static ImServer start(Path dataFile) throws IOException {
        return start(dataFile, IM_PORT, FILE_PORT, HTTP_PORT);
    }

    /** As start(dataFile) on other ports (0 = any free port); the app itself always uses 5513 and 5590. */
    public static ImServer start(Path dataFile, int imPort, int filePort, int httpPort) throws IOException {
        ImServer server = new ImServer(Org.load(dataFile));
        try {
            server.listen(imPort, Kind.IM);
            server.listen(filePort, Kind.FILE);
            server.listen(httpPort, Kind.HTTP);
        } catch (IOException e) {
            server.stop();
            throw e;
        }
        return server;
    }

    /** Closes the listening ports and every open connection. */
    public void stop() {
        stopped = true;
        for (ServerSocket s : listeners) closeQuietly(s);
        for (Socket s : sockets) closeQuietly(s);
        // a port is free again only once the thread blocked in its accept has left it
        for (Thread t : acceptors) {
            try {
                t.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public int imPort() { return listeners.get(0).getLocalPort(); }

    public int filePort() { return listeners.get(1).getLocalPort(); }

    public int httpPort() { return listeners.get(2).getLocalPort(); }

    // ---- read access for tests ----

    public String password(String login) {
        synchronized (org) {
            User u = org.users.get(login);
            return u == null ? null : u.password;
        }
    }

    /** The profile fields (NAME, SEX, DEPTINFO, JOBTITLE, MOBILE, PHONE, EMAIL, PIC, NOTE, BIRTHDAY). */
    public Map<String, String> profile(String login) {
        synchronized (org) {
            User u = org.users.get(login);
            return u == null ? null : new LinkedHashMap<>(u.profile);
        }
    }

    /** The push token from STK (or MobileToken at login), "" if none. */
    public String pushToken(String login) {
        synchronized (org) {
            User u = org.users.get(login);
            return u == null ? null : u.pushToken;
        }
    }

    public String sessionId(String login) {
        synchronized (org) {
            User u = org.users.get(login);
            return u == null ? null : u.sessionId;
        }
    }

    public boolean isOnline(String login) {
        synchronized (org) {
            return online.containsKey(login);
        }
    }

    /** Ids of the custom groups the user owns. */
    public List<String> groupIds(String login) {
        synchronized (org) {
            return org.groups.values().stream().filter(g -> g.owner.equals(login)).map(g -> g.id).toList();
        }
    }

    public String groupName(String groupId) {
        synchronized (org) {
            Group g = org.groups.get(groupId);
            return g == null ? null : g.name;
        }
    }

    public List<String> groupMembers(String groupId) {
        synchronized (org) {
            Group g = org.groups.get(groupId);
            return g == null ? null : List.copyOf(g.members);
        }
    }

    /** Ids of the teams the user is a member of. */
    public List<String> teamIds(String login) {
        synchronized (org) {
            return org.teams.values().stream().filter(t -> t.members.contains(login)).map(t -> t.id).toList();
        }
    }

    public String teamName(String teamId) {
        synchronized (org) {
            Group t = org.teams.get(teamId);
            return t == null ? null : t.name;
        }
    }

    public String teamCreator(String teamId) {
        synchronized (org) {
            Group t = org.teams.get(teamId);
            return t == null ? null : t.owner;
        }
    }

    public List<String> teamMembers(String teamId) {
        synchronized (org) {
            Group t = org.teams.get(teamId);
            return t == null ? null : List.copyOf(t.members);
        }
    }

    /** The bytes stored under a UFL (MUPF uploads and notice attachments), or null. */
    public byte[] storedFile(String ufl) {
        synchronized (org) {
            StoredFile f = org.files.get(ufl);
            return f == null ? null : f.bytes().clone();
        }
    }

    public List<String> storedFileIds() {
        synchronized (org) {
            return List.copyOf(org.files.keySet());
        }
    }

    /** An avatar uploaded with UPUF, by file name, or null. */
    public byte[] avatar(String fileName) {
        synchronized (org) {
            byte[] b = org.avatars.get(fileName);
            return b == null ? null : b.clone();
        }
    }

    /** MsgIDs waiting for the user to log in. */
    public List<String> offlineMessageIds(String login) {
        synchronized (org) {
            return org.offline.getOrDefault(login, List.of()).stream().map(m -> m.id).toList();
        }
    }

    /** MsgIDs of every stored message, oldest first. */
    public List<String> historyMessageIds() {
        synchronized (org) {
            return org.history.stream().map(m -> m.id).toList();
        }
    }

    // ---- connections ----

    /** One client connection; writes are whole commands, each in one write. */
    private static final class Conn {
        final Socket socket;
        final Kind kind;
        final OutputStream out;
        String user;
        volatile boolean closed;
        boolean pushOffline;
        final List<String> trace = new ArrayList<>();

        Conn(Socket socket, Kind kind) throws IOException {
            this.socket = socket;
            this.kind = kind;
            this.out = socket.getOutputStream();
        }

        boolean send(Cmd cmd) {
            boolean ok = write(cmd.bytes());
            trace.add(cmd.name + (ok ? "" : "(failed)"));
            return ok;
        }

        synchronized boolean write(byte[] bytes) {
            if (closed) return false;
            try {
                out.write(bytes);
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            closed = true;
            closeQuietly(socket);
        }

        String localHost() {
            return socket.getLocalAddress().getHostAddress();
        }
    }

    private void listen(int port, Kind kind) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        listeners.add(ss);
        acceptors.add(daemon("imserver-" + kind + "-" + ss.getLocalPort(), () -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    sockets.add(s);
                    daemon("imserver-conn-" + s.getPort(), () -> serve(s, kind));
                } catch (IOException e) {
                    if (!stopped) System.err.println("imserver: accept on " + port + " failed: " + e);
                }
            }
        }));
    }

    private static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void serve(Socket socket, Kind kind) {
        Conn c = null;
        try {
            c = new Conn(socket, kind);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            Cmd q;
            while (!c.closed && (q = Cmd.read(in)) != null) {
                boolean keepOpen = false;
                if (kind == Kind.HTTP && (q.name.equals("GET") || q.name.equals("HEAD"))) {
                    http(c, q);
                } else if (kind == Kind.HTTP) {
                    c.write(httpResponse(400, "text/plain", "bad request\n".getBytes(StandardCharsets.UTF_8), true));
                } else {
                    synchronized (org) {
                        keepOpen = dispatch(c, q);
                    }
                }
                logLine(c, q);
                if (!keepOpen) break;
                if (c.pushOffline) {
                    c.pushOffline = false;
                    Thread.sleep(OFFLINE_PUSH_DELAY_MS);
                    synchronized (org) {
                        pushOffline(c, "N_NTEL", false);
                    }
                    if (!c.trace.isEmpty()) logLine(c, null);
                }
            }
        } catch (IOException e) {
            if (!stopped && c != null && !c.closed && log) System.out.println(stamp(c) + "connection error: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (c != null) {
                synchronized (org) {
                    if (c.user != null && online.get(c.user) == c) online.remove(c.user);
                }
            }
            closeQuietly(socket);
            sockets.remove(socket);
        }
    }

    /** Handles one command; false closes the connection. Runs with the org locked. */
    private boolean dispatch(Conn c, Cmd q) {
        String name = q.name.toUpperCase(Locale.ROOT);
        if (c.kind == Kind.FILE) {
            switch (name) {
                case "MUPF" -> onUpload(c, q);
                case "DNF" -> onDownload(c, q);
                default -> err(c, E_BAD_REQUEST, q.name);
            }
            return true;
        }
        if (c.user == null && !Set.of("USL", "USR", "CCL", "UPUF").contains(name)) {
            err(c, E_NOT_LOGGED_IN, q.name);
            return true;
        }
        switch (name) {
            case "USL" -> onLogin(c, q);
            case "USR" -> onRelogin(c, q);
            case "CCL" -> c.send(new Cmd("CCL"));
            case "UOT" -> {
                c.send(new Cmd("OUT", "0"));
                online.remove(c.user, c);
                return false;
            }
            case "MSG" -> onMessage(c, q);
            case "SMR", "RUM", "ULMI", "AMF" -> { }
            case "STK" -> org.users.get(c.user).pushToken = q.get("MobileToken");
            case "CHG" -> org.users.get(c.user).status = parseInt(q.param(0), 5);
            case "RNTE" -> pushOffline(c, "RNTE", true);
            case "RNM" -> onReadPage(c, q);
            case "SYNCM" -> onSync(c, q);
            case "LAF" -> onListAll(c, q);
            case "LIMM" -> onListMembers(c, q);
            case "NEG", "DMG", "RMG", "AUI", "DMF" -> onGroup(c, q, name);
            case "NTM", "ATMU", "RTMU", "TDEL" -> onTeam(c, q, name);
            case "SHU" -> onSearch(c, q);
            case "USIM" -> onUserInfo(c, q);
            case "CHI" -> onChangeInfo(c, q);
            case "PSW" -> onPassword(c, q);
            case "LCA" -> onAddins(c);
            case "LBD" -> onNotices(c, q);
            case "RBD" -> onNotice(c, q);
            case "UPUF" -> onAvatar(c, q);
            default -> err(c, E_BAD_REQUEST, q.name);
        }
        return true;
    }

    private static void err(Conn c, int code, String method) {
        c.send(new Cmd("ERR").prop("ErrorCode", code).prop("Method", method));
    }

    // ---- login ----

    private void onLogin(Conn c, Cmd q) {
        User u = org.users.get(q.get("LoginName"));
        if (u == null) {
            err(c, E_NO_USER, "USL");
            return;
        }
        if (!u.password.equals(q.get("P"))) {
            err(c, E_BAD_PASSWORD, "USL");
            return;
        }
        u.sessionId = "0_{" + UUID.randomUUID().toString().toUpperCase(Locale.ROOT) + "}";
        if (!q.get("MobileToken").isEmpty()) u.pushToken = q.get("MobileToken");
        bind(c, u, true);
        c.send(new Cmd("USL", "OK")
                .prop("UserID", u.login).prop("loginname", u.login).prop("username", u.name())
                .prop("ServerID", "1").prop("Roles", "1").prop("clientflag", 0)
                .prop("AVServer", c.localHost()).prop("UserToken", UUID.randomUUID().toString())
                .prop("SessionID", u.sessionId).prop("MsgDocSvr", "").prop("ServerFlag", 0)
                .prop("IMPower", IM_POWER).prop("ItemIndex", u.index).prop("companyname", org.company)
                .prop("Note", u.profile.get("NOTE")).prop("Pic", u.pic()).prop("servertime", now()));
        c.pushOffline = true;
    }

    /** USR: a reconnect with the session id of the last login; refused while another login holds the account. */
    private void onRelogin(Conn c, Cmd q) {
        User u = org.users.get(q.get("LoginName"));
        if (u == null) {
            err(c, E_NO_USER, "USR");
            return;
        }
        if (!u.password.equals(q.get("P"))) {
            err(c, E_BAD_PASSWORD, "USR");
            return;
        }
        String sid = q.get("SessionID");
        Conn current = online.get(u.login);
        if (current != null && current != c && !u.sessionId.equals(sid)) {
            err(c, E_ELSEWHERE, "USR");
            return;
        }
        if (!sid.isEmpty()) u.sessionId = sid;
        bind(c, u, false);
        c.send(new Cmd("USR").prop("SessionID", u.sessionId).prop("loginname", u.login).prop("servertime", now()));
    }

    /** Makes c the user's connection; an older one is told OUT 223 (with kick) or just closed. */
    private void bind(Conn c, User u, boolean kick) {
        if (c.user != null && !c.user.equals(u.login)) online.remove(c.user, c);
        Conn old = online.put(u.login, c);
        if (old != null && old != c) {
            if (kick) old.write(new Cmd("OUT", String.valueOf(E_ELSEWHERE)).bytes());
            old.close();
            c.trace.add("kicked " + u.login + "@" + old.socket.getPort());
        }
        c.user = u.login;
    }

    // ---- messages ----

    private void onMessage(Conn c, Cmd q) {
        int type = parseInt(q.get("MsgType"), -1);
        int flag = q.get("MsgFlag").isEmpty() ? 0 : parseInt(q.get("MsgFlag"), -1);
        String id = q.get("MsgID");
        // the client sends call signalling (command messages) without an id
        if (id.isEmpty() && type == 1) id = "{" + UUID.randomUUID().toString().toUpperCase(Locale.ROOT) + "}";
        if (type < 0 || flag < 0 || id.isEmpty()) {
            err(c, E_BAD_REQUEST, "MSG");
            return;
        }
        User from = org.users.get(c.user);
        List<String> to = new ArrayList<>();
        Group team = null;
        if (type == 7) {
            team = org.teams.get(q.get("TalkID"));
            if (team == null || !team.members.contains(c.user)) {
                err(c, E_NOT_FOUND, "MSG");
                return;
            }
            for (String m : team.members) if (!m.equals(c.user)) to.add(m);
        } else {
            for (String r : q.get("Receivers").split(";")) {
                String rid = r.split(",")[0].trim();
                if (rid.isEmpty() || to.contains(rid)) continue;
                if (!org.users.containsKey(rid)) {
                    err(c, E_NO_USER, "MSG");
                    return;
                }
                to.add(rid);
            }
            if (to.isEmpty()) {
                err(c, E_BAD_REQUEST, "MSG");
                return;
            }
        }
        String date = now();
        Cmd rcm = new Cmd("N_RCM");
        for (String[] p : q.props()) {
            if (!p[0].equalsIgnoreCase("SessionID")) rcm.prop(p[0], p[1]);
        }
        rcm.set("Sender", c.user);
        if (rcm.get("SenderName").isEmpty() || rcm.get("SenderName").equals("null")) rcm.set("SenderName", from.name());
        rcm.set("SendDate", date).set("DataPath", "Message/" + date.substring(0, 10).replace("-", ""));
        rcm.set("SenderIP", c.socket.getInetAddress().getHostAddress());
        if (type == 0) rcm.set("TalkID", c.user).set("TalkName", from.name());
        if (team != null) {
            rcm.set("TalkName", team.name);
            if (rcm.get("Receivers").isEmpty()) rcm.set("Receivers", receivers(team));
        }
        rcm.body(q.body);
        Msg m = new Msg(++msgIndex, id, c.user, team == null ? null : team.id, date, to, rcm);
        if ((flag & MSGFLAG_SERVER_NOSAVE) == 0) org.history.add(m);
        deliver(c, m, (flag & (MSGFLAG_ONLINE_ONLY | MSGFLAG_SERVER_NOSAVE)) != 0);
        c.send(new Cmd("MSG").prop("MsgID", id).prop("SendDate", date).prop("MsgType", type));
    }

    /** Sends N_RCM to each online receiver; keeps it for the others unless onlineOnly. */
    private void deliver(Conn requester, Msg m, boolean onlineOnly) {
        for (String r : m.to) {
            Conn rc = online.get(r);
            if (rc != null && rc.write(m.rcm.bytes())) {
                requester.trace.add("N_RCM>" + r);
            } else if (!onlineOnly) {
                org.offline.computeIfAbsent(r, k -> new ArrayList<>()).add(m);
                requester.trace.add("kept for " + r);
            }
        }
    }

    private String receivers(Group team) {
        List<String> list = new ArrayList<>();
        for (String m : team.members) list.add(m + "," + org.users.get(m).name());
        return String.join(";", list);
    }

    /** Sends the user's offline messages as an NteList (N_NTEL after login, RNTE on request). */
    private void pushOffline(Conn c, String name, boolean evenIfNone) {
        if (c.closed || c.user == null) return;
        List<Msg> list = org.offline.remove(c.user);
        if (list == null && !evenIfNone) return;
        if (list == null) list = List.of();
        if (!c.send(new Cmd(name).body(nteList(list, c.user, true))) && !list.isEmpty()) {
            org.offline.put(c.user, new ArrayList<>(list));
        }
    }

    /** RNM: one conversation's stored messages before LastIndex, the last ReadCount of them. */
    private void onReadPage(Conn c, Cmd q) {
        String type = q.get("UmItemType"), id = q.get("UmItemID");
        long last = parseLong(q.get("LastIndex"), 0);
        int count = parseInt(q.get("ReadCount"), 0);
        List<Msg> page = new ArrayList<>();
        for (Msg m : org.history) {
            String[] talk = m.talkOf(c.user);
            if (involves(m, c.user) && talk[0].equals(type) && talk[1].equals(id) && (last <= 0 || m.index < last)) page.add(m);
        }
        int n = count > 0 ? count : 20;
        page = page.subList(Math.max(0, page.size() - n), page.size());
        c.send(new Cmd("RNM").prop("UmItemType", type).prop("UmItemID", id).body(nteList(page, c.user, false)));
    }

    /** SYNCM: the user's stored messages sent between BeginDate and EndDate (yyyy-MM-dd[ HH:mm:ss]). */
    private void onSync(Conn c, Cmd q) {
        String begin = q.get("BeginDate"), end = q.get("EndDate");
        if (end.length() == 10) end += " 23:59:59";
        List<Msg> list = new ArrayList<>();
        for (Msg m : org.history) {
            if (involves(m, c.user) && m.date.compareTo(begin) >= 0 && (end.isEmpty() || m.date.compareTo(end) <= 0)) list.add(m);
        }
        c.send(new Cmd("SYNCM").prop("BeginDate", begin).prop("EndDate", q.get("EndDate")).body(nteList(list, c.user, false)));
    }

    private static boolean involves(Msg m, String login) {
        return m.sender.equals(login) || m.to.contains(login);
    }

    /** The NteList XML of CNtelMgr: per conversation an RMMSG count item (if counts), then its messages. */
    private static String nteList(List<Msg> msgs, String login, boolean counts) {
        Map<String, List<Msg>> byTalk = new LinkedHashMap<>();
        for (Msg m : msgs) byTalk.computeIfAbsent(String.join("\n", m.talkOf(login)), k -> new ArrayList<>()).add(m);
        StringBuilder b = new StringBuilder("<?xml version='1.0' encoding='utf-8'?><NteList><Group Type='Msg'>");
        for (Map.Entry<String, List<Msg>> e : byTalk.entrySet()) {
            String[] talk = e.getKey().split("\n", 2);
            String attrs = " UmItemID='" + Org.xml(talk[1]) + "' UmItemType='" + talk[0] + "'";
            if (counts) b.append("<Item Name='RMMSG'").append(attrs).append(" Count='").append(e.getValue().size()).append("'/>");
            for (Msg m : e.getValue()) {
                // XML turns CR LF into LF, so the body goes in with LF only and Content-Length counts that.
                Cmd msg = m.rcm.renamed("MSG");
                msg.body(msg.text().replace("\r\n", "\n").replace('\r', '\n'));
                b.append("<Item MsgIndex='").append(m.index).append("'").append(attrs).append('>')
                        .append(Org.cdata(new String(msg.bytes(), StandardCharsets.UTF_8))).append("</Item>");
            }
        }
        return b.append("</Group></NteList>").toString();
    }

    // ---- contacts and organisation ----

    /** LAF: the user's custom groups (type 31), each followed by its members (type 1, PID = group id). */
    private void onListAll(Conn c, Cmd q) {
        StringBuilder items = new StringBuilder();
        int index = 0;
        for (Group g : org.groups.values()) {
            if (!g.owner.equals(c.user)) continue;
            item(items, 31, g.id, g.name, index++);
            for (String m : g.members) userItem(items, org.users.get(m), index++, "PID", g.id);
        }
        c.send(new Cmd("LAF").prop("PItemType", q.get("PItemType")).prop("PItemID", q.get("PItemID")).body(umInfo(items)));
    }

    /**
     * LIMM type id: 100 -> views; 10 view -> its departments; 10 -1 -> my custom groups; 10 -3 -> my teams
     * (RelType 1 = created by me); 30 dept -> sub-departments and users; 31 group / 9 team -> members.
     */
    private void onListMembers(Conn c, Cmd q) {
        String type = q.params.isEmpty() ? q.get("PItemType") : q.param(0);
        String id = q.params.size() < 2 ? q.get("PItemID") : q.param(1);
        StringBuilder items = new StringBuilder();
        int index = 0;
        if (type.equals("100")) {
            for (Org.Unit v : org.units.values()) if (v.view) item(items, 10, v.id, v.name, v.index, "ViewType", "0");
        } else if (type.equals("10") && id.equals("-1")) {
            for (Group g : org.groups.values()) if (g.owner.equals(c.user)) item(items, 31, g.id, g.name, index++);
        } else if (type.equals("10") && id.equals("-3")) {
            for (Group t : org.teams.values()) {
                if (t.members.contains(c.user)) item(items, 9, t.id, t.name, index++, "RelType", t.owner.equals(c.user) ? "1" : "0");
            }
        } else if (type.equals("10") || type.equals("30")) {
            for (Org.Unit d : org.units.values()) if (!d.view && d.parent.equals(id)) item(items, 30, d.id, d.name, d.index);
            for (User u : org.users.values()) if (u.dept.equals(id)) userItem(items, u, u.index);
        } else if (type.equals("31")) {
            Group g = org.groups.get(id);
            if (g != null && g.owner.equals(c.user)) for (String m : g.members) userItem(items, org.users.get(m), index++, "PID", g.id);
        } else if (type.equals("9")) {
            Group t = org.teams.get(id);
            if (t != null && t.members.contains(c.user)) {
                for (String m : t.members) userItem(items, org.users.get(m), index++, "RelType", m.equals(t.owner) ? "1" : "0");
            }
        }
        c.send(new Cmd("LIMM", q.params.toArray(new String[0])).prop("PItemType", type).prop("PItemID", id).body(umInfo(items)));
    }

    /** The UmInfo XML that XCAdXMLMgr.XParseXmlString reads: no declaration, no whitespace between items. */
    private static String umInfo(StringBuilder items) {
        return "<Body><Prop><UmInfo>" + items + "</UmInfo></Prop></Body>";
    }

    private static void item(StringBuilder b, int type, String id, String name, int index, String... attrs) {
        b.append("<I Type='").append(type).append("' ID='").append(Org.xml(id)).append("' Name='").append(Org.xml(name))
                .append("' Index='").append(index).append('\'');
        for (int i = 0; i + 1 < attrs.length; i += 2) b.append(' ').append(attrs[i]).append("='").append(Org.xml(attrs[i + 1])).append('\'');
        b.append("/>");
    }

    private void userItem(StringBuilder b, User u, int index, String... attrs) {
        List<String> all = new ArrayList<>(List.of(attrs));
        all.addAll(List.of("Pic", u.pic(), "Note", u.profile.get("NOTE"),
                "OnlineState", online.containsKey(u.login) ? "5" : "1"));
        item(b, 1, u.login, u.name(), index, all.toArray(new String[0]));
    }

    /** NEG / DMG / RMG / AUI / DMF: create, delete, rename a custom group of the user; add, remove a member. */
    private void onGroup(Conn c, Cmd q, String name) {
        if (name.equals("NEG")) {
            String groupName = String.join(" ", q.params.subList(Math.min(2, q.params.size()), q.params.size()));
            if (groupName.isEmpty()) {
                err(c, E_BAD_REQUEST, name);
                return;
            }
            Group g = new Group(org.newId("G"), c.user, groupName);
            org.groups.put(g.id, g);
            c.send(new Cmd("NEG").prop("GroupID", g.id).prop("GroupName", g.name));
            return;
        }
        String groupId = name.equals("AUI") ? (q.get("PItemID").isEmpty() ? q.param(2) : q.get("PItemID")) : q.get("GroupID");
        Group g = org.groups.get(groupId);
        if (g == null || !g.owner.equals(c.user)) {
            err(c, E_NOT_FOUND, name);
            return;
        }
        Cmd reply = new Cmd(name).prop("GroupID", g.id);
        switch (name) {
            case "DMG" -> org.groups.remove(g.id);
            case "RMG" -> {
                if (q.get("NewGroupName").isEmpty()) {
                    err(c, E_BAD_REQUEST, name);
                    return;
                }
                g.name = q.get("NewGroupName");
                reply.prop("NewGroupName", g.name);
            }
            case "AUI" -> {
                String login = q.get("LoginName");
                if (!org.users.containsKey(login)) {
                    err(c, E_NO_USER, name);
                    return;
                }
                if (!g.members.contains(login)) g.members.add(login);
                reply.prop("LoginName", login);
            }
            default -> { // DMF
                if (!g.members.remove(q.get("FLoginName"))) {
                    err(c, E_NOT_FOUND, name);
                    return;
                }
                reply.prop("FLoginName", q.get("FLoginName"));
            }
        }
        c.send(reply);
    }

    /** NTM create / ATMU add member / RTMU remove member or quit / TDEL dissolve (creator) or quit (member). */
    private void onTeam(Conn c, Cmd q, String name) {
        if (name.equals("NTM")) {
            String teamName = q.get("TeamName");
            if (teamName.isEmpty()) {
                err(c, E_BAD_REQUEST, name);
                return;
            }
            Group t = new Group(org.newId("T"), c.user, teamName);
            t.members.add(c.user);
            org.teams.put(t.id, t);
            c.send(new Cmd("NTM").prop("TeamId", t.id).prop("TeamName", t.name));
            return;
        }
        Group t = org.teams.get(name.equals("TDEL") ? q.get("TeamName") : q.get("TeamID"));
        // a member acts on the team; anyone may add himself (a team's QR code)
        if (t == null || !t.members.contains(c.user) && !(name.equals("ATMU") && q.get("LoginName").equals(c.user))) {
            err(c, E_NOT_FOUND, name);
            return;
        }
        String login = q.get("LoginName");
        String me = org.users.get(c.user).name();
        if (name.equals("ATMU")) {
            if (!org.users.containsKey(login)) {
                err(c, E_NO_USER, name);
                return;
            }
            if (!t.members.contains(login)) t.members.add(login);
        } else if (name.equals("RTMU") && !login.equals(c.user)) {
            if (!t.owner.equals(c.user) || !t.members.contains(login)) {
                err(c, E_DENIED, name);
                return;
            }
            teamNotice(c, t, "SM_RemoveUser", org.users.get(login).name() + " 被 " + me + " 移出了群", t.members);
            t.members.remove(login);
        } else if (name.equals("TDEL") && t.owner.equals(c.user)) {
            teamNotice(c, t, "SM_DissolveTeam", me + " 解散了群 " + t.name, t.members);
            org.teams.remove(t.id);
        } else { // RTMU of oneself, or TDEL by a member: quit
            t.members.remove(c.user);
            if (t.members.isEmpty()) org.teams.remove(t.id);
            else teamNotice(c, t, "SM_QuitTeam", me + " 退出了群 " + t.name, t.members);
        }
        c.send(new Cmd(name).prop("TeamID", t.id).prop("LoginName", name.equals("TDEL") ? c.user : login));
    }

    /** A team system message (exmsg, ExType SM_*) from the acting user to the given members. */
    private void teamNotice(Conn c, Group t, String exType, String text, List<String> members) {
        User actor = org.users.get(c.user);
        String id = "{" + UUID.randomUUID().toString().toUpperCase(Locale.ROOT) + "}", date = now();
        Cmd rcm = new Cmd("N_RCM").prop("Account", actor.login).prop("Sender", actor.login)
                .prop("SenderName", actor.name()).prop("MsgID", id).prop("MsgType", 7).prop("Charset", "UTF-8")
                .prop("attachment-count", 0).prop("pic", actor.pic()).prop("TalkID", t.id).prop("TalkName", t.name)
                .prop("Receivers", receivers(t)).prop("Content-Type", "exmsg").prop("ExType", exType)
                .prop("MsgFlag", 0).prop("SendDate", date).body(text);
        Msg m = new Msg(++msgIndex, id, actor.login, t.id, date, List.copyOf(members), rcm);
        org.history.add(m);
        deliver(c, m, false);
    }

    // ---- users ----

    /** SHU: users whose login or name contains FindString (ignoring case). */
    private void onSearch(Conn c, Cmd q) {
        String find = q.get("FindString").toLowerCase(Locale.ROOT);
        StringBuilder b = new StringBuilder("<Users>");
        for (User u : org.users.values()) {
            if (u.login.toLowerCase(Locale.ROOT).contains(find) || u.name().toLowerCase(Locale.ROOT).contains(find)) {
                b.append("<User LoginName='").append(Org.xml(u.login)).append("' Name='").append(Org.xml(u.name()))
                        .append("' Pic='").append(Org.xml(u.pic())).append("'/>");
            }
        }
        c.send(new Cmd("SHU").prop("FindString", q.get("FindString")).body(b.append("</Users>").toString()));
    }

    /** USIM: the profile XML UserInfoActivity reads (CAdXMLMgr.ParseXmlString); no body for an unknown user. */
    private void onUserInfo(Conn c, Cmd q) {
        User u = org.users.get(q.get("LoginName"));
        Cmd reply = new Cmd("USIM").prop("LoginName", q.get("LoginName"));
        if (u != null) {
            StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Body><Prop>");
            for (Map.Entry<String, String> e : u.profile.entrySet()) {
                b.append('<').append(e.getKey()).append('>').append(Org.xml(e.getValue())).append("</").append(e.getKey()).append('>');
            }
            reply.body(b.append("</Prop></Body>").toString());
        }
        c.send(reply);
    }

    /** CHI login, Infos:KEY=value: changes one field of the user's own profile. */
    private void onChangeInfo(Conn c, Cmd q) {
        String infos = q.get("Infos");
        int eq = infos.indexOf('=');
        String key = eq < 0 ? "" : infos.substring(0, eq).trim().toUpperCase(Locale.ROOT);
        if (!q.param(0).isEmpty() && !q.param(0).equals(c.user)) {
            err(c, E_DENIED, "CHI");
        } else if (!Org.PROFILE_KEYS.contains(key)) {
            err(c, E_BAD_REQUEST, "CHI");
        } else {
            org.users.get(c.user).profile.put(key, infos.substring(eq + 1));
            c.send(new Cmd("CHI", c.user).prop("Infos", infos));
        }
    }

    private void onPassword(Conn c, Cmd q) {
        User u = org.users.get(c.user);
        if (!u.password.equals(q.get("OP"))) {
            err(c, E_BAD_PASSWORD, "PSW");
        } else if (q.get("NP").isEmpty()) {
            err(c, E_BAD_REQUEST, "PSW");
        } else {
            u.password = q.get("NP");
            c.send(new Cmd("PSW").prop("LoginName", u.login));
        }
    }

    /** UPUF on its own connection: stores the avatar, makes it the user's PIC (served at /QD/UserFace/). */
    private void onAvatar(Conn c, Cmd q) {
        User u = org.users.get(q.get("LoginName"));
        if (u == null || !hasSession(u, q)) {
            err(c, E_NOT_LOGGED_IN, "UPUF");
            return;
        }
        String file = Path.of(q.get("FileName").replace('\\', '/')).getFileName() + "";
        if (file.isEmpty() || file.equals("null") || q.body.length == 0) {
            err(c, E_BAD_REQUEST, "UPUF");
            return;
        }
        org.avatars.put(file, q.body);
        u.profile.put("PIC", file);
        c.send(new Cmd("UPUF", "OK").prop("LoginName", u.login).prop("FileName", file).prop("Pic", file));
    }

    /** A file-port or avatar request must carry the session id of the account's last login. */
    private static boolean hasSession(User u, Cmd q) {
        return !u.sessionId.isEmpty() && (q.get("SessionID").equals(u.sessionId) || q.getAll("CmdID").contains(u.sessionId));
    }

    // ---- add-ins and notices ----

    /** LCA: the add-ins; a QDWeb:// Target becomes this server's HTTP address (the client expands only Image). */
    private void onAddins(Conn c) {
        String web = "http://" + c.localHost() + ":" + httpPort() + "/qd/";
        StringBuilder b = new StringBuilder("<AddIns>");
        for (Org.Addin a : org.addins) {
            b.append("<AddIn Name='").append(Org.xml(a.name())).append("' DispName='").append(Org.xml(a.dispName()))
                    .append("' Image='").append(Org.xml(a.image())).append("' TargetType='").append(a.targetType())
                    .append("' Target='").append(Org.xml(a.target().replace("QDWeb://", web))).append('\'');
            if (!a.funType().isEmpty()) b.append(" FunType='").append(Org.xml(a.funType())).append('\'');
            b.append("/>");
        }
        c.send(new Cmd("LCA").body(b.append("</AddIns>").toString()));
    }

    private boolean canSee(Notice n, String login) {
        return n.teamId().isEmpty() || (org.teams.containsKey(n.teamId()) && org.teams.get(n.teamId()).members.contains(login));
    }

    /** LBD BDType [TeamID] Page PageSize: one page of notices, newest first, as NoticeNew JSON. */
    private void onNotices(Conn c, Cmd q) {
        String type = q.get("BDType"), team = q.get("TeamID");
        int page = Math.max(1, parseInt(q.get("Page"), 1)), size = Math.max(1, parseInt(q.get("PageSize"), 10));
        List<Notice> list = org.notices.stream()
                .filter(n -> n.type().equals(type) && canSee(n, c.user) && (team.isEmpty() || team.equals(n.teamId())))
                .sorted(Comparator.comparing(Notice::date).reversed()).toList();
        StringBuilder b = new StringBuilder("{\"data\":{\"total\":" + list.size() + ",\"list\":[");
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            Notice n = list.get(i);
            if (b.charAt(b.length() - 1) == '}') b.append(',');
            b.append("{\"id\":").append(Org.json(n.id())).append(",\"subject\":").append(Org.json(n.subject()))
                    .append(",\"creator\":").append(Org.json(n.creator()))
                    .append(",\"creatorName\":").append(Org.json(org.users.get(n.creator()).name()))
                    .append(",\"createDate\":").append(Org.json(n.date())).append('}');
        }
        c.send(new Cmd("LBD").prop("BDType", type).prop("Page", page).body(b.append("]}}").toString()));
    }

    /** RBD BDID: one notice as NoticeDetails JSON; no body for an unknown one. */
    private void onNotice(Conn c, Cmd q) {
        Cmd reply = new Cmd("RBD").prop("BDID", q.get("BDID"));
        for (Notice n : org.notices) {
            if (!n.id().equals(q.get("BDID")) || !canSee(n, c.user)) continue;
            boolean file = !n.attachUfl().isEmpty();
            reply.body("{\"data\":{\"id\":" + Org.json(n.id()) + ",\"subject\":" + Org.json(n.subject())
                    + ",\"content\":" + Org.json(n.content()) + ",\"creator\":" + Org.json(n.creator())
                    + ",\"creatorName\":" + Org.json(org.users.get(n.creator()).name())
                    + ",\"createDate\":" + Org.json(n.date()) + ",\"fileCount\":\"" + (file ? 1 : 0) + "\",\"attachList\":["
                    + (file ? "{\"attachName\":" + Org.json(n.attachName()) + ",\"attachUFL\":" + Org.json(n.attachUfl()) + "}" : "")
                    + "]}}");
        }
        c.send(reply);
    }

    // ---- file port ----

    /** MUPF: stores the uploaded bytes; the reply's UFL is what a later DNF asks for. */
    private void onUpload(Conn c, Cmd q) {
        User u = org.users.get(q.get("Account"));
        if (u == null || !hasSession(u, q)) {
            err(c, E_NOT_LOGGED_IN, "MUPF");
            return;
        }
        String ufl = "F" + UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        org.files.put(ufl, new StoredFile(q.get("FileName"), q.body));
        c.send(new Cmd("MUPF").prop("MsgID", q.get("MsgID")).prop("FileName", q.get("FileName"))
                .prop("UFL", ufl).prop("AttachSize", q.body.length));
    }

    /** DNF: the file stored under UFL, header and body in one write. */
    private void onDownload(Conn c, Cmd q) {
        User u = org.users.get(q.get("Account"));
        StoredFile f = org.files.get(q.get("UFL"));
        if (u == null || !hasSession(u, q)) {
            err(c, E_NOT_LOGGED_IN, "DNF");
        } else if (f == null) {
            err(c, E_NOT_FOUND, "DNF");
        } else {
            c.send(new Cmd("DNF").prop("FileName", f.name()).prop("UFL", q.get("UFL")).body(f.bytes()));
        }
    }

    // ---- HTTP ----

    /**
     * GET /down/update.json, /down/name.apk (the update package, files/down/update.apk), /QD/UserFace/f or /UserFace/f
     * (avatars), /QD/path or /qd/path (files/).
     */
    private void http(Conn c, Cmd q) {
        String path = URLDecoder.decode(q.param(0).replaceFirst("[?#].*", ""), StandardCharsets.UTF_8);
        String lower = path.toLowerCase(Locale.ROOT);
        byte[] body = null;
        String type = "application/octet-stream";
        if (path.equals("/down/update.json")) {
            body = ("{\"data\":{\"android_client\":" + Org.json(org.version) + "}}").getBytes(StandardCharsets.UTF_8);
        } else if (lower.matches("/down/[^/]+\\.apk")) {
            body = readFile("down/update.apk");
            type = "application/vnd.android.package-archive";
        } else if (lower.startsWith("/qd/userface/") || lower.startsWith("/userface/")) {
            String file = path.substring(path.lastIndexOf('/') + 1);
            synchronized (org) {
                body = org.avatars.get(file);
            }
            if (body == null) body = readFile("UserFace/" + file);
        } else if (lower.startsWith("/qd/")) {
            body = readFile(path.substring(4));
        }
        if (body != null) {
            int dot = path.lastIndexOf('.');
            type = switch (dot < 0 ? "" : lower.substring(dot + 1)) {
                case "png" -> "image/png";
                case "jpg", "jpeg" -> "image/jpeg";
                case "gif" -> "image/gif";
                case "html", "htm" -> "text/html; charset=utf-8";
                case "json" -> "application/json; charset=utf-8";
                case "txt" -> "text/plain; charset=utf-8";
                default -> type;
            };
        }
        int status = body == null ? 404 : 200;
        if (body == null) body = "not found\n".getBytes(StandardCharsets.UTF_8);
        c.write(httpResponse(status, type, body, q.name.equals("GET")));
        c.trace.add("HTTP " + status);
    }

    /** A file under files/ beside the data file, or null (also for paths leading outside it). */
    private byte[] readFile(String relative) {
        Path root = org.filesDir().normalize();
        Path file = root.resolve(relative.replaceFirst("^/+", "")).normalize();
        try {
            return file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] httpResponse(int status, String type, byte[] body, boolean withBody) {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Bad Request")
                + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        byte[] h = head.getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[h.length + (withBody ? body.length : 0)];
        System.arraycopy(h, 0, all, 0, h.length);
        if (withBody) System.arraycopy(body, 0, all, h.length, body.length);
        return all;
    }

    // ---- small helpers ----

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(TIME);
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void closeQuietly(AutoCloseable s) {
        try {
            s.close();
        } catch (Exception ignored) {
            // already closed
        }
    }

    private static String stamp(Conn c) {
        return LocalDateTime.now().format(LOG_TIME) + " " + c.socket.getLocalPort() + " "
                + (c.user == null ? "-" : c.user) + " ";
    }

    private static void logLine(Conn c, Cmd q) {
        if (log) {
            String req = q == null ? "(login push)" : q.name.equals("GET") || q.name.equals("HEAD") ? q.name + " " + q.param(0) : q.toString();
            System.out.println(stamp(c) + req + " -> " + (c.trace.isEmpty() ? "(no reply)" : String.join(", ", c.trace)));
        }
        c.trace.clear();
    }
}
