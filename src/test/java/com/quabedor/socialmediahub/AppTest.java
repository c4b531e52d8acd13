/*
 * Base for the Robolectric tests. The @Before resets MainActivity's static fields and the
 * scheduled-job list, because statics are not reset with each new activity. The helpers wrap
 * building, clicking and inspecting, and each step is followed by running the main looper.
 */
package com.quabedor.socialmediahub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.firebase.jobdispatcher.GooglePlayDriver;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared setup: the app's statics as at a fresh start, and short ways to drive MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshStart() {
        MainActivity.firstRun = true;
        MainActivity.onbackPressed = false;
        MainActivity.showAds = true;
        MainActivity.mCustomView = null;
        GooglePlayDriver.SCHEDULED.clear();
    }

    static MainActivity start(Intent intent) {
        // setup drives the activity through create, start and resume; idling then runs any work it
        // posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    static MainActivity start() {
        return start(null);
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted callbacks happen before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(Activity activity, int menuId) {
        shadowOf(activity).clickMenuItem(menuId);
        idle();
    }

    static AlertDialog dialog() {
        // Casts the latest dialog, so it expects the last one shown to be an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void clickDialogButton(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String lastUrl() {
        return shadowOf(MainActivity.mWebView).getLastLoadedUrl();
    }

    // The asset text that a javascript: URL of injectCSS / injectJS puts into the page.
    static String injected(String url) {
        // Adding 6 skips the six characters of "atob('"; the text up to the next "')" is then
        // decoded as Base64 with flags 0.
        int start = url.indexOf("atob('") + 6;
        return new String(android.util.Base64.decode(url.substring(start, url.indexOf("')", start)), 0));
    }

    static android.webkit.WebViewClient client() {
        return shadowOf(MainActivity.mWebView).getWebViewClient();
    }

    static android.webkit.WebChromeClient chrome() {
        return shadowOf(MainActivity.mWebView).getWebChromeClient();
    }
}
