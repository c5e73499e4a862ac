/*
 * Opens an external URI in a browsable activity. The target travels as the uri query parameter
 * rather than in the path, so a built link is the segment browse plus that parameter. perform does
 * not start the activity itself; it posts the view intent inside a StartActivityEvent.
 */
package com.symedex.bildkontakte.services.deeplinkactions;

import android.content.Intent;
import android.net.Uri;

import com.symedex.bildkontakte.data.events.StartActivityEvent;
import com.symedex.bildkontakte.services.DeepLinkingService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OpenBrowserAction extends DeepLinkingService.Action {

    Uri uri;

    public static boolean canHandleData(List<String> pathSegments, Set<String> paramNames) {
        // Matches on the parameter alone, so any path is accepted as long as uri is present.
        return paramNames.contains("uri");
    }

    public OpenBrowserAction() {}

    public OpenBrowserAction(String uri) {
        this(Uri.parse(uri));
    }

    public OpenBrowserAction(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void setPathSegments(List<String> pathSegments) {
        uri = Uri.parse(getParam("uri"));
    }

    @Override
    public List<String> getPathSegments() {
        List<String> pathSegments = new ArrayList<>();
        pathSegments.add("browse");
        // Storing the parameter here is a side effect: the link built from these segments carries
        // the URI.
        putParam("uri", uri.toString());
        return pathSegments;
    }

    @Override
    public void perform() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Component and selector are cleared so the intent resolves only through its action,
        // category and data.
        browserIntent.setComponent(null);
        browserIntent.setSelector(null);
        browserIntent.setData(uri);
        StartActivityEvent event = new StartActivityEvent(browserIntent);
        EventBus.getDefault().post(event);
    }

}
