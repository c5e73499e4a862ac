/*
 * Part of the replacement of the app's REST server (see ReplacementServer): profile visitors, favourites and the ignore list.
 */
package stubserver;

final class MemberLists {

    private final ReplacementServer server;

    MemberLists(ReplacementServer server) {
        this.server = server;
    }
}
