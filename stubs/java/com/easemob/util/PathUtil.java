// Stand-in for the outside chat SDK's path helper; the real SDK cannot be had here. Folders live
// under the running app's files folder.
package com.easemob.util;

import android.content.Context;

import java.io.File;

public final class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();

    private PathUtil() {
    }

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    /** The folder for downloaded chat images, {@code <files dir>/image}; made when missing. */
    public File getImagePath() {
        File dir = new File(baseDir(), "image");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The running application's files folder (the system temp folder when no app is running). */
    private static File baseDir() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                File files = ((Context) app).getFilesDir();
                if (files != null) {
                    return files;
                }
            }
        } catch (Exception ignored) {
            // no application: fall through
        }
        return new File(System.getProperty("java.io.tmpdir"));
    }
}
