/*
 * Part of the replacement of the app's REST server (see ReplacementServer): member search, extended search, the wall of fame, other members' profiles and reports, badge counts.
 *
 * Search: the members other than the searcher of the sought gender (userSearch[gender]) who look for the
 * searcher's gender (userSearch[searchGender]), aged ageFrom..ageTo, in the country, and within distance km
 * of the place (userSearch[geoId], or userSearch[latitude]/[longitude]; coordinates from Places), nearest
 * first; the extended search gives the ring previousDistance < d <= distance. With userSearch[nickname]
 * the members whose nickname contains it. limit/offset page the list, resultCount is its whole length.
 * The wall of fame lists the members who bought a wall-of-fame entry (coin item type 5), counts the views
 * of each entry and the clicks on it. The read-only routes a visitor without an account reaches (search,
 * wall of fame, profiles) answer without a token as public data.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Search {

    /** One report of a member: who, whom, the reason (1 picture, 2 profile, 4 other) and the text. */
    public static final class Report {
        public final int reporterId;
        public final int userId;
        public final int reason;
        public final String text;

        Report(int reporterId, int userId, int reason, String text) {
            this.reporterId = reporterId;
            this.userId = userId;
            this.reason = reason;
            this.text = text;
        }
    }

    private final ReplacementServer server;
    final List<Report> reports = new ArrayList<>();
    /** Views and clicks of each wall-of-fame entry (the entry id is the member's id). */
    final Map<Integer, Integer> wallViews = new HashMap<>();
    final Map<Integer, Integer> wallClicks = new HashMap<>();

    Search(ReplacementServer server) {
        this.server = server;
        server.open("POST /api/search/", (r, me) -> search(r, me, false));
        server.open("GET /api/search/", (r, me) -> search(r, me, false));
        server.open("GET /api/extendedSearch/", (r, me) -> search(r, me, true));
        server.open("GET /api/userInfo/", this::userInfo);
        server.open("GET /api/wallOfFame/deliver/", this::deliver);
        server.authed("POST /api/wallOfFame/trackClick/", this::trackClick);
        server.authed("POST /api/wallOfFame/details/", this::details);
        server.authed("POST /api/v2/report/user/", this::report);
    }

    /** The search part of the given server, for tests' setup calls and checks. */
    public static Search of(ReplacementServer server) {
        return server.search;
    }

    // ---------------------------------------------------------------------------------------------
    // Setup calls and checks for tests

    /** Puts the member at the place of the postal code (one of Places). */
    public void setPlace(String nicknameOrEmail, String postalCode) {
        synchronized (server) {
            Places.Place p = Places.byPostalCode("D", postalCode);
            if (p == null) {
                throw new IllegalArgumentException("Unbekannte Postleitzahl: " + postalCode);
            }
            server.account(nicknameOrEmail).moveTo(p);
        }
    }

    /** Adds a checked picture to the member's gallery (the first one becomes the main picture); answers its id. */
    public String addPicture(String nicknameOrEmail, byte[] bytes) {
        synchronized (server) {
            Account a = server.account(nicknameOrEmail);
            Account.Picture p = new Account.Picture(ReplacementServer.md5(bytes), bytes.clone(),
                    ReplacementServer.imageType(bytes) == null ? "image/png" : ReplacementServer.imageType(bytes));
            p.main = a.mainPicture() == null ? 1 : 0;
            p.status = p.main == 1 ? 1 : 2;
            a.pictures.add(p);
            return p.id;
        }
    }

    /** The member's wall-of-fame entry, as a bought coin item of type 5 leaves it. */
    public void enterWallOfFame(String nicknameOrEmail) {
        synchronized (server) {
            server.account(nicknameOrEmail).unlock(5, 0);
        }
    }

    public int getWallOfFameClicks(String nicknameOrEmail) {
        synchronized (server) {
            return wallClicks.getOrDefault(server.account(nicknameOrEmail).id, 0);
        }
    }

    public List<Report> getReports() {
        synchronized (server) {
            return new ArrayList<>(reports);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Routes

    /** The member as the viewer sees them; a visitor without account sees the public part. */
    private static JsonObject seenBy(Account a, Account viewer) {
        return viewer == null ? a.toJson(false) : a.about(viewer);
    }

    static boolean onWallOfFame(Account a) {
        for (String unlock : a.unlocks) {
            if (unlock.startsWith("5:")) {
                return true;
            }
        }
        return false;
    }

    private ReplacementServer.Reply search(ReplacementServer.Req r, Account me, boolean extended) {
        String nickname = r.param("userSearch[nickname]");
        List<Account> found = new ArrayList<>();
        Map<Integer, Double> distances = new HashMap<>();
        if (nickname != null) {
            String part = nickname.trim().toLowerCase(Locale.GERMAN);
            for (Account a : server.accounts.values()) {
                if (a != me && !part.isEmpty() && a.nickname.toLowerCase(Locale.GERMAN).contains(part)) {
                    found.add(a);
                }
            }
            found.sort(Comparator.comparing(a -> a.nickname.toLowerCase(Locale.GERMAN)));
        } else {
            double[] center = center(r);
            int distance = ReplacementServer.intParam(r, "userSearch[distance]", Integer.MAX_VALUE);
            int previous = extended ? ReplacementServer.intParam(r, "userSearch[previousDistance]", 0) : -1;
            int ageFrom = ReplacementServer.intParam(r, "userSearch[ageFrom]", 0);
            int ageTo = ReplacementServer.intParam(r, "userSearch[ageTo]", 200);
            String gender = r.param("userSearch[gender]");
            String myGender = r.param("userSearch[searchGender]");
            String country = r.param("userSearch[country]");
            for (Account a : server.accounts.values()) {
                if (a == me || !a.profileFilled() || a.age() < ageFrom || a.age() > ageTo
                        || gender != null && !gender.isEmpty() && !gender.equalsIgnoreCase(a.gender)
                        || myGender != null && !myGender.isEmpty() && !myGender.equalsIgnoreCase(a.searchGender)
                        || country != null && !country.isEmpty() && !country.equalsIgnoreCase(a.country)) {
                    continue;
                }
                double d = 0;
                if (center != null) {
                    Places.Place p = Places.byGeoId(String.valueOf(a.geoId));
                    if (p == null) {
                        continue;
                    }
                    d = km(center[0], center[1], p.latitude, p.longitude);
                    if (d > distance || d <= previous) {
                        continue;
                    }
                }
                distances.put(a.id, d);
                found.add(a);
            }
            found.sort(Comparator.comparingDouble((Account a) -> distances.get(a.id)).thenComparingInt(a -> a.id));
        }
        JsonArray result = new JsonArray();
        for (Account a : ReplacementServer.page(r, found, 20)) {
            result.add(seenBy(a, me));
        }
        JsonObject data = new JsonObject();
        data.add("result", result);
        data.addProperty("resultCount", found.size());
        return server.ok(data);
    }

    /** Latitude and longitude of the searched place, or null if none is given or known. */
    private static double[] center(ReplacementServer.Req r) {
        String lat = r.param("userSearch[latitude]");
        String lon = r.param("userSearch[longitude]");
        if (lat != null && lon != null) {
            try {
                return new double[]{Double.parseDouble(lat), Double.parseDouble(lon)};
            } catch (NumberFormatException e) {
                return null;
            }
        }
        Places.Place p = Places.byGeoId(r.param("userSearch[geoId]"));
        return p == null ? null : new double[]{p.latitude, p.longitude};
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Query id: another member as the viewer sees them, or the member themself (no id or the own one). */
    private ReplacementServer.Reply userInfo(ReplacementServer.Req r, Account me) {
        String id = r.param("id");
        if ((id == null || id.isEmpty()) && me != null) {
            return server.ok(me.toJson(true));
        }
        Account a = server.accounts.get(ReplacementServer.intParam(r, "id", -1));
        if (a == null) {
            return server.fail(11001, "Dieses Profil gibt es nicht.", new JsonObject());
        }
        if (a == me) {
            return server.ok(me.toJson(true));
        }
        return server.ok(seenBy(a, me));
    }

    /** Query list (entry ids shown already, repeated) and quantity: up to quantity entries, those not shown yet first. */
    private ReplacementServer.Reply deliver(ReplacementServer.Req r, Account me) {
        List<String> shown = r.params.getOrDefault("list", new ArrayList<>());
        int quantity = Math.max(0, ReplacementServer.intParam(r, "quantity", 40));
        List<Account> all = new ArrayList<>();
        for (Account a : server.accounts.values()) {
            if (onWallOfFame(a)) {
                all.add(a);
            }
        }
        all.sort(Comparator.comparing((Account a) -> shown.contains(String.valueOf(a.id))));
        JsonArray entries = new JsonArray();
        for (Account a : all.subList(0, Math.min(quantity, all.size()))) {
            Account.Picture main = a.mainPicture();
            JsonObject e = new JsonObject();
            e.addProperty("id", a.id);
            e.addProperty("category", a.gender);
            e.addProperty("imageName", main == null ? "" : main.id);
            e.addProperty("ignoresMe", me != null && a.ignores.containsKey(me.id));
            e.addProperty("ignore", me != null && me.ignores.containsKey(a.id));
            e.addProperty("userId", a.id);
            entries.add(e);
            wallViews.merge(a.id, 1, Integer::sum);
        }
        JsonObject data = new JsonObject();
        data.add("entries", entries);
        return server.ok(data);
    }

    private Account wallEntry(ReplacementServer.Req r) {
        Account a = server.accounts.get(ReplacementServer.intParam(r, "id", -1));
        return a != null && onWallOfFame(a) ? a : null;
    }

    /** Form id: the entry clicked. */
    private ReplacementServer.Reply trackClick(ReplacementServer.Req r, Account me) {
        Account a = wallEntry(r);
        if (a == null) {
            return server.fail(0, "Diesen Eintrag gibt es nicht.", ReplacementServer.state(false));
        }
        wallClicks.merge(a.id, 1, Integer::sum);
        return server.ok(ReplacementServer.state(true));
    }

    /** Form id: views and clicks of the entry. */
    private ReplacementServer.Reply details(ReplacementServer.Req r, Account me) {
        Account a = wallEntry(r);
        if (a == null) {
            return server.fail(0, "Diesen Eintrag gibt es nicht.", new JsonObject());
        }
        JsonObject data = new JsonObject();
        data.addProperty("views", wallViews.getOrDefault(a.id, 0));
        data.addProperty("clicks", wallClicks.getOrDefault(a.id, 0));
        return server.ok(data);
    }

    /** Form reportUser[userId], [reason] (1 picture, 2 profile, 4 other), [reportText]. */
    private ReplacementServer.Reply report(ReplacementServer.Req r, Account me) {
        Account a = server.accounts.get(ReplacementServer.intParam(r, "reportUser[userId]", -1));
        if (a == null || a == me) {
            return server.fail(11001, "Dieses Profil gibt es nicht.", ReplacementServer.state(false));
        }
        int reason = ReplacementServer.intParam(r, "reportUser[reason]", -1);
        if (reason != 1 && reason != 2 && reason != 4) {
            Map<String, List<String>> errors = new HashMap<>();
            ReplacementServer.formError(errors, "reason", "_invalid");
            return server.ok(ReplacementServer.state(false, errors));
        }
        String text = r.param("reportUser[reportText]");
        reports.add(new Report(me.id, a.id, reason, text == null ? "" : text));
        return server.ok(ReplacementServer.state(true));
    }

    /** The member's counts: unread messages, open matches and matches (as the matching lists count them), visitors. */
    JsonObject badgeCounts(Account me) {
        int openMatches = 0;
        int matches = 0;
        for (Account a : server.accounts.values()) {
            if (a != me && Matching.isMatch(me, a)) {
                matches++;
            } else if (a != me && Matching.waitsFor(me, a)) {
                openMatches++;
            }
        }
        JsonObject badges = new JsonObject();
        badges.addProperty("unreadedMessages", server.messages.unreadMessages(me));
        badges.addProperty("openMatches", openMatches);
        badges.addProperty("matches", matches);
        badges.addProperty("profileVisitors", me.visitors.size());
        return badges;
    }
}
