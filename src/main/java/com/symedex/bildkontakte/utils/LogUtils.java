/*
 * Wraps android.util.Log so that nothing is written unless ServerProfile.isDebugBuild() is true.
 * Debug output also needs Log.isLoggable for the tag, and the verbose methods never log.
 * makeLogTag builds prefixed tags that stay within the tag length limit.
 */
package com.symedex.bildkontakte.utils;

import android.util.Log;

/**
 * Helper methods for LOGGING.
 */
public class LogUtils {

    private static final String LOG_PREFIX = "bildkontakte_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    /**
     * Android's Log.isLoggable rejects tags longer than 23 characters on older platforms.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static void LOGD(final String tag, String message) {
		if (ServerProfile.isDebugBuild()) {
			// Debug output needs both a debug build and the tag being loggable at DEBUG level.
			if (Log.isLoggable(tag, Log.DEBUG)) {
				Log.d(tag, message);
			}
		}
    }
    
    public static void LOGE(final String tag, String message) {
		if (ServerProfile.isDebugBuild()) {
			Log.e(tag, message);
		}
    }
    
    public static void LOGI(final String tag, String message) {
		if (ServerProfile.isDebugBuild()) {
			Log.i(tag, message);
		}
    }
    
    // Verbose logging is disabled
    public static void LOGV(final String tag, String message) {
		ServerProfile.isDebugBuild();
    }    
    
    /**
     * As with the two-argument form, nothing is logged and the Throwable is dropped.
     */
    public static void LOGV(final String tag, String message, Throwable t) {
		ServerProfile.isDebugBuild();
    }    
    
    public static void LOGE(final String tag, String message, Throwable t) {
		if (ServerProfile.isDebugBuild()) {
			Log.e(tag, message, t);
		}
    }
    
    public static void LOGI(final String tag, String message, Throwable t) {
		if (ServerProfile.isDebugBuild()) {
			Log.i(tag, message, t);
		}
    }
    
    public static void LOGW(final String tag, String message, Throwable t) {
		if (ServerProfile.isDebugBuild()) {
			Log.w(tag, message, t);
		}
    }
    
    public static void LOGW(final String tag, String message) {
		if (ServerProfile.isDebugBuild()) {
			Log.w(tag, message);
		}
    }
    
    public static void LOGD(final String tag, String message, Throwable t) {
		if (ServerProfile.isDebugBuild()) {
			if (Log.isLoggable(tag, Log.DEBUG)) {
				Log.d(tag, message, t);
			}
		}
    }
    
    public static String makeLogTag(String str) {
        // With the 13-character prefix, names over 10 characters are cut to 9, so "LocationUtils"
        // becomes "bildkontakte_LocationU" (22 characters); a 10-character name is kept whole and
        // gives exactly 23.
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }
    
    /**
     * Uses the simple class name, so same-named classes in different packages share a tag.
     */
    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }
    
    /**
     * Only static helpers; the class is never instantiated.
     */
    private LogUtils() {
    }
}
