/*
 * Part of the replacement of the app's REST server (see ReplacementServer): the member's own profile data, nickname, pictures and authenticity checks.
 */
package stubserver;

final class OwnProfile {

    private final ReplacementServer server;

    OwnProfile(ReplacementServer server) {
        this.server = server;
    }
}
