/*
 * Deletes each plain file and empty directory directly inside the app's internal files directory.
 * Non-empty subdirectories remain, because File.delete removes only empty ones, and failed deletes
 * are ignored.
 */
package com.symedex.bildkontakte.ui;

import android.content.Context;

import java.io.File;

public class IOUtil {

    public static void clearInternalFiles(Context ctx) {
        File cacheDir = ctx.getFilesDir();

        if (cacheDir.isDirectory()) {
            for (String child : cacheDir.list()) {
                new File(cacheDir, child).delete();
            }
        }
    }

}
