/*
 * Turns a bildkontakte-scheme URI into the matching DeepLinkEvent subclass. A single shared
 * instance, built eagerly, maps each supported first path segment to that subclass's (Uri, Map)
 * constructor. createEvent checks the URI, reads that segment and calls the mapped constructor
 * reflectively. Each failure path returns null rather than throwing.
 */
package com.symedex.bildkontakte.data.events.deeplinks;

import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeepLinkEventFactory {
    private static DeepLinkEventFactory instance = new DeepLinkEventFactory();

    private Map<String, Constructor<?>> constructorsByType;

    private DeepLinkEventFactory() {
        constructorsByType = new HashMap<>();
        try {
            // Each event class must keep a public (Uri, Map) constructor. If a lookup throws, the
            // entries registered before it stay and the rest are absent.
            constructorsByType.put("control", DeepLinkControlEvent.class.getConstructor(Uri.class, Map.class));
            constructorsByType.put("help", DeepLinkHelpEvent.class.getConstructor(Uri.class, Map.class));
            constructorsByType.put("coins", DeepLinkCoinsEvent.class.getConstructor(Uri.class, Map.class));
            constructorsByType.put("matching", DeepLinkMatchingEvent.class.getConstructor(Uri.class, Map.class));
            constructorsByType.put("premium", DeepLinkPremiumEvent.class.getConstructor(Uri.class, Map.class));
            constructorsByType.put("profile", DeepLinkProfileEvent.class.getConstructor(Uri.class, Map.class));
            constructorsByType.put("firstRow", DeepLinkFirstRowEvent.class.getConstructor(Uri.class, Map.class));
            constructorsByType.put("settings", DeepLinkSettingsEvent.class.getConstructor(Uri.class, Map.class));
        } catch (NoSuchMethodException e) {
            Log.e("BKDLEF", "Error on loading event constructors for deep links: " + e.getStackTrace());
        }
    }

    public DeepLinkEvent createEvent(Uri deepLink, Map query) {
        // Check url
        boolean validDeepLinkUri = deepLink != null && !deepLink.isRelative() && deepLink.getScheme().equals("bildkontakte") && deepLink.isHierarchical();
        if (!validDeepLinkUri) {
            return null;
        }
        // Extract first path segment - type
        final List<String> pathSegments = deepLink.getPathSegments();
        if (pathSegments.size() < 1) {
            return null;
        }
        final String type = pathSegments.get(0);
        if (constructorsByType.containsKey(type)) {
            try {
                return (DeepLinkEvent) constructorsByType.get(type).newInstance(deepLink, query);

            } catch (Exception e) {
                Log.e("BKDLEF", "error instantiating event for type=" + type + "\n" + e.getStackTrace());
                return null;
            }
        }
        return null;
    }

    public static DeepLinkEventFactory getInstance() {
        return instance;
    }
}
