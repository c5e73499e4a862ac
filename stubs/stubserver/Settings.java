/*
 * Part of the replacement of the app's REST server (see ReplacementServer): notification settings, password change,
 * feedback, logout. The push settings are kept per member (all on at first); the favourite-login push stays off
 * until it is unlocked with coins (item types 7 and 8 of POST /api/microtrans/buy/, see Coins). A password change
 * needs the old password (errno 18002) and a new one by the registration's rules, given twice (errno 18004).
 * Feedback is stored with its kind (the form field "kind" when sent; the app sends only the text). Logout revokes
 * the token it is called with; a token the server doesn't know answers errno 25002 (already logged out).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Settings {

    /** One feedback as received: who sent it, its kind ("" when none was sent) and its text. */
    static final class Feedback {
        final int userId;
        final String kind;
        final String text;

        Feedback(int userId, String kind, String text) {
            this.userId = userId;
            this.kind = kind;
            this.text = text;
        }
    }

    static final String[] PUSH_FLAGS = {"message", "loginFavorite", "profileVisitor", "match", "openMatch"};

    private final ReplacementServer server;
    /** Each member's push settings: the five flags and frequency (0/1). */
    final Map<Integer, Map<String, Integer>> push = new HashMap<>();
    final List<Feedback> feedback = new ArrayList<>();

    Settings(ReplacementServer server) {
        this.server = server;
        server.authed("GET /api/settings/push/", (r, me) -> server.ok(pushJson(me)));
        server.authed("POST /api/settings/push/change/", this::changePush);
        server.authed("POST /api/changePassword/", this::changePassword);
        server.authed("POST /api/feedback/", this::feedback);
        server.routes.put("GET /api/logout/", this::logout);
    }

    Map<String, Integer> push(Account a) {
        return push.computeIfAbsent(a.id, id -> {
            Map<String, Integer> p = new HashMap<>();
            for (String flag : PUSH_FLAGS) {
                p.put(flag, flag.equals("loginFavorite") ? 0 : 1);
            }
            p.put("frequency", 0);
            return p;
        });
    }

    private static boolean favoriteLoginUnlocked(Account me) {
        return me.unlocked(7, 0) || me.unlocked(8, 0);
    }

    private JsonObject pushJson(Account me) {
        JsonObject settings = new JsonObject();
        for (Map.Entry<String, Integer> e : push(me).entrySet()) {
            if (e.getKey().equals("frequency")) {
                settings.addProperty("frequency", e.getValue());
            } else {
                settings.addProperty(e.getKey(), e.getValue() == 1);
            }
        }
        JsonObject unlocks = new JsonObject();
        unlocks.addProperty("loginFavorite", favoriteLoginUnlocked(me));
        JsonObject data = new JsonObject();
        data.add("pushSettings", settings);
        data.add("pushUnlocks", unlocks);
        return data;
    }

    /** All six fields each time; the favourite-login push is only kept on once unlocked. */
    private ReplacementServer.Reply changePush(ReplacementServer.Req r, Account me) {
        Map<String, Integer> p = push(me);
        for (String flag : PUSH_FLAGS) {
            if (r.param(flag) != null) {
                p.put(flag, r.flag(flag) ? 1 : 0);
            }
        }
        if (!favoriteLoginUnlocked(me)) {
            p.put("loginFavorite", 0);
        }
        p.put("frequency", ReplacementServer.intParam(r, "frequency", p.get("frequency")));
        return server.ok(ReplacementServer.state(true));
    }

    private ReplacementServer.Reply changePassword(ReplacementServer.Req r, Account me) {
        String old = r.param("passwordChange[oldPassword]");
        String password = r.param("passwordChange[newPassword][password]");
        String repetition = r.param("passwordChange[newPassword][passwordRepetition]");
        if (old == null || !old.equals(me.password)) {
            return server.fail(18002, "Das alte Passwort ist falsch.", ReplacementServer.state(false));
        }
        if (password == null || ReplacementServer.passwordProblem(password, me.nickname) != null
                || !password.equals(repetition)) {
            return server.fail(18004, "Das neue Passwort ist ungültig.", ReplacementServer.state(false));
        }
        me.password = password;
        return server.ok(ReplacementServer.state(true));
    }

    private ReplacementServer.Reply feedback(ReplacementServer.Req r, Account me) {
        String text = r.param("feedback");
        if (text == null || text.trim().isEmpty()) {
            return server.fail(0, "Das Feedback ist leer.", ReplacementServer.state(false));
        }
        String kind = r.param("kind");
        feedback.add(new Feedback(me.id, kind == null ? "" : kind, text));
        return server.ok(ReplacementServer.state(true));
    }

    /** Revokes the token; an unknown or missing one is already logged out (25002). */
    private ReplacementServer.Reply logout(ReplacementServer.Req r) {
        Integer id = r.token == null ? null : server.tokens.remove(r.token);
        Account me = id == null ? null : server.accounts.get(id);
        if (me == null) {
            return server.fail(25002, "Nicht angemeldet.", ReplacementServer.state(false));
        }
        me.online = false;
        return server.ok(ReplacementServer.state(true));
    }
}
