/*
 * Part of the replacement of the app's REST server (see ReplacementServer): push devices: registration of push tokens and their assignment to members.
 */
package stubserver;

final class Devices {

    private final ReplacementServer server;

    Devices(ReplacementServer server) {
        this.server = server;
    }
}
