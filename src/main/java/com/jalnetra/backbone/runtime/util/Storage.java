/*
 * Locates per-project storage: a directory in the app's no-backup area named by the hash given to
 * init, subdirectories of it, and a SharedPreferences file for each project and process. init must
 * run first, since projectHash is part of every name. The directory getters create the directory
 * when needed and return null when it cannot be made.
 */
package com.jalnetra.backbone.runtime.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.jalnetra.backbone.api.Api;
import com.jalnetra.backbone.runtime.RT;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class Storage {
    private static String projectHash;

    private static final Object lock = new Object();

    public static void init(String projectHash) {
        Storage.projectHash = projectHash;
    }

    public static File getBackboneNoBackupFilesDir(Context context) {
        return createFilesDir(getBackboneNoBackupFilesDir0(context));
    }

    public static File getBackboneNoBackupFilesSubDirectory(Context context, String contentHash) {
        return createFilesDir(new File(getBackboneNoBackupFilesDir0(context), contentHash));
    }

    public static File getGoneFilePath(Context context, String path) {
        try {
            String[] parts = new URL(path).getPath().split("/");
            if (parts.length > 3 && parts[3].length() > 0) {
                return new File(getBackboneNoBackupFilesSubDirectory(context, "gone"), parts[3]);
            }
        } catch (MalformedURLException e) {
        }
        return null;
    }

    private static File getBackboneNoBackupFilesDir0(Context context) {
        File path;
        // getNoBackupFilesDir exists from Lollipop on; earlier releases use a no_backup directory
        // under the data dir.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            path = new File(context.getNoBackupFilesDir(), "backbone_" + projectHash);
        } else {
            ApplicationInfo ai = context.getApplicationInfo();
            path = new File(ai.dataDir, "no_backup/backbone_" + projectHash);
        }
        return path;
    }

    private static File createFilesDir(File path) {
        if (!path.exists()) {
            synchronized (lock) {
                // Rechecked under the lock so that threads here do not race on creation; a failed
                // mkdirs still counts as success if the directory now exists, for instance because
                // another process created it.
                if (!path.exists() && !path.mkdirs()) {
                    if (!path.exists()) {
                        return null;
                    }
                }
            }
        }

        return path;
    }

    public static SharedPreferences getSharedPreferences() {
        // Putting the process name in the file name keeps each process's preferences apart.
        return RT.getApplication().getSharedPreferences("backbone_" + projectHash + "_" + Api.getProcessName(),
                Context.MODE_PRIVATE);
    }
}
