/*
 * Part of the replacement of the app's REST server (see ReplacementServer): notification settings, password change, feedback.
 */
package stubserver;

final class Settings {

    private final ReplacementServer server;

    Settings(ReplacementServer server) {
        this.server = server;
    }
}
