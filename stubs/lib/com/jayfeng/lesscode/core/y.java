// Stand-in for lesscode UpdateLess (obfuscated as core.y): compares a version code with the
// installed one, asks the user, and downloads the new package with the DownloadManager.
package com.jayfeng.lesscode.core;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

public final class y {

    private y() {
    }

    /** $hasUpdate(vercode): vercode is newer than the installed version code. */
    public static boolean a(int versionCode) {
        Context ctx = a_2.context();
        try {
            long installed = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).getLongVersionCode();
            return versionCode > installed;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * $check(ctx, vercode, vername, url, log): when vercode is newer, shows a dialog with the log
     * whose confirm button downloads url; returns whether there is an update.
     */
    public static boolean a(final Context context, int versionCode, String versionName,
                            final String downloadUrl, String log) {
        if (!a(versionCode)) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setTitle(versionName)
                .setMessage(log)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        a(context, downloadUrl);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    /** $download(ctx, url): downloads the package into the app's external downloads dir. */
    public static void a(Context context, String url) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment() == null ? "update.apk" : uri.getLastPathSegment();
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(h.c())
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
        dm.enqueue(request);
    }
}
