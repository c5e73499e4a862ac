/*
 * Clears the memory cache of the given Picasso instance, so the next load of a URL does not get a
 * bitmap still held in memory.
 */
package com.squareup.picasso;

/**
 * The app's own helper (not part of Picasso), in Picasso's package because Picasso 2.x keeps its
 * memory cache in a package-private field and offers no call to empty it. UIUtils.clearPicassoCache
 * uses it, e.g. after a profile picture changed under the same URL.
 */
public class PicassoTools {

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
