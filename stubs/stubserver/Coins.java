/*
 * Part of the replacement of the app's REST server (see ReplacementServer): the coins. Balance, the
 * prices of what coins unlock (item types of data/models/ItemsForCoinsModel), buying with coins against
 * the balance the server keeps (errors 15001 price changed, 15002 too few coins, 15003 already bought),
 * and the history of what was spent and earned. Coins come only from the server's own rules or a
 * test's setup call (ReplacementServer.giveCoins); nothing bought in a store reaches this server here.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Coins {

    /** One entry of a member's coin history. */
    static final class Entry {
        final String type;
        final int itemType;
        final String subjectId;
        final int price;
        final int creditsLeft;
        final long date;
        final String subjectImage;

        Entry(String type, int itemType, String subjectId, int price, int creditsLeft, String subjectImage) {
            this.type = type;
            this.itemType = itemType;
            this.subjectId = subjectId;
            this.price = price;
            this.creditsLeft = creditsLeft;
            this.date = Instant.now().getEpochSecond();
            this.subjectImage = subjectImage;
        }
    }

    private final ReplacementServer server;
    /** Price in coins of each item type 1..8. */
    final Map<Integer, Integer> prices = new LinkedHashMap<>();
    /** Each member's history, newest first. */
    final Map<Integer, List<Entry>> history = new HashMap<>();

    Coins(ReplacementServer server) {
        this.server = server;
        // 7 (favourite-login notification) at the price the app always asks for it (CoinsSpendingHandler keeps 200)
        int[] defaults = {0, 10, 10, 5, 15, 20, 10, 200, 50};
        for (int type = 1; type <= 8; type++) {
            prices.put(type, defaults[type]);
        }
        server.authed("GET /api/microtrans/overview/", (r, me) -> server.ok(credits(me)));
        server.authed("GET /api/microtrans/items/", (r, me) -> server.ok(items()));
        server.authed("POST /api/microtrans/buy/", this::buy);
        server.authed("GET /api/microtrans/history/", this::history);
    }

    /** Earned coins (as achievements give them), recorded as a GIFT. */
    void give(Account a, int coins) {
        a.credits += coins;
        entries(a).add(0, new Entry("GIFT", 0, "0", coins, a.credits, ""));
    }

    List<Entry> entries(Account a) {
        return history.computeIfAbsent(a.id, id -> new ArrayList<>());
    }

    private static JsonObject credits(Account me) {
        JsonObject data = new JsonObject();
        data.addProperty("credits", me.credits);
        return data;
    }

    private JsonObject items() {
        JsonArray items = new JsonArray();
        for (Map.Entry<Integer, Integer> e : prices.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", e.getKey());
            item.addProperty("type", e.getKey());
            item.addProperty("price", e.getValue());
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return data;
    }

    /** Form itemType, expectedPrice, optional subjectId (the member or entry the item is for). */
    private ReplacementServer.Reply buy(ReplacementServer.Req r, Account me) {
        int itemType = ReplacementServer.intParam(r, "itemType", -1);
        Integer price = prices.get(itemType);
        if (price == null) {
            return server.fail(0, "Unbekannter Artikel: " + r.param("itemType"), ReplacementServer.state(false));
        }
        int subjectId = ReplacementServer.intParam(r, "subjectId", 0);
        JsonObject data = credits(me);
        data.addProperty("itemType", itemType);
        data.addProperty("currentPrice", price);
        data.addProperty("expectedPrice", ReplacementServer.intParam(r, "expectedPrice", -1));
        data.addProperty("state", false);
        if (ReplacementServer.intParam(r, "expectedPrice", -1) != price) {
            return server.fail(15001, "Der Preis hat sich geändert.", data);
        }
        if (me.unlocked(itemType, subjectId)) {
            return server.fail(15003, "Schon gekauft.", data);
        }
        if (me.credits < price) {
            return server.fail(15002, "Nicht genug Coins.", data);
        }
        me.credits -= price;
        me.unlocks.add(itemType + ":" + subjectId);
        Account subject = server.accounts.get(subjectId);
        Account.Picture picture = subject == null ? null : subject.mainPicture();
        entries(me).add(0, new Entry("PAY", itemType, String.valueOf(subjectId), price, me.credits,
                picture == null ? "" : picture.id));
        data.addProperty("credits", me.credits);
        data.addProperty("state", true);
        return server.ok(data);
    }

    /** Query limit and offset; newest first. */
    private ReplacementServer.Reply history(ReplacementServer.Req r, Account me) {
        List<Entry> all = entries(me);
        int offset = Math.max(0, ReplacementServer.intParam(r, "offset", 0));
        int limit = Math.max(0, ReplacementServer.intParam(r, "limit", 20));
        JsonArray list = new JsonArray();
        for (int i = offset; i < all.size() && list.size() < limit; i++) {
            Entry e = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("userId", me.id);
            o.addProperty("type", e.type);
            o.addProperty("subjectId", e.subjectId);
            o.addProperty("itemType", e.itemType);
            o.addProperty("duration", 0);
            o.addProperty("price", e.price);
            o.addProperty("creditsLeft", e.creditsLeft);
            o.addProperty("date", String.valueOf(e.date));
            o.addProperty("subjectImage", e.subjectImage);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("history", list);
        return server.ok(data);
    }
}
