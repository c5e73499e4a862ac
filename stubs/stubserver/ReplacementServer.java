/*
 * A small working replacement of the app's REST server, for local runs and tests (the real server can't
 * be had). In memory, on 127.0.0.1 (start(0) picks a free port), built on the JDK's HTTP server and Gson.
 * It does the work from what it is sent: accounts, the OAuth password grant and the bearer tokens it
 * issues, registration with its form errors and e-mail code, password reset, nickname suggestions,
 * the place search, pictures, open terms/privacy tasks and the calls the app makes at start and after
 * login. Every answer uses the envelope both clients read:
 *   {"error":false,"errno":0,"error_description":[],"errorDescription":[],"data":{...}}
 * application errors as HTTP 200 with error:true and the errno the app reacts to, an unknown or missing
 * token as 401 {"error":"invalid_grant",...}, an unknown route as 404 with error:true.
 * Routes and shapes follow ../shared/notes/api.md and the models in data/models and bildkontakteapi/dto.
 * Standalone: java -cp <classes>:<gson jar> stubserver.ReplacementServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class ReplacementServer {

    static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]{2,}$");
    static final List<String> FORBIDDEN_NICKNAME_WORDS = Arrays.asList("admin", "moderator", "support", "bildkontakte");
    static final int MAX_PICTURES = 20;
    static final int MIN_OS_LEVEL = 16;

    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    final Map<String, Route> routes = new HashMap<>();

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final List<String> requests = new ArrayList<>();
    final List<String> remoteLogs = new ArrayList<>();
    final List<String> passwordResets = new ArrayList<>();
    final List<String> installations = new ArrayList<>();
    final Map<String, String> deviceInfos = new HashMap<>();
    int nextUserId = 1001;
    int nextTaskId = 1;

    List<String> allowedVersions = new ArrayList<>(Collections.singletonList("1.17.1"));
    boolean forceUpdate;
    long forceTill;
    boolean maintenance;
    String bannerImage;
    String bannerTarget;

    final Search search;
    final Matching matching;
    final Messages messages;
    final MemberLists memberLists;
    final OwnProfile ownProfile;
    final Coins coins;
    final Settings settings;
    final Devices devices;

    HttpServer http;
    ExecutorService executor;

    /** A request as the routes see it: query and form fields merged under their literal keys. */
    static final class Req {
        String method;
        String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, Part> parts = new HashMap<>();
        Headers headers;
        String token;
        /** The {username} of /api/suggestNickname/{username}/. */
        String pathParam;

        String param(String key) {
            List<String> values = params.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        boolean flag(String key) {
            return "true".equalsIgnoreCase(param(key)) || "1".equals(param(key));
        }
    }

    static final class Part {
        String contentType;
        byte[] bytes;
    }

    static final class Reply {
        final int status;
        final byte[] body;
        final String contentType;

        Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    interface Route {
        Reply run(Req r);
    }

    interface AuthedRoute {
        Reply run(Req r, Account me);
    }

    public ReplacementServer() {
        // public routes: client_id is required (form field in v1, query in v2)
        pub("POST /api/version/", this::version);
        pub("POST /oauth/v2/token", this::token);
        pub("POST /api/passwordReset/", this::passwordReset);
        pub("POST /api/register/", this::register);
        pub("POST /api/location/search/", this::locationSearch);
        pub("POST /api/installed/", this::installed);
        pub("POST /api/util/report/", this::report);
        pub("POST /api/emailExists/", this::emailExists);
        pub("POST /api/suggestNickname/{}/", this::suggestNickname);
        // routes for the logged-in member: bearer token required
        authed("POST /api/currentUser/", this::currentUser);
        authed("POST /api/currentUser/badgeCount/", this::currentUser);
        authed("POST /api/changeEmail/", this::changeEmail);
        authed("POST /api/v2/validate/reg-code/", this::validateRegCode);
        authed("POST /api/userImage/upload/", this::upload);
        authed("GET /api/userImage/gallery/", this::gallery);
        authed("GET /api/users/tasks/", this::openTasks);
        authed("POST /api/users/acknowledgement/conditions/", (r, me) -> acknowledge(me, "conditions"));
        authed("POST /api/users/acknowledgement/privacy-notice/", (r, me) -> acknowledge(me, "privacy_notice"));
        authed("GET /api/deviceInfo/", this::deviceInfo);
        authed("GET /api/banners/", (r, me) -> ok(banners()));
        // the routes of each part, in files of their own
        search = new Search(this);
        matching = new Matching(this);
        messages = new Messages(this);
        memberLists = new MemberLists(this);
        ownProfile = new OwnProfile(this);
        coins = new Coins(this);
        settings = new Settings(this);
        devices = new Devices(this);
    }

    // ---------------------------------------------------------------------------------------------
    // Starting and stopping

    /** Starts on 127.0.0.1 at port (0: a free one) and answers the base URL, e.g. http://127.0.0.1:41234. */
    public synchronized String start(int port) throws IOException {
        if (http != null) {
            throw new IllegalStateException("Der Server läuft schon: " + getBaseUrl());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return getBaseUrl();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public synchronized int getPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    /** Scheme, host and port with no trailing slash, the form the app's apiBaseUrl setting wants. */
    public synchronized String getBaseUrl() {
        return http == null ? null : "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The base of the picture URLs (ServerProfile.IMAGE_BASE_URL's form, with trailing slash). */
    public synchronized String getImageBaseUrl() {
        return http == null ? null : getBaseUrl() + "/images/user/";
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ReplacementServer server = new ReplacementServer();
        String url = server.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Ersatzserver läuft: " + url + "  (Bilder: " + server.getImageBaseUrl() + ", Ende mit Strg+C)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------
    // Methods for tests

    /** Adds a member with a confirmed e-mail address and a filled profile; answers the id. */
    public synchronized int addUser(String nickname, String email, String password, String gender,
                                    String searchGender, String birthdate) {
        if (findAccount(nickname) != null || findAccount(email) != null) {
            throw new IllegalArgumentException("Benutzername oder E-Mail-Adresse schon vergeben: " + nickname + ", " + email);
        }
        Account a = new Account(nextUserId++, nickname, email, password);
        a.gender = gender;
        a.searchGender = searchGender;
        a.birthdate = LocalDate.parse(birthdate);
        a.language = "de";
        a.emailValidated = true;
        accounts.put(a.id, a);
        return a.id;
    }

    /** addUser for a woman born 1990-05-17 looking for men. */
    public int addUser(String nickname, String email, String password) {
        return addUser(nickname, email, password, "w", "m", "1990-05-17");
    }

    /** The e-mail confirmation code made at registration or e-mail change; null once confirmed. */
    public synchronized String getRegistrationCode(String nicknameOrEmail) {
        return account(nicknameOrEmail).registrationCode;
    }

    /** Makes the member's e-mail address unconfirmed, with a new code (as an e-mail change leaves it). */
    public synchronized void unconfirmEmail(String nicknameOrEmail) {
        Account a = account(nicknameOrEmail);
        a.emailValidated = false;
        a.registrationCode = newRegistrationCode();
    }

    public synchronized boolean isEmailValidated(String nicknameOrEmail) {
        return account(nicknameOrEmail).emailValidated;
    }

    public synchronized String getEmail(String nicknameOrEmail) {
        return account(nicknameOrEmail).email;
    }

    /** The member's id, or -1 if there is none of that nickname or e-mail address. */
    public synchronized int getUserId(String nicknameOrEmail) {
        Account a = findAccount(nicknameOrEmail);
        return a == null ? -1 : a.id;
    }

    /** The user object the server sends for the member about themself (as /api/currentUser/). */
    public synchronized String getUserJson(String nicknameOrEmail) {
        Account a = account(nicknameOrEmail);
        return gson.toJson(a.toJson(true));
    }

    /** Gives the member an open task, "terms" (conditions) or "privacy" (privacy_notice); answers its id. */
    public synchronized int addOpenTask(String nicknameOrEmail, String type) {
        String t;
        switch (type) {
            case "terms":
            case "conditions":
                t = "conditions";
                break;
            case "privacy":
            case "privacy_notice":
                t = "privacy_notice";
                break;
            default:
                throw new IllegalArgumentException("Unbekannte Aufgabe: " + type + " (terms oder privacy)");
        }
        Account.Task task = new Account.Task(nextTaskId++, t);
        account(nicknameOrEmail).tasks.add(task);
        return task.id;
    }

    /** The types of the member's open tasks ("conditions", "privacy_notice"). */
    public synchronized List<String> getOpenTasks(String nicknameOrEmail) {
        List<String> types = new ArrayList<>();
        for (Account.Task t : account(nicknameOrEmail).tasks) {
            types.add(t.type);
        }
        return types;
    }

    /** The e-mail addresses a password reset was sent to, in order. */
    public synchronized List<String> getPasswordResets() {
        return new ArrayList<>(passwordResets);
    }

    /** The ids of the member's pictures; the main picture has main=1 in the gallery. */
    public synchronized List<String> getImageIds(String nicknameOrEmail) {
        List<String> ids = new ArrayList<>();
        for (Account.Picture p : account(nicknameOrEmail).pictures) {
            ids.add(p.id);
        }
        return ids;
    }

    /** The stored bytes of a picture, or null. */
    public synchronized byte[] getImage(String imageId) {
        Account.Picture p = findPicture(imageId);
        return p == null ? null : p.bytes.clone();
    }

    /** Earned coins for the member (as achievements give them), recorded in the coin history. */
    public synchronized void giveCoins(String nicknameOrEmail, int coins) {
        this.coins.give(account(nicknameOrEmail), coins);
    }

    public synchronized int getCredits(String nicknameOrEmail) {
        return account(nicknameOrEmail).credits;
    }

    /** Makes the member premium (or basic again); only a test's own setup does this. */
    public synchronized void setPremium(String nicknameOrEmail, boolean premium) {
        Account a = account(nicknameOrEmail);
        a.premium = premium;
        a.premiumTill = premium ? System.currentTimeMillis() / 1000 + 30L * 24 * 3600 : 0;
    }

    /** The first member visits the second's profile now (as POST /api/trackProfileVisitor/ records it). */
    public synchronized void visit(String visitor, String visited) {
        MemberLists.visit(account(visitor), account(visited));
    }

    /** The first member decides on the second in the matching game: 1 yes, 2 no, 3 maybe. */
    public synchronized void decide(String who, String whom, int decision) {
        account(who).decide(account(whom).id, decision, System.currentTimeMillis() / 1000);
    }

    /** The member's matching decisions: id of the other member -> 1 yes, 2 no, 3 maybe, in the order made. */
    public synchronized Map<Integer, Integer> getDecisions(String nicknameOrEmail) {
        return new LinkedHashMap<>(account(nicknameOrEmail).decisions);
    }

    /** The first member adds the second to the favourites with the given note. */
    public synchronized void addFavorite(String who, String whom, String notice) {
        account(who).favorites.put(account(whom).id, notice == null ? "" : notice);
    }

    /** The first member ignores the second. */
    public synchronized void ignore(String who, String whom) {
        account(who).ignores.put(account(whom).id, System.currentTimeMillis() / 1000);
    }

    /** The member's favourites, nickname -> note, in the order added. */
    public synchronized Map<String, String> getFavorites(String nicknameOrEmail) {
        Map<String, String> favorites = new LinkedHashMap<>();
        account(nicknameOrEmail).favorites.forEach((id, notice) -> favorites.put(accounts.get(id).nickname, notice));
        return favorites;
    }

    /** The nicknames of the members the member ignores, in the order added. */
    public synchronized List<String> getIgnored(String nicknameOrEmail) {
        List<String> ignored = new ArrayList<>();
        account(nicknameOrEmail).ignores.keySet().forEach(id -> ignored.add(accounts.get(id).nickname));
        return ignored;
    }

    /** Issues a token for the member as the password grant would. */
    public synchronized String issueToken(String nicknameOrEmail) {
        return newToken(account(nicknameOrEmail));
    }

    /** Makes every token of the member unknown, so the next authed call gets 401 invalid_grant. */
    public synchronized void revokeTokens(String nicknameOrEmail) {
        Integer id = account(nicknameOrEmail).id;
        tokens.values().removeIf(id::equals);
    }

    /** The app versions the server allows ("x.y.z", at least one); the lowest is lastAllowedVersion. */
    public synchronized void setAllowedVersions(String... versions) {
        if (versions.length == 0) {
            throw new IllegalArgumentException("Mindestens eine Version");
        }
        for (String v : versions) {
            if (parseVersion(v) == null) {
                throw new IllegalArgumentException("Keine Version x.y.z: " + v);
            }
        }
        allowedVersions = new ArrayList<>(Arrays.asList(versions));
    }

    /** Whether a newer allowed version must be installed, and until when (unix seconds, 0 = now). */
    public synchronized void setForceUpdate(boolean force, long forceTillSeconds) {
        forceUpdate = force;
        forceTill = forceTillSeconds;
    }

    /** Maintenance: every /api/ and /oauth/ call answers 503 with errno 10000. */
    public synchronized void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** The home banner of /api/banners/ (an absolute image URL and a target URI); null for none. */
    public synchronized void setHomeBanner(String imageUrl, String target) {
        bannerImage = imageUrl;
        bannerTarget = target;
    }

    /** deviceId -> push token of each device assigned to the member. */
    public synchronized Map<String, String> getPushDevices(String nicknameOrEmail) {
        return devices.tokensOf(findAccount(nicknameOrEmail));
    }

    /** When the member's session last reported activity (unix seconds, 0: never). */
    public synchronized long getLastActivity(String nicknameOrEmail) {
        return findAccount(nicknameOrEmail).lastActivity;
    }

    /** "METHOD /path" of every request received, in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** Whether the server still accepts the token (logout revokes it). */
    public synchronized boolean isTokenValid(String token) {
        return token != null && tokens.containsKey(token);
    }

    public synchronized boolean checkPassword(String nicknameOrEmail, String password) {
        return account(nicknameOrEmail).password.equals(password);
    }

    /** The member's push setting as the server keeps it (message, loginFavorite, profileVisitor, match, openMatch). */
    public synchronized boolean getPushSetting(String nicknameOrEmail, String flag) {
        return settings.push(account(nicknameOrEmail)).get(flag) == 1;
    }

    /** "kind: text" of every feedback received, in order (kind "" when none was sent). */
    public synchronized List<String> getFeedback() {
        List<String> all = new ArrayList<>();
        for (Settings.Feedback f : settings.feedback) {
            all.add(f.kind + ": " + f.text);
        }
        return all;
    }

    /** What the app tracked with the member's nickname: "layer NICK LAYER", "canceledPurchase NICK SKU". */
    public synchronized List<String> getTracked() {
        List<String> out = new ArrayList<>();
        for (String t : coins.tracked) {
            String[] p = t.split(" ", 3);
            out.add(p[0] + " " + accounts.get(Integer.parseInt(p[1])).nickname + " " + p[2]);
        }
        return out;
    }

    /** "level: message" of every /api/util/report/ call. */
    public synchronized List<String> getRemoteLogs() {
        return new ArrayList<>(remoteLogs);
    }

    /** The first member writes the second a message (as POST …/write/ stores it, without its checks); answers its id. */
    public synchronized long writeMessage(String from, String to, String text) {
        return messages.send(account(from).id, account(to).id, text).id;
    }

    /**
     * A message of the system sender (user 3) to the member: template "willkommen", "geburtstag",
     * "favHatGeburtstag" or "freundHatGeburtstag"; birthdayOf the member it is about, or null.
     */
    public synchronized void systemMessage(String to, String template, String birthdayOf) {
        Messages.Message m = messages.send(Messages.SYSTEM_ID, account(to).id, "$template=" + template);
        m.triggeringUser = birthdayOf == null ? null : account(birthdayOf);
    }

    /** The texts the owner's side of the conversation with the partner ("Bildkontakte": the system sender) holds, oldest first; "*" after one its receiver hasn't read. */
    public synchronized List<String> getMessages(String owner, String partner) {
        return messages.texts(account(owner), partner.equals(messages.system.nickname) ? messages.system : account(partner));
    }

    /** The member's unread messages (the mailbox badge). */
    public synchronized int getUnreadMessages(String nicknameOrEmail) {
        return messages.unreadMessages(account(nicknameOrEmail));
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    void pub(String key, Route route) {
        routes.put(key, publicRoute(route));
    }

    Route publicRoute(Route route) {
        return r -> r.param("client_id") == null || r.param("client_id").isEmpty()
                ? plain(400, oauthError("invalid_client", "client_id fehlt."))
                : route.run(r);
    }

    /** A route for the logged-in member; a visitor without account (no token is no invalid one) gets invalid_request. */
    void authed(String key, AuthedRoute route) {
        routes.put(key, withToken(route,
                r -> plain(401, oauthError("invalid_request", "Diese Funktion braucht eine Anmeldung."))));
    }

    /** A read-only route: without a token (free mode) me is null; an unknown token still gets 401 invalid_grant. */
    void open(String key, AuthedRoute route) {
        routes.put(key, withToken(route, r -> route.run(r, null)));
    }

    /** Runs the route for the token's member, a request without token with withoutToken; an unknown token gets invalid_grant. */
    Route withToken(AuthedRoute route, Route withoutToken) {
        return r -> {
            if (noToken(r)) {
                return withoutToken.run(r);
            }
            Integer id = tokens.get(r.token);
            Account me = id == null ? null : accounts.get(id);
            if (me == null) {
                return plain(401, oauthError("invalid_grant", "Das Zugriffstoken ist ungültig."));
            }
            return route.run(r, me);
        };
    }

    /** The request carries no token (free mode sends "Bearer null"). */
    static boolean noToken(Req r) {
        return r.token == null || r.token.isEmpty() || "null".equals(r.token);
    }

    void handle(HttpExchange ex) {
        Reply reply;
        try {
            Req r = parse(ex);
            synchronized (this) {
                requests.add(r.method + " " + r.path);
                reply = dispatch(r);
            }
        } catch (Exception e) {
            reply = plain(500, envelope(true, 0, "Interner Fehler: " + e, new JsonObject()));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    Reply dispatch(Req r) {
        if (r.method.equals("GET") && r.path.startsWith("/images/user/")) {
            return image(r.path);
        }
        if (maintenance && (r.path.startsWith("/api/") || r.path.startsWith("/oauth/"))) {
            JsonObject body = new JsonObject();
            body.addProperty("error", "10000");
            body.addProperty("errno", 10000);
            return plain(503, body);
        }
        Route route = routes.get(r.method + " " + r.path);
        if (route != null) {
            return route.run(r);
        }
        // "METHOD /a/{}/b/": {} stands for one path segment, handed on as pathParam
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String[] around = e.getKey().split("\\{}", -1);
            String key = r.method + " " + r.path;
            if (around.length == 2 && key.length() > around[0].length() + around[1].length()
                    && key.startsWith(around[0]) && key.endsWith(around[1])
                    && key.indexOf('/', around[0].length()) == key.length() - around[1].length()) {
                r.pathParam = decodePath(key.substring(around[0].length(), key.length() - around[1].length()));
                return e.getValue().run(r);
            }
        }
        return plain(404, envelope(true, 0, "Unbekannte Route: " + r.method + " " + r.path, new JsonObject()));
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        r.headers = ex.getRequestHeaders();
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = r.headers.getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            parseMultipart(body, type, r);
        }
        String auth = r.headers.getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            r.token = auth.substring(7).trim();
        }
        return r;
    }

    /** Keys stay literal: registration[nickname] is one flat key, repeated keys keep every value. */
    static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    static String decodePath(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Files go to r.parts, plain fields to r.params. */
    static void parseMultipart(byte[] body, String contentType, Req r) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineBreak(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end - 1 >= start && body[end - 1] == '\n') {
                end -= 1;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int contentStart = headerEnd + 4;
            if (headerEnd < 0 || headerEnd > end) {
                headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                contentStart = headerEnd + 2;
            }
            if (headerEnd >= 0 && headerEnd <= end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                String name = null;
                boolean file = false;
                String type = null;
                for (String line : headers.split("\r?\n")) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-disposition:")) {
                        name = headerAttribute(line, "name");
                        file = headerAttribute(line, "filename") != null;
                    } else if (lower.startsWith("content-type:")) {
                        type = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                byte[] content = Arrays.copyOfRange(body, Math.min(contentStart, end), end);
                if (name != null && (file || type != null)) {
                    Part part = new Part();
                    part.bytes = content;
                    part.contentType = type;
                    r.parts.put(name, part);
                } else if (name != null) {
                    r.params.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    static String headerAttribute(String line, String attribute) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(attribute + "=")) {
                return piece.substring(attribute.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    static int skipLineBreak(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------------------
    // Answers

    JsonObject envelope(boolean error, int errno, String description, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("errno", errno);
        JsonArray descriptions = new JsonArray();
        if (description != null) {
            descriptions.add(description);
        }
        o.add("error_description", descriptions);
        o.add("errorDescription", descriptions.deepCopy());
        o.add("data", data);
        return o;
    }

    Reply ok(JsonElement data) {
        return plain(200, envelope(false, 0, null, data));
    }

    /** An application error: HTTP 200, error:true, the errno, and data for the clients that read it. */
    Reply fail(int errno, String description, JsonElement data) {
        return plain(200, envelope(true, errno, description, data));
    }

    Reply plain(int status, JsonElement body) {
        return new Reply(status, gson.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    static JsonObject oauthError(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return o;
    }

    /** StateModel/State: formErrors [] when there are none (v1 drops it, v2 reads an empty list). */
    static JsonObject state(boolean state) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.add("formErrors", new JsonArray());
        return o;
    }

    /** StateModel with the v1 form error map {field: ["field_suffix"]}. */
    static JsonObject state(boolean state, Map<String, List<String>> formErrors) {
        JsonObject o = state(state);
        if (!formErrors.isEmpty()) {
            o.add("formErrors", errorMap(formErrors));
        }
        return o;
    }

    static JsonObject errorMap(Map<String, List<String>> formErrors) {
        JsonObject map = new JsonObject();
        for (Map.Entry<String, List<String>> e : formErrors.entrySet()) {
            JsonArray messages = new JsonArray();
            e.getValue().forEach(messages::add);
            map.add(e.getKey(), messages);
        }
        return map;
    }

    static void formError(Map<String, List<String>> errors, String field, String suffix) {
        errors.computeIfAbsent(field, k -> new ArrayList<>()).add(field + suffix);
    }

    // ---------------------------------------------------------------------------------------------
    // Accounts and tokens

    Account findAccount(String nicknameOrEmail) {
        if (nicknameOrEmail == null) {
            return null;
        }
        String key = nicknameOrEmail.trim();
        for (Account a : accounts.values()) {
            if (a.nickname.equalsIgnoreCase(key) || a.email.equalsIgnoreCase(key)) {
                return a;
            }
        }
        return null;
    }

    Account account(String nicknameOrEmail) {
        Account a = findAccount(nicknameOrEmail);
        if (a == null) {
            throw new IllegalArgumentException("Kein Mitglied: " + nicknameOrEmail);
        }
        return a;
    }

    Account byNickname(String nickname) {
        for (Account a : accounts.values()) {
            if (a.nickname.equalsIgnoreCase(nickname.trim())) {
                return a;
            }
        }
        return null;
    }

    Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    Account.Picture findPicture(String id) {
        for (Account a : accounts.values()) {
            for (Account.Picture p : a.pictures) {
                if (p.id.equals(id)) {
                    return p;
                }
            }
        }
        return null;
    }

    String newToken(Account a) {
        String token = randomHex(20);
        tokens.put(token, a.id);
        return token;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    String newRegistrationCode() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    /** The form error suffix for a nickname, or null if it is allowed. */
    static String nicknameProblem(String nickname) {
        String n = nickname == null ? "" : nickname.trim();
        if (n.length() < 3) {
            return "_too_short";
        }
        if (n.length() > 20) {
            return "_too_long";
        }
        for (int i = 0; i < n.length(); i++) {
            char c = n.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '-' && c != '.') {
                return "_invalid";
            }
        }
        String lower = n.toLowerCase(Locale.ROOT);
        for (String word : FORBIDDEN_NICKNAME_WORDS) {
            if (lower.contains(word)) {
                return "_forbidden";
            }
        }
        return null;
    }

    /** The form error suffix for a password of the member with the nickname, or null if it is allowed. */
    static String passwordProblem(String password, String nickname) {
        if (password.length() < 6) {
            return "_too_short";
        }
        if (password.length() > 64) {
            return "_too_long";
        }
        return nickname != null && password.equalsIgnoreCase(nickname.trim()) ? "_equal_nickname" : null;
    }

    /** Up to five free, allowed nicknames made from the wanted one and a number. */
    JsonArray nicknameSuggestions(String wanted) {
        StringBuilder base = new StringBuilder();
        for (char c : (wanted == null ? "" : wanted.trim()).toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
                base.append(c);
            }
        }
        String b = base.length() > 16 ? base.substring(0, 16) : base.toString();
        String lower = b.toLowerCase(Locale.ROOT);
        for (String word : FORBIDDEN_NICKNAME_WORDS) {
            if (lower.contains(word)) {
                b = "";
            }
        }
        if (b.isEmpty()) {
            b = "Mitglied";
        }
        JsonArray suggestions = new JsonArray();
        for (int i = 1; suggestions.size() < 5 && i < 10000; i++) {
            for (String candidate : new String[]{b + i, b + "_" + i}) {
                if (suggestions.size() < 5 && nicknameProblem(candidate) == null && byNickname(candidate) == null) {
                    suggestions.add(candidate);
                }
            }
        }
        return suggestions;
    }

    static int[] parseVersion(String v) {
        if (v == null) {
            return null;
        }
        java.util.regex.Matcher m = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)").matcher(v);
        if (!m.find()) {
            return null;
        }
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
    }

    static int compareVersions(int[] a, int[] b) {
        for (int i = 0; i < 3; i++) {
            if (a[i] != b[i]) {
                return Integer.compare(a[i], b[i]);
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------------------------------------
    // Routes without login

    /** LastAllowedVersionModel for the appVersion sent. */
    Reply version(Req r) {
        int[] client = parseVersion(r.param("appVersion"));
        if (client == null) {
            return plain(400, envelope(true, 0, "appVersion fehlt oder ist keine Version x.y.z.", new JsonObject()));
        }
        JsonArray versions = new JsonArray();
        String lowest = null;
        boolean newer = false;
        for (String v : allowedVersions) {
            JsonObject entry = new JsonObject();
            entry.addProperty("app", v);
            entry.addProperty("os", MIN_OS_LEVEL);
            versions.add(entry);
            if (lowest == null || compareVersions(parseVersion(v), parseVersion(lowest)) < 0) {
                lowest = v;
            }
            newer |= compareVersions(parseVersion(v), client) > 0;
        }
        boolean tooOld = compareVersions(client, parseVersion(lowest)) < 0;
        boolean force = newer && (forceUpdate || tooOld);
        JsonObject data = new JsonObject();
        data.addProperty("updateAvailable", newer);
        data.addProperty("forceUpdate", force);
        data.addProperty("forceTill", force ? forceTill : 0);
        data.addProperty("lastAllowedVersion", lowest);
        data.addProperty("targetOS", "android");
        data.add("versions", versions);
        return ok(data);
    }

    /** OAuth2 password grant; username is the nickname or the e-mail address. */
    Reply token(Req r) {
        if (!"password".equals(r.param("grant_type"))) {
            return plain(400, oauthError("unsupported_grant_type", "Nur grant_type=password wird unterstützt."));
        }
        String username = r.param("username");
        String password = r.param("password");
        if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
            return plain(400, oauthError("invalid_request", "Benutzername und Passwort sind nötig."));
        }
        Account a = findAccount(username);
        if (a == null || !a.password.equals(password)) {
            return plain(400, oauthError("invalid_grant", "Benutzername und Passwort passen nicht zusammen."));
        }
        a.logins++;
        JsonObject o = new JsonObject();
        o.addProperty("access_token", newToken(a));
        // The map of tokens keeps no time of issue, so this access token is accepted until
        // revokeTokens or stop, not only for the 3600 seconds that expires_in announces as its
        // lifetime under OAuth 2.0.
        o.addProperty("expires_in", 3600);
        o.addProperty("token_type", "bearer");
        o.add("scope", JsonNull.INSTANCE);
        // The refresh token is made fresh but stored nowhere, and only grant_type=password is
        // served, so, unlike an OAuth 2.0 server that offers the refresh_token grant, nothing here
        // can trade it for a new access token.
        o.addProperty("refresh_token", randomHex(20));
        return plain(200, o);
    }

    Reply passwordReset(Req r) {
        Account a = findAccount(r.param("email"));
        if (a == null) {
            return fail(18006, "Diese E-Mail-Adresse ist nicht registriert.", state(false));
        }
        passwordResets.add(a.email);
        return ok(state(true));
    }

    Reply emailExists(Req r) {
        String email = r.param("email");
        return ok(state(email != null && byEmail(email) != null));
    }

    Reply suggestNickname(Req r) {
        String name = r.pathParam;
        boolean forbidden = nicknameProblem(name) != null;
        boolean exists = !forbidden && byNickname(name) != null;
        JsonObject data = new JsonObject();
        data.addProperty("usernameForbidden", forbidden);
        data.addProperty("userExists", exists);
        data.add("nicknameSuggestions", forbidden || exists ? nicknameSuggestions(name) : new JsonArray());
        return ok(data);
    }

    /**
     * The quick form (registration[testOnly]=true: only checks) and the create-profile form
     * (registration[finalize]=true: checks and creates the account, with its e-mail code).
     * Field errors: error:false, data.state:false, data.formErrors {field: ["field_suffix"]}.
     */
    Reply register(Req r) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        List<String> missing = new ArrayList<>();
        String nickname = r.param("registration[nickname]");
        String password = r.param("registration[password]");
        String repetition = r.param("registration[passwordRepetition]");
        String email = r.param("registration[email]");
        boolean finalize = r.flag("registration[finalize]");

        if (nickname == null || nickname.trim().isEmpty()) {
            missing.add("nickname");
        } else if (nicknameProblem(nickname) != null) {
            formError(errors, "nickname", nicknameProblem(nickname));
        } else if (byNickname(nickname) != null) {
            formError(errors, "nickname", "_not_available");
        }
        if (password == null || password.isEmpty()) {
            missing.add("password");
        } else if (passwordProblem(password, nickname) != null) {
            formError(errors, "password", passwordProblem(password, nickname));
        }
        if (repetition == null) {
            missing.add("passwordRepetition");
        } else if (password != null && !repetition.equals(password)) {
            formError(errors, "passwordRepetition", "_invalid");
        }
        if (email == null || email.trim().isEmpty()) {
            missing.add("email");
        } else if (!EMAIL.matcher(email.trim()).matches()) {
            formError(errors, "email", "_invalid");
        } else if (byEmail(email) != null) {
            formError(errors, "email", "_already_taken");
        }

        Account draft = new Account(0, nickname == null ? "" : nickname.trim(), email == null ? "" : email.trim(), password);
        String language = r.param("registration[language]");
        draft.language = language == null ? "" : language;
        if (finalize) {
            checkProfile(r, draft, errors, missing);
        }

        if (!errors.isEmpty() || !missing.isEmpty()) {
            return ok(registerModel(false, null, missing, errors));
        }
        if (!finalize) {
            return ok(registerModel(true, null, missing, errors));
        }
        Account a = new Account(nextUserId++, draft.nickname, draft.email, password);
        copyProfile(draft, a);
        a.registrationCode = newRegistrationCode();
        accounts.put(a.id, a);
        return ok(registerModel(true, a, missing, errors));
    }

    /** The create-profile fields, checked into draft. */
    void checkProfile(Req r, Account draft, Map<String, List<String>> errors, List<String> missing) {
        String birthdate = r.param("registration[birthdate]");
        if (birthdate == null || birthdate.isEmpty()) {
            missing.add("birthdate");
        } else {
            try {
                draft.birthdate = LocalDate.parse(birthdate);
                if (draft.age() < 18 || draft.age() > 120) {
                    formError(errors, "birthdate", "_invalid");
                }
            } catch (DateTimeParseException e) {
                formError(errors, "birthdate", "_invalid");
            }
        }
        draft.gender = genderLetter(r.param("registration[gender]"), "gender", errors, missing);
        draft.searchGender = genderLetter(r.param("registration[searchGender]"), "searchGender", errors, missing);
        draft.ageFrom = number(r, "ageFrom", 18, 18, 99, errors);
        draft.ageTill = number(r, "ageTill", 99, 18, 99, errors);
        if (draft.ageFrom > draft.ageTill && !errors.containsKey("ageFrom") && !errors.containsKey("ageTill")) {
            formError(errors, "ageTill", "_invalid");
        }
        draft.contactWish = number(r, "contactWish", 0, 0, 7, errors);
        String size = r.param("registration[size]");
        if (size != null && !size.trim().isEmpty()) {
            draft.size = number(r, "size", 0, 100, 250, errors);
        }
        draft.hairColor = number(r, "haircolor", 0, 0, 9, errors);
        draft.eyeColor = number(r, "eyecolor", 0, 0, 8, errors);
        draft.smoker = number(r, "smoker", 0, 0, 3, errors);
        String country = r.param("registration[country]");
        draft.country = country == null || country.isEmpty() ? "D" : country;

        String geoId = r.param("registration[geoId]");
        String postalCode = r.param("registration[postalCode]");
        Places.Place place = null;
        if (geoId != null && !geoId.isEmpty() && !"0".equals(geoId)) {
            place = Places.byGeoId(geoId);
            if (place == null || !place.country.equalsIgnoreCase(draft.country)) {
                formError(errors, "geoId", "_invalid");
                place = null;
            }
        } else if (postalCode != null && !postalCode.isEmpty()) {
            if (!postalCode.trim().matches("[0-9A-Za-z -]{3,10}")) {
                formError(errors, "postalCode", "_invalid");
            } else {
                place = Places.byPostalCode(draft.country, postalCode);
                draft.postalCode = postalCode.trim();
            }
        } else {
            missing.add("postalCode");
        }
        if (place != null) {
            draft.geoId = place.geoId;
            draft.postalCode = place.postalCode;
            draft.city = place.city;
            draft.district = place.district;
        }
        if (!r.flag("registration[termsAndConditions]")) {
            missing.add("termsAndConditions");
        }
        if (!r.flag("registration[privacyNotice]")) {
            missing.add("privacyNotice");
        }
    }

    static String genderLetter(String value, String field, Map<String, List<String>> errors, List<String> missing) {
        if (value == null || value.isEmpty() || "-".equals(value)) {
            missing.add(field);
            return "";
        }
        String v = value.trim().toLowerCase(Locale.ROOT);
        if (!v.equals("m") && !v.equals("w") && !v.equals("p")) {
            formError(errors, field, "_invalid");
            return "";
        }
        return v;
    }

    static int number(Req r, String field, int absent, int min, int max, Map<String, List<String>> errors) {
        String value = r.param("registration[" + field + "]");
        if (value == null || value.trim().isEmpty()) {
            return absent;
        }
        try {
            int n = Integer.parseInt(value.trim());
            if (n >= min && n <= max) {
                return n;
            }
        } catch (NumberFormatException ignored) {
            // reported below
        }
        formError(errors, field, "_invalid");
        return absent;
    }

    static void copyProfile(Account from, Account to) {
        to.language = from.language;
        to.birthdate = from.birthdate;
        to.gender = from.gender;
        to.searchGender = from.searchGender;
        to.ageFrom = from.ageFrom;
        to.ageTill = from.ageTill;
        to.contactWish = from.contactWish;
        to.size = from.size;
        to.hairColor = from.hairColor;
        to.eyeColor = from.eyeColor;
        to.smoker = from.smoker;
        to.country = from.country;
        to.postalCode = from.postalCode;
        to.city = from.city;
        to.district = from.district;
        to.geoId = from.geoId;
    }

    JsonObject registerModel(boolean ok, Account created, List<String> missing, Map<String, List<String>> errors) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", created == null ? "" : String.valueOf(created.id));
        o.addProperty("registerId", created == null ? "" : randomHex(8));
        o.addProperty("token", created == null ? "" : randomHex(16));
        o.addProperty("state", ok);
        JsonArray m = new JsonArray();
        missing.forEach(m::add);
        o.add("missing", m);
        o.add("formErrors", errors.isEmpty() ? new JsonArray() : errorMap(errors));
        return o;
    }

    Reply locationSearch(Req r) {
        String term = r.param("searchTerm");
        JsonArray locations = new JsonArray();
        if (term != null && term.trim().length() >= 2) {
            for (Places.Place p : Places.search(term, r.param("country"), 20)) {
                JsonObject l = new JsonObject();
                l.addProperty("geoId", String.valueOf(p.geoId));
                l.addProperty("postalCode", p.postalCode);
                l.addProperty("district", p.district);
                l.addProperty("city", p.city);
                l.addProperty("latitude", p.latitude);
                l.addProperty("longitude", p.longitude);
                locations.add(l);
            }
        }
        JsonObject data = new JsonObject();
        data.add("locations", locations);
        return ok(data);
    }

    Reply installed(Req r) {
        String installation = r.headers.getFirst("X-Installation-Id");
        installations.add((installation == null ? "" : installation) + " " + r.param("appVersion"));
        return ok(new JsonArray());
    }

    Reply report(Req r) {
        remoteLogs.add(r.param("level") + ": " + r.param("message"));
        return ok(state(true));
    }

    Reply image(String path) {
        String file = path.substring(path.lastIndexOf('/') + 1);
        String id = file.replaceAll("\\.jpg$", "").replaceAll("_b$", "");
        Account.Picture p = findPicture(id);
        if (p == null) {
            return new Reply(404, "Bild nicht gefunden".getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
        }
        return new Reply(200, p.bytes, p.contentType);
    }

    // ---------------------------------------------------------------------------------------------
    // Routes for the logged-in member

    Reply currentUser(Req r, Account me) {
        if (r.params.containsKey("hideStatus")) {
            // hiding the online status is for premium members only
            me.online = !(r.flag("hideStatus") && me.premium);
        }
        JsonObject u = me.toJson(true);
        u.add("badgeCounts", search.badgeCounts(me));
        return ok(u);
    }

    /** Both clients' change: the new address twice; a changed address needs a new confirmation. */
    Reply changeEmail(Req r, Account me) {
        String email = r.param("emailChange[email][newEmail]");
        String repetition = r.param("emailChange[email][newEmailRepetition]");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            return fail(10007, "Die E-Mail-Adresse ist ungültig.", state(false));
        }
        if (!email.equals(repetition)) {
            return fail(10007, "Die Wiederholung der E-Mail-Adresse stimmt nicht überein.", state(false));
        }
        Account other = byEmail(email);
        if (other != null && other != me) {
            return fail(10007, "Diese E-Mail-Adresse ist schon vergeben.", state(false));
        }
        if (!me.email.equalsIgnoreCase(email.trim())) {
            me.email = email.trim();
            me.emailValidated = false;
            me.registrationCode = newRegistrationCode();
        }
        return ok(state(true));
    }

    Reply validateRegCode(Req r, Account me) {
        String code = r.param("regCode");
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (me.registrationCode == null || code == null || !me.registrationCode.equals(code.trim())) {
            formError(errors, "regCode", "_invalid");
            return ok(state(false, errors));
        }
        me.emailValidated = true;
        me.registrationCode = null;
        return ok(state(true));
    }

    /** Multipart part "image" (and "checksum"); the first picture becomes the main one. */
    Reply upload(Req r, Account me) {
        Part image = r.parts.get("image");
        if (image == null || image.bytes.length == 0) {
            return plain(400, envelope(true, 0, "Es wurde kein Bild gesendet.", new JsonObject()));
        }
        String type = imageType(image.bytes);
        if (type == null) {
            return plain(400, envelope(true, 0, "Die Datei ist kein Bild (JPEG, PNG, GIF oder WebP).", new JsonObject()));
        }
        String id = md5(image.bytes);
        boolean known = false;
        for (Account.Picture p : me.pictures) {
            known |= p.id.equals(id);
        }
        if (!known) {
            if (me.pictures.size() >= MAX_PICTURES) {
                // data as the list the app's fallback parse expects
                return fail(16001, "Es können höchstens " + MAX_PICTURES + " Bilder hochgeladen werden.", new JsonArray());
            }
            Account.Picture p = new Account.Picture(id, image.bytes, type);
            if (me.mainPicture() == null) {
                p.main = 1;
                p.status = 1;
            } else {
                p.status = 1; // approved at once, fit for the main picture (2 would be unfit)
            }
            me.pictures.add(p);
        }
        // read with a plain Gson as BaseModel<StateModel>: formErrors must be an object here
        JsonObject data = new JsonObject();
        data.addProperty("state", true);
        data.add("formErrors", new JsonObject());
        return ok(data);
    }

    Reply gallery(Req r, Account me) {
        Account owner = me;
        String userId = r.param("userId");
        if (userId != null) {
            try {
                owner = accounts.get(Integer.parseInt(userId));
            } catch (NumberFormatException e) {
                owner = null;
            }
        }
        if (owner == null) {
            return fail(11001, "Dieses Profil gibt es nicht.", new JsonObject());
        }
        JsonArray gallery = new JsonArray();
        for (Account.Picture p : owner.pictures) {
            gallery.add(Account.pictureJson(p));
        }
        JsonObject data = new JsonObject();
        data.add("gallery", gallery);
        return ok(data);
    }

    Reply openTasks(Req r, Account me) {
        JsonArray tasks = new JsonArray();
        for (Account.Task t : me.tasks) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("type", t.type);
            tasks.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("tasks", tasks);
        return ok(data);
    }

    Reply acknowledge(Account me, String type) {
        me.tasks.removeIf(t -> t.type.equals(type));
        return ok(state(true));
    }

    Reply deviceInfo(Req r, Account me) {
        String installation = r.param("installationId");
        deviceInfos.put(installation == null ? "" : installation, r.param("screenResolution"));
        return ok(state(true));
    }

    static int intParam(Req r, String key, int absent) {
        try {
            return r.param(key) == null ? absent : Integer.parseInt(r.param(key));
        } catch (NumberFormatException e) {
            return absent;
        }
    }

    /** The part of the list that the query's offset and limit (defaultLimit when not sent) ask for. */
    static <T> List<T> page(Req r, List<T> all, int defaultLimit) {
        int offset = Math.min(all.size(), Math.max(0, intParam(r, "offset", 0)));
        int limit = Math.max(0, intParam(r, "limit", defaultLimit));
        return all.subList(offset, (int) Math.min(all.size(), (long) offset + limit));
    }

    /** The values of the form fields name[0], name[1] …, in order. */
    static List<String> indexed(Req r, String name) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            if (e.getKey().startsWith(name + "[")) {
                values.addAll(e.getValue());
            }
        }
        return values;
    }

    JsonObject banners() {
        JsonObject data = new JsonObject();
        if (bannerImage == null) {
            data.add("home", JsonNull.INSTANCE);
        } else {
            JsonObject home = new JsonObject();
            home.addProperty("image", bannerImage);
            home.addProperty("target", bannerTarget == null ? "" : bannerTarget);
            data.add("home", home);
        }
        return data;
    }

    static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 && (b[2] & 0xff) == 0xFF) {
            return "image/jpeg";
        }
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') {
            return "image/gif";
        }
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return "image/webp";
        }
        return null;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
