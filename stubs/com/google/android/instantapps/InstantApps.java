/*
 * Stand-in for Google Play Instant's InstantApps, which no registry reached here serves.
 * isInstantApp hands on to the framework; the install prompt opens the app's store page.
 */
package com.google.android.instantapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class InstantApps {

    public static boolean isInstantApp(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager().isInstantApp();
    }

    public static boolean showInstallPrompt(Activity activity, Intent postInstallIntent, int requestCode, String referrer) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName() + "&launch=true&referrer=" + referrer));
        intent.putExtra("postInstallIntent", postInstallIntent);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }
}
