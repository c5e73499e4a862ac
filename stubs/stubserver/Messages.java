/*
 * Part of the replacement of the app's REST server (see ReplacementServer): conversations between members, their messages, read state and unread counts.
 */
package stubserver;

final class Messages {

    private final ReplacementServer server;

    Messages(ReplacementServer server) {
        this.server = server;
    }

    /** Unread messages of the member (the drawer's badge count). */
    int unreadMessages(Account me) {
        return 0;
    }
}
