package com.symedex.bildkontakte.services;

import android.net.Uri;

import com.symedex.bildkontakte.services.deeplinkactions.NavigateAction;
import com.symedex.bildkontakte.services.deeplinkactions.OpenProfileAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This class takes care of filtering out certain HTTP/HTTPS URIs for further processing.
 */
public class DeepLinkTransformer {
    /**
     * Created eagerly at class load, so the static block below can register the built-in
     * transformers on it before any caller sees the instance.
     */
    private static DeepLinkTransformer instance = new DeepLinkTransformer();

    private final Object lock = new Object();

    /**
     * Guarded by lock; the first transformer whose canTransform returns true wins, so insertion
     * order decides priority.
     */
    private List<Transformer> transformers = new ArrayList<Transformer>();

    private DeepLinkTransformer() {}

    /**
     * Add a new transformer
     * @param transformer Transformer that shall be added
     */
    public void addTransformer(Transformer transformer) {
        synchronized (lock) {
            // Duplicates are skipped by equals; the anonymous transformers below are distinct
            // objects, so each is added once.
            if (!transformers.contains(transformer)) {
                transformers.add(transformer);
            }
        }
    }

    /**
     * Executes the transformer that can handle the incoming URI
     * @param uri URI to transform
     * @return Transformed URI or null if no compatible transformer could be found
     */
    public Uri transform(Uri uri) {
        // No valid input
        if (uri == null) {
            return null;
        }

        // Try to find compatible transformers
        synchronized (lock) {
            // The lock is held while a transformer runs, so a transformer must not call
            // addTransformer on this instance.
            for (Transformer transformer : transformers) {
                if (transformer.canTransform(uri)) {
                    // A matching transformer may still return null (the profile one does on a bad
                    // ID), and no later transformer is tried.
                    return transformer.transform(uri);
                }
            }
        }

        // Reached when the list is empty or nothing matches; callers must handle null.
        return null;
    }

    public static DeepLinkTransformer getInstance() {
        return instance;
    }

    static {
        // Runs after the instance field initializer above, so getInstance is already non-null
        // here.
        DeepLinkTransformer transformer = DeepLinkTransformer.getInstance();

        transformer.addTransformer(new BildkontakteHttpLinkTransformer() {
            @Override
            public Uri transform(Uri uri) {
                DeepLinkingService.Action action = new NavigateAction(NavigateAction.Section.Mailbox);
                return Uri.parse(DeepLinkingService.getInstance().buildUri(action));
            }

            @Override
            public boolean canTransform(Uri uri) {
                // The regex is applied to the decoded "target" query value, e.g. "/message/inbox/"
                // matches; Pattern.matches needs the whole string to match, and the trailing ".*?"
                // lets anything follow.
                return matchesLoginTarget(uri, "^/message/inbox/.*?");
            }
        });

        transformer.addTransformer(new BildkontakteHttpLinkTransformer() {
            @Override
            public Uri transform(Uri uri) {
                DeepLinkingService.Action action = new NavigateAction(NavigateAction.Section.Matching, "play");
                return Uri.parse(DeepLinkingService.getInstance().buildUri(action));
            }

            @Override
            public boolean canTransform(Uri uri) {
                return matchesLoginTarget(uri, "^/matching/matchingEntrance/.*?");
            }
        });

        transformer.addTransformer(new BildkontakteHttpLinkTransformer() {
            @Override
            public Uri transform(Uri uri) {
                DeepLinkingService.Action action = new NavigateAction(NavigateAction.Section.Matching, "partner");
                return Uri.parse(DeepLinkingService.getInstance().buildUri(action));
            }

            @Override
            public boolean canTransform(Uri uri) {
                // Targets like "f=hasAMatch" are query-style strings, not paths, so this pattern
                // has no leading slash.
                return matchesLoginTarget(uri, "^f=hasAMatch.*?");
            }
        });

        transformer.addTransformer(new BildkontakteHttpLinkTransformer() {
            @Override
            public Uri transform(Uri uri) {
                int userId;
                try {
                    // The target value is itself a query string, e.g. "f=zs&ID=42"; wrapping it in
                    // a throwaway URI lets getQueryParameter split it, giving ID "42".
                    Uri tmpUri = new Uri.Builder()
                            .scheme("tmp")
                            .encodedQuery(uri.getQueryParameter("target"))
                            .build();
                    String param = tmpUri.getQueryParameter("ID");
                    // canTransform only guarantees digits, so a value beyond int range still
                    // throws here and yields null.
                    userId = Integer.parseInt(param);
                } catch (NumberFormatException e) {
                    return null;
                }

                DeepLinkingService.Action action = new OpenProfileAction(userId);
                return Uri.parse(DeepLinkingService.getInstance().buildUri(action));
            }

            @Override
            public boolean canTransform(Uri uri) {
                // Requires ID to come right after f=zs; "f=zs&x=1&ID=5" does not match even though
                // transform could parse it.
                return matchesLoginTarget(uri, "^f=zs&ID=\\d+.*?");
            }
        });

        transformer.addTransformer(new BildkontakteHttpLinkTransformer() {
            @Override
            public Uri transform(Uri uri) {
                DeepLinkingService.Action action = new NavigateAction(NavigateAction.Section.Profile, "pictures");
                return Uri.parse(DeepLinkingService.getInstance().buildUri(action));
            }

            @Override
            public boolean canTransform(Uri uri) {
                return matchesLoginTarget(uri, "^f=images.*?");
            }
        });
    }

    /**
     * Interface for the transformers that can handle certain types of HTTP/HTTPS URIs
     */
    public interface Transformer {

        /**
         * Returns true if this transformer can handle the given URI
         * @param uri URI to handle
         * @return True if transformer can handle the given URI
         */
        boolean canTransform(Uri uri);

        /**
         * Transforms the data contained in the given URI and returns a deep-linked URI
         * @param uri URI to transform
         * @return Transformed URI
         */
        Uri transform(Uri uri);
    }

    /**
     * Serves urls that perform login and open a target action
     */
    private static abstract class BildkontakteHttpLinkTransformer implements Transformer {
        private static String[] hosts = {"www.site-de.example", "www.site-at.example", "www.site-ch.example", "www.site-pl.example", "www.site-am.example"};

        /**
         * Returns true if the given URI is supported
         * @param uri URI to test
         * @return True if URI is supported
         */
        protected boolean isKnownHost(Uri uri) {
            String host = uri.getHost();

            if (host == null) {
                return false;
            }

            for (String testHost : hosts) {
                if (host.equals(testHost)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Returns true if the given URI's path matches the login scheme link/mLogin.php
         * @param uri URI to test
         * @return True if URI matches the login scheme
         */
        protected boolean isLoginLinkPath(Uri uri) {
            List<String> segments = uri.getPathSegments();
            // Only the first two segments are checked, so "/link/mLogin.php/extra" also qualifies.
            if (segments.size() >= 2 && segments.get(0).equals("link") && segments.get(1).equals("mLogin.php")) {
                return true;
            }

            return false;
        }

        /**
         * Returns true if the target URI matches the given RegExp
         * @param uri URI to test
         * @return True if target URI matches the given RegExp
         */
        protected boolean targetMatches(Uri uri, String regexp) {
            String target = uri.getQueryParameter("target");
            // Only called after isValidLoginLink has confirmed "target" exists, so target is
            // non-null here unless that order changes.
            return Pattern.matches(regexp, target);
        }

        /**
         * Returns true if the given URI is a valid login link
         * @param uri URI to test
         * @return True if the given URI is a valid login link
         */
        protected boolean isValidLoginLink(Uri uri) {
            // The checks short-circuit in this order, and targetMatches relies on the
            // target-present check having passed.
            return isKnownHost(uri) && isLoginLinkPath(uri) && uri.getQueryParameterNames().contains("target");
        }

        /**
         * Returns true if the given URI is a valid login link and matched the given RegExp
         * @param uri URI to test
         * @param regexp RegExp to test
         * @return True if URI is valid login URI and also matches the RegExp
         */
        protected boolean matchesLoginTarget(Uri uri, String regexp) {
            return isValidLoginLink(uri) && targetMatches(uri, regexp);
        }
    }
}
