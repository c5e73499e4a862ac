/*
 * Base deep-link event that splits a URI into its first two path segments and a map from each
 * query parameter name to all of its values. It also carries a public, mutable handled flag that
 * starts false.
 */
package com.symedex.bildkontakte.data.events.deeplinks;

import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeepLinkEvent {
    public final Map<String, List<String>> queryParameters;
    public final String firstPathSegment;
    public final String secondPathSegment;
    public boolean handled;

    public DeepLinkEvent(Uri uri) {
        final List<String> pathSegments = uri.getPathSegments();

        // A segment missing from the path leaves its field null. For example, a path /coins gives
        // a first segment of "coins" and a null second segment.
        if (pathSegments.size() >= 1) {
            firstPathSegment = pathSegments.get(0);
        } else {
            firstPathSegment = null;
        }

        if (pathSegments.size() >= 2) {
            secondPathSegment = pathSegments.get(1);
        } else {
            secondPathSegment = null;
        }

        final Set<String> parameterNames = uri.getQueryParameterNames();
        queryParameters = new HashMap<>();

        for (String key : parameterNames) {
            queryParameters.put(key, uri.getQueryParameters(key));
        }

        handled = false;
    }
}
