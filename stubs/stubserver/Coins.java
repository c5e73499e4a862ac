/*
 * Part of the replacement of the app's REST server (see ReplacementServer): the coins. Balance, the
 * prices of what coins unlock (item types of data/models/ItemsForCoinsModel), buying with coins against
 * the balance the server keeps (errors 15001 price changed, 15002 too few coins, 15003 already bought),
 * and the history of what was spent and earned. Coins come only from the server's own rules or a
 * test's setup call (ReplacementServer.giveCoins); nothing bought in a store reaches this server here.
 * Also the achievements (from what the server holds of the member), the store products the app may
 * offer (SKU ids of services/InAppPurchaseService.kt; a visitor without an account gets them too, the
 * trial month as never used), and the tracking of closed unlock layers and cancelled purchases. No
 * purchaseUpdate or consumeItem route: this server can't verify a store purchase token, so it credits
 * nothing bought (those calls answer 404).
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
    /** When the server first saw each member reach each achievement (member id -> achievement id -> unix seconds). */
    final Map<Integer, Map<Integer, Long>> achieved = new HashMap<>();
    /** Tracked layers and cancelled purchases: "layer <member id> <layerFor>", "canceledPurchase <member id> <productId>". */
    final List<String> tracked = new ArrayList<>();

    Coins(ReplacementServer server) {
        this.server = server;
        // the prices the app shows before it has loaded them (data/CoinsSpendingHandler)
        int[] defaults = {0, 100, 50, 20, 100, 100, 100, 200, 500};
        for (int type = 1; type <= 8; type++) {
            prices.put(type, defaults[type]);
        }
        server.authed("GET /api/microtrans/overview/", (r, me) -> server.ok(credits(me)));
        server.authed("GET /api/microtrans/items/", (r, me) -> server.ok(items()));
        server.authed("POST /api/microtrans/buy/", this::buy);
        server.authed("GET /api/microtrans/history/", this::history);
        server.authed("GET /api/achievements/list/", this::achievements);
        server.open("GET /api/inapp/products/", this::products);
        server.authed("POST /api/tracking/layer/", (r, me) -> track(r, me, "layer", "layerFor"));
        server.authed("POST /api/tracking/canceledPurchase/", (r, me) -> track(r, me, "canceledPurchase", "productId"));
    }

    /** Earned coins, recorded as a GIFT "Geschenk vom Team" (8th title of the app's coins_title_list). */
    void give(Account a, int coins) {
        a.credits += coins;
        entries(a).add(0, new Entry("GIFT", 0, "8", coins, a.credits, ""));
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
        int expectedPrice = ReplacementServer.intParam(r, "expectedPrice", -1);
        JsonObject data = credits(me);
        data.addProperty("itemType", itemType);
        data.addProperty("currentPrice", price);
        data.addProperty("expectedPrice", expectedPrice);
        data.addProperty("state", false);
        if (expectedPrice != price) {
            return server.fail(15001, "Der Preis hat sich geändert.", data);
        }
        if (me.unlocked(itemType, subjectId)) {
            return server.fail(15003, "Schon gekauft.", data);
        }
        if (me.credits < price) {
            return server.fail(15002, "Nicht genug Coins.", data);
        }
        me.credits -= price;
        me.unlock(itemType, subjectId);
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
        JsonArray list = new JsonArray();
        for (Entry e : ReplacementServer.page(r, entries(me), 20)) {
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

    /**
     * The achievements the member has reached (ids of fragments/CoinsFragment): 1 registered, 2 e-mail
     * confirmed, 3 profile filled, 4 profile picture, 6 logged in; 5 (authenticity check) this server
     * doesn't check. entryAt is when the server first saw it reached.
     */
    private ReplacementServer.Reply achievements(ReplacementServer.Req r, Account me) {
        boolean[] reached = {false, true, me.emailValidated, me.profileFilled(), me.mainPicture() != null, false,
                me.logins > 0};
        Map<Integer, Long> since = achieved.computeIfAbsent(me.id, id -> new LinkedHashMap<>());
        JsonArray list = new JsonArray();
        for (int id = 1; id < reached.length; id++) {
            if (reached[id]) {
                long at = since.computeIfAbsent(id, k -> Instant.now().getEpochSecond());
                JsonObject o = new JsonObject();
                o.addProperty("achievmentId", id);
                o.addProperty("entryAt", at);
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("achievements", list);
        return server.ok(data);
    }

    private static final String SKU = "de.velvetia.bildkontakte.android.";

    /**
     * The store products offered: three premium subscriptions (3 months preselected), the trial month
     * only for a member who never had premium, and the coin packs.
     */
    private ReplacementServer.Reply products(ReplacementServer.Req r, Account me) {
        JsonArray premium = new JsonArray();
        premium.add(product(SKU + "premium.1m.subscription", true, false));
        premium.add(product(SKU + "premium.3m.subscription", true, true));
        premium.add(product(SKU + "premium.6m.subscription", true, false));
        premium.add(product(SKU + "premium.1m.7d.subscription", me == null || !me.premium && me.premiumTill == 0, false));
        JsonArray coins = new JsonArray();
        for (String pack : new String[]{"probe", "starter", "standard", "xl", "xxl", "spezial"}) {
            coins.add(product(SKU + "coins." + pack + ".unmanaged", true, pack.equals("standard")));
        }
        JsonObject data = new JsonObject();
        data.add("premium", premium);
        data.add("coins", coins);
        return server.ok(data);
    }

    private static JsonObject product(String productId, boolean active, boolean preselected) {
        JsonObject o = new JsonObject();
        o.addProperty("productId", productId);
        o.addProperty("active", active);
        o.addProperty("preselected", preselected);
        o.addProperty("favorite", preselected);
        return o;
    }

    /** Records what the app tracks (form field key); an empty value is a form error. */
    private ReplacementServer.Reply track(ReplacementServer.Req r, Account me, String what, String key) {
        String value = r.param(key);
        if (value == null || value.isEmpty()) {
            return server.fail(0, key + " fehlt.", ReplacementServer.state(false));
        }
        tracked.add(what + " " + me.id + " " + value);
        return server.ok(ReplacementServer.state(true));
    }
}
