/*
 * Part of the replacement of the app's REST server (see ReplacementServer): conversations between members, their messages, read state and unread counts.
 * A conversation is kept once per side, under "<owner>-<partner>" as its owner sees it; both sides
 * hold the same message objects, so read state is shared, and deleting removes from one side only.
 * User id 3 is the system sender (welcome and birthday messages as "$template=<key>"). Times in seconds.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Messages {

    static final int SYSTEM_ID = 3;
    static final int PAGE = 20;

    static final class Message {
        final long id;
        final int senderId;
        final int receiverId;
        final String text;
        final long sendtime;
        boolean read;
        /** For birthday messages: the member whose birthday it is. */
        Account triggeringUser;

        Message(long id, int senderId, int receiverId, String text) {
            this.id = id;
            this.senderId = senderId;
            this.receiverId = receiverId;
            this.text = text;
            this.sendtime = System.currentTimeMillis() / 1000;
        }
    }

    /** One side of a conversation. */
    static final class Conversation {
        final int owner;
        final int partner;
        final long refNumber;
        final List<Message> messages = new ArrayList<>();
        boolean markedUnread;
        /** The newest message id this side has been given (the conversation or a poll). */
        long delivered;

        Conversation(int owner, int partner, long refNumber) {
            this.owner = owner;
            this.partner = partner;
            this.refNumber = refNumber;
        }

        String id() {
            return owner + "-" + partner;
        }

        Message last() {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }

        int unread() {
            int n = 0;
            for (Message m : messages) {
                n += m.receiverId == owner && !m.read ? 1 : 0;
            }
            return Math.max(n, markedUnread ? 1 : 0);
        }
    }

    private final ReplacementServer server;
    final Account system = new Account(SYSTEM_ID, "Bildkontakte", "", "");
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    /** "conversationId reason description" of every report. */
    final List<String> reports = new ArrayList<>();
    long nextMessageId = 1;
    long nextRefNumber = 1;

    Messages(ReplacementServer server) {
        this.server = server;
        server.authed("GET /api/messages/conversations/", (r, me) -> server.ok(list(me, r)));
        server.authed("GET /api/messages/findConversationByPartnerName/{}/", this::findByPartnerName);
        server.authed("GET /api/messages/conversation/{}/", (r, me) -> withOwn(r, me, c -> server.ok(latest(c))));
        server.authed("POST /api/messages/conversation/{}/poll/", (r, me) -> withOwn(r, me, c -> server.ok(poll(c))));
        server.authed("GET /api/messages/conversation/{}/older/", (r, me) -> withOwn(r, me, c -> server.ok(older(c, r))));
        server.authed("POST /api/messages/conversation/{}/write/", this::write);
        server.authed("POST /api/messages/conversation/{}/markAsUnread/", (r, me) -> withOwn(r, me, c -> markAsUnread(c, me)));
        server.authed("POST /api/messages/conversation/{}/delete/", (r, me) -> withOwn(r, me, c -> delete(c)));
        server.authed("POST /api/messages/conversation/{}/deleteMessages/", (r, me) -> withOwn(r, me, c -> deleteMessages(c, r)));
        server.authed("POST /api/messages/conversation/deleteMultiple/", this::deleteMultiple);
        server.authed("POST /api/messages/conversation/{}/report/", (r, me) -> withOwn(r, me, c -> report(c, r)));
    }

    /** Unread messages of the member (the drawer's badge count). */
    int unreadMessages(Account me) {
        int n = 0;
        for (Conversation c : conversations.values()) {
            n += c.owner == me.id ? c.unread() : 0;
        }
        return n;
    }

    Account member(int id) {
        return id == SYSTEM_ID ? system : server.accounts.get(id);
    }

    Conversation side(int owner, int partner) {
        return conversations.computeIfAbsent(owner + "-" + partner, k -> new Conversation(owner, partner, nextRefNumber++));
    }

    /** Stores a message in both sides (the system sender keeps no side); answers it. */
    Message send(int from, int to, String text) {
        Message m = new Message(nextMessageId++, from, to, text);
        if (from != SYSTEM_ID) {
            side(from, to).messages.add(m);
        }
        side(to, from).messages.add(m);
        return m;
    }

    interface ConversationRoute {
        ReplacementServer.Reply run(Conversation c);
    }

    /** The member's own side of the conversation in the path, created on first use if the partner exists. */
    private ReplacementServer.Reply withOwn(ReplacementServer.Req r, Account me, ConversationRoute route) {
        String[] ids = r.pathParam.split("-");
        Account partner = null;
        try {
            partner = ids.length == 2 && Integer.parseInt(ids[0]) == me.id ? member(Integer.parseInt(ids[1])) : null;
        } catch (NumberFormatException e) {
            // unknown below
        }
        if (partner == null || partner == me) {
            return server.fail(11001, "Diese Unterhaltung gibt es nicht: " + r.pathParam, ReplacementServer.state(false));
        }
        Conversation c = conversations.get(r.pathParam);
        return route.run(c != null ? c : new Conversation(me.id, partner.id, 0));
    }

    private JsonObject conversationJson(Conversation c, Account me) {
        Message last = c.last();
        Account partner = member(c.partner);
        int unread = c.unread();
        String state = unread > 0 ? "unread" : last != null && last.senderId == me.id ? "transmitted" : "read";
        JsonObject p = partner.about(me);
        p.addProperty("conversation", true);
        p.addProperty("conversationState", state);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id());
        o.addProperty("refNumber", c.refNumber);
        o.addProperty("ownerId", c.owner);
        o.addProperty("unseen", last != null && last.senderId == me.id && last.read ? "seen" : "unseen");
        Conversation other = conversations.get(c.partner + "-" + c.owner);
        o.addProperty("partnerConversationState", other == null ? "" : other.unread() > 0 ? "unread" : "read");
        o.addProperty("state", state);
        o.addProperty("unreadMessages", unread);
        o.addProperty("lastMessageOn", last == null ? 0 : last.sendtime);
        o.addProperty("lastMessage", last == null ? "" : last.text);
        o.add("partner", p);
        return o;
    }

    /** The member's conversations with messages, newest first; filter all or unread. */
    private List<Conversation> own(Account me, boolean unreadOnly) {
        List<Conversation> own = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (c.owner == me.id && !c.messages.isEmpty() && (!unreadOnly || c.unread() > 0)) {
                own.add(c);
            }
        }
        own.sort(Comparator.comparingLong((Conversation c) -> c.last().id).reversed());
        return own;
    }

    /** The shown ones of all, with the length of all as resultCount. */
    private JsonObject conversationsJson(List<Conversation> all, List<Conversation> shown, Account me) {
        JsonArray list = new JsonArray();
        for (Conversation c : shown) {
            list.add(conversationJson(c, me));
        }
        JsonObject data = new JsonObject();
        data.add("conversations", list);
        data.addProperty("resultCount", all.size());
        return data;
    }

    private JsonObject list(Account me, ReplacementServer.Req r) {
        List<Conversation> all = own(me, "unread".equals(r.param("filter")));
        return conversationsJson(all, ReplacementServer.page(r, all, PAGE), me);
    }

    private ReplacementServer.Reply findByPartnerName(ReplacementServer.Req r, Account me) {
        String name = r.pathParam.trim().toLowerCase(Locale.ROOT);
        List<Conversation> found = new ArrayList<>();
        for (Conversation c : own(me, false)) {
            if (member(c.partner).nickname.toLowerCase(Locale.ROOT).contains(name)) {
                found.add(c);
            }
        }
        return server.ok(conversationsJson(found, found, me));
    }

    private JsonObject messageJson(Conversation c, Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("conversationId", c.id());
        o.addProperty("senderId", m.senderId);
        o.addProperty("receiverId", m.receiverId);
        o.addProperty("text", m.text);
        o.addProperty("type", m.senderId == SYSTEM_ID ? "system" : "text");
        o.addProperty("sendtime", m.sendtime);
        o.addProperty("deleted", false);
        o.addProperty("deletedAt", 0);
        o.addProperty("refNumber", c.refNumber);
        o.addProperty("read", m.read);
        if (m.triggeringUser != null) {
            o.addProperty("triggeringUser", m.triggeringUser.id);
            JsonObject extra = new JsonObject();
            extra.addProperty("username", m.triggeringUser.nickname);
            o.add("extraInformation", extra);
        }
        return o;
    }

    /** The page as the owner is given it (read flags as they were); what the owner received is read afterwards. */
    private JsonObject page(Conversation c, List<Message> messages, boolean more) {
        JsonArray list = new JsonArray();
        for (Message m : messages) {
            list.add(messageJson(c, m));
        }
        boolean partnerRead = true;
        for (Message m : c.messages) {
            partnerRead &= m.senderId != c.owner || m.read;
        }
        for (Message m : messages) {
            m.read |= m.receiverId == c.owner;
            c.delivered = Math.max(c.delivered, m.id);
        }
        JsonObject data = new JsonObject();
        data.add("messages", list);
        data.addProperty("moreMessages", more);
        data.addProperty("conversationRead", partnerRead);
        return data;
    }

    /** The newest page, oldest first; opening the conversation reads it. */
    private JsonObject latest(Conversation c) {
        int from = Math.max(0, c.messages.size() - PAGE);
        c.markedUnread = false;
        return page(c, new ArrayList<>(c.messages.subList(from, c.messages.size())), from > 0);
    }

    /** Messages newer than the ones this side has been given. */
    private JsonObject poll(Conversation c) {
        List<Message> fresh = new ArrayList<>();
        for (Message m : c.messages) {
            if (m.id > c.delivered) {
                fresh.add(m);
            }
        }
        return page(c, fresh, false);
    }

    /** Query startingId, limit, offset: the older ones before startingId, offset counted back from it. */
    private JsonObject older(Conversation c, ReplacementServer.Req r) {
        long startingId = ReplacementServer.intParam(r, "startingId", Integer.MAX_VALUE);
        int offset = Math.max(0, ReplacementServer.intParam(r, "offset", 0));
        int limit = Math.max(0, ReplacementServer.intParam(r, "limit", 10));
        List<Message> before = new ArrayList<>();
        for (Message m : c.messages) {
            if (m.id < startingId) {
                before.add(m);
            }
        }
        int to = Math.max(0, before.size() - offset);
        int from = Math.max(0, to - limit);
        return page(c, new ArrayList<>(before.subList(from, to)), from > 0);
    }

    /** Form text. Errnos: 11001 no such partner, 13001 the receiver ignores the writer, 13002 the writer ignores the receiver. */
    private ReplacementServer.Reply write(ReplacementServer.Req r, Account me) {
        return withOwn(r, me, c -> {
            Account partner = member(c.partner);
            String text = r.param("text");
            JsonObject data = ReplacementServer.state(false);
            data.addProperty("lastMessageId", 0);
            if (partner == system) {
                return server.fail(14002, "Diesem Absender kann man nicht antworten.", data);
            }
            if (partner.ignores.containsKey(me.id)) {
                return server.fail(13001, "Dieses Mitglied ignoriert dich.", data);
            }
            if (me.ignores.containsKey(partner.id)) {
                return server.fail(13002, "Du ignorierst dieses Mitglied.", data);
            }
            if (text == null || text.trim().isEmpty()) {
                return server.fail(0, "Die Nachricht ist leer.", data);
            }
            Message m = send(me.id, partner.id, text);
            data.addProperty("state", true);
            data.addProperty("lastMessageId", m.id);
            return server.ok(data);
        });
    }

    /** Premium only: the conversation counts as unread again until it is next opened. */
    private ReplacementServer.Reply markAsUnread(Conversation c, Account me) {
        if (!me.premium) {
            return server.fail(10010, "Nur für Premium-Mitglieder.", ReplacementServer.state(false));
        }
        if (conversations.containsKey(c.id())) {
            c.markedUnread = true;
        }
        return server.ok(ReplacementServer.state(true));
    }

    private ReplacementServer.Reply delete(Conversation c) {
        conversations.remove(c.id());
        return server.ok(ReplacementServer.state(true));
    }

    /** Form ids[0], ids[1] …: removed from this side only. */
    private ReplacementServer.Reply deleteMessages(Conversation c, ReplacementServer.Req r) {
        List<String> ids = ReplacementServer.indexed(r, "ids");
        c.messages.removeIf(m -> ids.contains(String.valueOf(m.id)));
        return server.ok(ReplacementServer.state(true));
    }

    /** Form conversationIds[0] …: the member's own sides only. */
    private ReplacementServer.Reply deleteMultiple(ReplacementServer.Req r, Account me) {
        for (String id : ReplacementServer.indexed(r, "conversationIds")) {
            if (id.startsWith(me.id + "-")) {
                conversations.remove(id);
            }
        }
        return server.ok(ReplacementServer.state(true));
    }

    private ReplacementServer.Reply report(Conversation c, ReplacementServer.Req r) {
        reports.add(c.id() + " " + r.param("reason") + " " + r.param("description"));
        return server.ok(ReplacementServer.state(true));
    }

    /** The texts of the owner's side of the conversation with the partner, oldest first; those not yet read by their receiver marked "*". */
    List<String> texts(Account owner, Account partner) {
        List<String> texts = new ArrayList<>();
        Conversation c = conversations.get(owner.id + "-" + partner.id);
        if (c != null) {
            for (Message m : c.messages) {
                texts.add(m.text + (m.read ? "" : "*"));
            }
        }
        return texts;
    }
}
