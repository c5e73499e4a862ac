/*
 * Part of the replacement of the app's REST server (see ReplacementServer): push devices: registration of push tokens and their assignment to members.
 * A device (the app's ANDROID_ID) registers its push token before any log-in; the log-in assigns it to the member,
 * away from the member it belonged to before. The session's activity tracking sets the member's last activity.
 */
package stubserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Devices {

    private final ReplacementServer server;
    /** deviceId -> the push token it registered last. */
    final Map<String, String> pushTokens = new HashMap<>();
    /** deviceId -> the id of the member it is assigned to. */
    final Map<String, Integer> owners = new HashMap<>();

    Devices(ReplacementServer server) {
        this.server = server;
        server.pub("POST /api/android/device/register/", this::register);
        server.authed("POST /api/android/device/assign/", this::assign);
        server.authed("GET /api/tracking/activity/", (r, me) -> {
            me.lastActivity = System.currentTimeMillis() / 1000;
            return server.ok(ReplacementServer.state(true));
        });
    }

    ReplacementServer.Reply register(ReplacementServer.Req r) {
        String registerId = r.param("registerId");
        String deviceId = r.param("deviceId");
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (registerId == null || registerId.isEmpty()) {
            ReplacementServer.formError(errors, "registerId", "_invalid");
        }
        if (deviceId == null || deviceId.isEmpty()) {
            ReplacementServer.formError(errors, "deviceId", "_invalid");
        }
        if (!errors.isEmpty()) {
            return server.ok(ReplacementServer.state(false, errors));
        }
        pushTokens.put(deviceId, registerId);
        return server.ok(ReplacementServer.state(true));
    }

    /** Assigns a registered device to the member; a device belongs to one member at a time. */
    ReplacementServer.Reply assign(ReplacementServer.Req r, Account me) {
        String deviceId = r.param("deviceId");
        if (deviceId == null || !pushTokens.containsKey(deviceId)) {
            Map<String, List<String>> errors = new LinkedHashMap<>();
            ReplacementServer.formError(errors, "deviceId", "_invalid");
            return server.ok(ReplacementServer.state(false, errors));
        }
        Integer before = owners.put(deviceId, me.id);
        if (before != null && server.accounts.containsKey(before)) {
            server.accounts.get(before).devices.remove(deviceId);
        }
        me.devices.add(deviceId);
        return server.ok(ReplacementServer.state(true));
    }

    /** The push tokens of the devices assigned to the member. */
    Map<String, String> tokensOf(Account member) {
        Map<String, String> tokens = new LinkedHashMap<>();
        for (String deviceId : member.devices) {
            tokens.put(deviceId, pushTokens.get(deviceId));
        }
        return tokens;
    }
}
