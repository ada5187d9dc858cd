/*
 * Stand-in for an app updater library that no registry serves. It compares the installed
 * versionName with the latest version the store reports. No store is reachable here, so the
 * stand-in store reports nothing newer (latestVersion null) unless a test sets latestVersion.
 */
package com.updater.library.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

public class AppUpdater {
    /** The version the stand-in store reports; null is nothing newer. */
    public static String latestVersion;

    private final Context context;
    private final Handler handler;
    private boolean manualCheck;

    public AppUpdater(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public AppUpdater setManualCheck(boolean manualCheck) {
        this.manualCheck = manualCheck;
        return this;
    }

    /**
     * A newer version offers the store page in a dialog; otherwise only a manual check tells the
     * user that the installed version is the latest.
     */
    public void check() {
        String installed;
        try {
            installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (latestVersion != null && isNewer(latestVersion, installed)) {
            handler.post(() -> new AlertDialog.Builder(context)
                    .setTitle("Update available")
                    .setMessage("Version " + latestVersion + " is available.")
                    .setPositiveButton("Update", (dialog, which) -> context.startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName()))))
                    .setNegativeButton("Later", null)
                    .show());
        } else if (manualCheck) {
            handler.post(() -> Toast.makeText(context,
                    "You have the latest version (" + installed + ")", Toast.LENGTH_SHORT).show());
        }
    }

    private static boolean isNewer(String latest, String installed) {
        String[] a = latest.split("\\."), b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
