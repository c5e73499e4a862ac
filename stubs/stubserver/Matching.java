/*
 * Part of the replacement of the app's REST server (see ReplacementServer): the matching game, its decisions and the lists derived from them.
 * Decisions (Account.decisions): 1 yes, 2 no, 3 maybe. Two members whose decisions on each other are both yes or maybe
 * are match partners (as the app's MatchingFragment and UserMatchingFragment show the match). A basic member sees the
 * entries of the lists as locked (basicView) unless unlocked with coins (item types 1, 2, 6 of Coins) or, for the match
 * partners (variant 1), the first one; a basic member may decide DAILY_LIMIT times a day (errno 10010 beyond).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

final class Matching {

    static final int DAILY_LIMIT = 30;

    private final ReplacementServer server;

    Matching(ReplacementServer server) {
        this.server = server;
        server.authed("POST /api/matching/nextPartners/", this::nextPartners);
        server.authed("POST /api/matching/decide/", this::decide);
        server.authed("GET /api/matching/matches/", this::matches);
        server.authed("GET /api/matching/wantToMeetMe/", this::wantToMeetMe);
        server.authed("GET /api/matching/wantToMeet/", this::wantToMeet);
    }

    static boolean likes(Account who, Account whom) {
        int d = who.decisions.getOrDefault(whom.id, 0);
        return d == 1 || d == 3;
    }

    static boolean isMatch(Account a, Account b) {
        return likes(a, b) && likes(b, a);
    }

    /** The other member wants to meet me, and I have not decided on them yet. */
    static boolean waitsFor(Account me, Account other) {
        return likes(other, me) && !me.decisions.containsKey(other.id);
    }

    /** Form limit, offset: the members of the searched gender the member has not decided on, skipping offset of them. */
    private ReplacementServer.Reply nextPartners(ReplacementServer.Req r, Account me) {
        List<Account> open = new ArrayList<>();
        for (Account a : server.accounts.values()) {
            if (a != me && a.gender.equals(me.searchGender) && !me.decisions.containsKey(a.id)
                    && !me.ignores.containsKey(a.id) && !a.ignores.containsKey(me.id)) {
                open.add(a);
            }
        }
        JsonArray subjects = new JsonArray();
        for (Account a : ReplacementServer.page(r, open, 20)) {
            JsonObject o = new JsonObject();
            o.add("partner", a.about(me));
            JsonArray gallery = new JsonArray();
            a.pictures.forEach(p -> gallery.add(Account.pictureJson(p)));
            o.add("gallery", gallery);
            o.addProperty("decision", a.decisions.getOrDefault(me.id, 0));
            o.addProperty("unlocked", me.unlocked(3, a.id));
            subjects.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("nextSubjects", subjects);
        return server.ok(data);
    }

    /** Form decision[subjectId], decision[decision] (1 yes, 2 no, 3 maybe). */
    private ReplacementServer.Reply decide(ReplacementServer.Req r, Account me) {
        Account subject = server.accounts.get(ReplacementServer.intParam(r, "decision[subjectId]", -1));
        int decision = ReplacementServer.intParam(r, "decision[decision]", 0);
        if (subject == null || subject == me || decision < 1 || decision > 3) {
            return server.fail(0, "Ungültige Entscheidung.", ReplacementServer.state(false));
        }
        long now = System.currentTimeMillis() / 1000;
        long today = me.decisionDates.values().stream().filter(t -> t > now - 24 * 3600).count();
        if (!me.premium && !me.decisions.containsKey(subject.id) && today >= DAILY_LIMIT) {
            return server.fail(10010, "Das Matching-Limit für heute ist erreicht.", ReplacementServer.state(false));
        }
        me.decide(subject.id, decision, now);
        return server.ok(ReplacementServer.state(true));
    }

    /** The entry of a list: the other member under key, locked for a basic member unless unlocked (or open). */
    private static JsonObject entry(Account me, Account other, String key, int itemType, boolean open) {
        JsonObject user = other.about(me);
        user.addProperty("basicView", !me.premium && !open && !me.unlocked(itemType, other.id));
        JsonObject o = new JsonObject();
        o.add(key, user);
        o.addProperty("date", lastDecision(me, other));
        o.addProperty("decisionOwner", me.decisions.getOrDefault(other.id, 0));
        o.addProperty("decisionPartner", other.decisions.getOrDefault(me.id, 0));
        o.addProperty("decision", other.decisions.getOrDefault(me.id, 0));
        return o;
    }

    /** The members in the given relation to me, newest decision first (limit and offset from the query). */
    private List<Account> page(ReplacementServer.Req r, Account me, Predicate<Account> relation) {
        List<Account> all = new ArrayList<>();
        for (Account a : server.accounts.values()) {
            if (a != me && relation.test(a)) {
                all.add(a);
            }
        }
        all.sort((a, b) -> Long.compare(lastDecision(me, b), lastDecision(me, a)));
        return ReplacementServer.page(r, all, 20);
    }

    /** When the later of the two members' decisions on each other was made (unix seconds, 0: none). */
    private static long lastDecision(Account me, Account other) {
        return Math.max(me.decisionDates.getOrDefault(other.id, 0L), other.decisionDates.getOrDefault(me.id, 0L));
    }

    /** Query limit, offset, variant (1: the first match partner is shown to a basic member too). */
    private ReplacementServer.Reply matches(ReplacementServer.Req r, Account me) {
        int offset = Math.max(0, ReplacementServer.intParam(r, "offset", 0));
        boolean firstOpen = ReplacementServer.intParam(r, "variant", 0) == 1 && offset == 0;
        JsonArray list = new JsonArray();
        for (Account a : page(r, me, a -> isMatch(me, a))) {
            list.add(entry(me, a, "partner", 1, firstOpen && list.size() == 0));
        }
        JsonObject data = new JsonObject();
        data.add("matches", list);
        return server.ok(data);
    }

    /** Who said yes or maybe to the member and is not yet decided on by the member; count is the total. */
    private ReplacementServer.Reply wantToMeetMe(ReplacementServer.Req r, Account me) {
        Predicate<Account> relation = a -> waitsFor(me, a);
        JsonArray list = new JsonArray();
        for (Account a : page(r, me, relation)) {
            list.add(entry(me, a, "subject", 6, false));
        }
        JsonObject data = new JsonObject();
        data.add("wantToMeetMe", list);
        data.addProperty("count", server.accounts.values().stream().filter(a -> a != me && relation.test(a)).count());
        return server.ok(data);
    }

    /** Whom the member said yes or maybe to, who is not (yet) a match partner. */
    private ReplacementServer.Reply wantToMeet(ReplacementServer.Req r, Account me) {
        JsonArray list = new JsonArray();
        for (Account a : page(r, me, a -> likes(me, a) && !likes(a, me))) {
            list.add(entry(me, a, "subject", 2, false));
        }
        JsonObject data = new JsonObject();
        data.add("wantToMeet", list);
        return server.ok(data);
    }
}
