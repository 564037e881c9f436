/*
 * Helps an ad lead to an app: it checks through the package manager whether a package is
 * installed, opens that app or its store page, and installs a downloaded apk. isInstalled and
 * install take the context from WudiAd.getContext(), while openApp uses the activity passed in.
 * install hands an apk that is not yet on disk to ResourceManager's queue and returns without
 * starting an installer.
 */
package com.zenrovik.ads.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.loader.ResourceManager;
import com.zenrovik.ads.model.ApkEntry;

import java.io.File;

public class ApkDownloader {

    /**
     * The WudiAdsFileProvider authority declared in the manifest.
     */
    public static final String AUTHORITY_SUFFIX = ".wudiads.fileprovider";

    public static boolean isInstalled(String bundleId) {
        Context context = WudiAd.getContext();
        // A null context or an empty id answers false without asking the package manager.
        if (context == null || TextUtils.isEmpty(bundleId)) {
            return false;
        }
        try {
            // getPackageInfo throws when the package is absent, so reaching the next line means
            // the package is installed.
            context.getPackageManager().getPackageInfo(bundleId, 0);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Opens the installed app, else its store page (market:, then https).
     */
    public static void openApp(Activity activity, String bundleId) {
        try {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(bundleId);
            // With no launch intent, the market: uri is tried first, then the https store page. If
            // neither resolves to an activity, the method returns without starting anything.
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + bundleId));
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + bundleId));
                    if (intent.resolveActivity(activity.getPackageManager()) == null) {
                        return;
                    }
                }
            }
            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Starts the installer for a downloaded apk; one not yet downloaded is downloaded first.
     */
    public static void install(ApkEntry entry) {
        Context context = WudiAd.getContext();
        File file = entry.getApkFile();
        if (!file.exists()) {
            // The apk is only queued for download here, and no installer is started by this call.
            ResourceManager.getInstance().enqueueRequest(entry);
            return;
        }
        try {
            // The authority is the package name plus AUTHORITY_SUFFIX and must match the declared
            // provider; otherwise getUriForFile throws and the error is only logged.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content uri. NEW_TASK is needed because
            // the start comes from a plain context, not an activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }
}
