/*
 * Part of the replacement of the app's REST server (see ReplacementServer): member search, extended search, the wall of fame, other members' profiles and reports, badge counts.
 */
package stubserver;

final class Search {

    private final ReplacementServer server;

    Search(ReplacementServer server) {
        this.server = server;
    }
}
