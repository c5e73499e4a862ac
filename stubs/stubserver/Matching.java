/*
 * Part of the replacement of the app's REST server (see ReplacementServer): the matching game, its decisions and the lists derived from them.
 */
package stubserver;

final class Matching {

    private final ReplacementServer server;

    Matching(ReplacementServer server) {
        this.server = server;
    }
}
