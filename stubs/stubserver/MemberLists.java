/*
 * Part of the replacement of the app's REST server (see ReplacementServer): profile visitors, favourites and the ignore list.
 * Visitors come newest first with the time of their last visit; for a basic member each one is locked
 * (basicView) unless unlocked with coins (item type 4, ProfileVisitorList) or, in variant 1, the first.
 * Favourites keep their note, ignores the time they were made, both in the order added.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MemberLists {

    /** Item type of one unlocked profile visitor (ItemsForCoinsModel.Item.Type.ProfileVisitorList). */
    static final int VISITOR_ITEM = 4;

    private final ReplacementServer server;

    MemberLists(ReplacementServer server) {
        this.server = server;
        server.authed("POST /api/trackProfileVisitor/", this::trackProfileVisitor);
        server.authed("GET /api/profileVisitors/", this::profileVisitors);
        server.authed("GET /api/favorites/list/", this::favorites);
        server.authed("POST /api/favorites/add/", this::addFavorite);
        server.authed("POST /api/favorites/changeNotice/", this::changeNotice);
        server.authed("POST /api/favorites/delete/", this::deleteFavorite);
        server.authed("GET /api/ignore/list/", this::ignores);
        server.authed("POST /api/ignore/add/", this::ignore);
        server.authed("POST /api/ignore/removeMultiple/", this::removeIgnores);
    }

    /** The visitor looks at the visited member's profile now; the latest visit counts. */
    static void visit(Account visitor, Account visited) {
        visited.visitors.remove((Integer) visitor.id);
        visited.visitors.add(0, visitor.id);
        visited.visitDates.put(visitor.id, System.currentTimeMillis() / 1000);
    }

    /** The member the form field names, or null. */
    private Account other(ReplacementServer.Req r, String key) {
        return server.accounts.get(ReplacementServer.intParam(r, key, -1));
    }

    private ReplacementServer.Reply unknown() {
        return server.fail(11001, "Dieses Profil gibt es nicht.", ReplacementServer.state(false));
    }

    /** Form profileId. */
    private ReplacementServer.Reply trackProfileVisitor(ReplacementServer.Req r, Account me) {
        Account visited = other(r, "profileId");
        if (visited == null) {
            return unknown();
        }
        if (visited != me) {
            visit(me, visited);
        }
        return server.ok(ReplacementServer.state(true));
    }

    /** Query limit, offset, variant (1: the first visitor is shown to a basic member too). */
    private ReplacementServer.Reply profileVisitors(ReplacementServer.Req r, Account me) {
        boolean firstVisible = ReplacementServer.intParam(r, "variant", 0) == 1;
        JsonArray visitors = new JsonArray();
        for (int id : ReplacementServer.page(r, me.visitors, 20)) {
            Account v = server.accounts.get(id);
            JsonObject u = v.about(me);
            boolean open = me.premium || (firstVisible && id == me.visitors.get(0)) || me.unlocked(VISITOR_ITEM, v.id);
            u.addProperty("basicView", !open);
            u.addProperty("visitDate", me.visitDates.getOrDefault(v.id, 0L));
            visitors.add(u);
        }
        JsonObject data = new JsonObject();
        data.add("visitors", visitors);
        return server.ok(data);
    }

    /** Query limit, offset; in the order added. */
    private ReplacementServer.Reply favorites(ReplacementServer.Req r, Account me) {
        List<Map.Entry<Integer, String>> all = new ArrayList<>(me.favorites.entrySet());
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, String> favorite : ReplacementServer.page(r, all, 40)) {
            JsonObject o = new JsonObject();
            o.add("favorite", server.accounts.get(favorite.getKey()).about(me));
            o.addProperty("notice", favorite.getValue());
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("favoritesCount", all.size());
        data.add("favorites", list);
        return server.ok(data);
    }

    /** Form favoriteId, notice; state false if the member already is a favourite. */
    private ReplacementServer.Reply addFavorite(ReplacementServer.Req r, Account me) {
        Account favorite = other(r, "favoriteId");
        if (favorite == null || favorite == me) {
            return unknown();
        }
        if (me.favorites.containsKey(favorite.id)) {
            return server.ok(ReplacementServer.state(false));
        }
        me.favorites.put(favorite.id, r.param("notice") == null ? "" : r.param("notice"));
        return server.ok(ReplacementServer.state(true));
    }

    /** Form favoriteId, notice. */
    private ReplacementServer.Reply changeNotice(ReplacementServer.Req r, Account me) {
        int id = ReplacementServer.intParam(r, "favoriteId", -1);
        if (!me.favorites.containsKey(id)) {
            return server.fail(0, "Kein Favorit.", ReplacementServer.state(false));
        }
        me.favorites.put(id, r.param("notice") == null ? "" : r.param("notice"));
        return server.ok(ReplacementServer.state(true));
    }

    /** Form favoriteId; state false if it was no favourite. */
    private ReplacementServer.Reply deleteFavorite(ReplacementServer.Req r, Account me) {
        boolean removed = me.favorites.remove(ReplacementServer.intParam(r, "favoriteId", -1)) != null;
        return server.ok(ReplacementServer.state(removed));
    }

    /** Query offset, limit; in the order added, in the shapes of both clients. */
    private ReplacementServer.Reply ignores(ReplacementServer.Req r, Account me) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Long> ignore : ReplacementServer.page(r, new ArrayList<>(me.ignores.entrySet()), 40)) {
            JsonObject o = new JsonObject();
            o.addProperty("userId", me.id);
            o.addProperty("ignoreId", ignore.getKey());
            o.addProperty("entryAt", ignore.getValue());
            o.add("ignoredUser", server.accounts.get(ignore.getKey()).about(me));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("ignores", list);
        return server.ok(data);
    }

    /** Form ignoreId; state false if the member is ignored already. */
    private ReplacementServer.Reply ignore(ReplacementServer.Req r, Account me) {
        Account ignored = other(r, "ignoreId");
        if (ignored == null || ignored == me) {
            return unknown();
        }
        if (me.ignores.containsKey(ignored.id)) {
            return server.ok(ReplacementServer.state(false));
        }
        me.ignores.put(ignored.id, System.currentTimeMillis() / 1000);
        return server.ok(ReplacementServer.state(true));
    }

    /** Form ignoreIds[0], ignoreIds[1] … (member ids). */
    private ReplacementServer.Reply removeIgnores(ReplacementServer.Req r, Account me) {
        for (String id : ReplacementServer.indexed(r, "ignoreIds")) {
            try {
                me.ignores.remove(Integer.parseInt(id));
            } catch (NumberFormatException ignored) {
                // not a member id: nothing to remove
            }
        }
        return server.ok(ReplacementServer.state(true));
    }
}
