/*
 * Drives MainActivity end to end in Robolectric. Each test starts it, acts through the spinner,
 * intents, menu or dialogs, and checks the loaded URL, toasts, started intents and the saved
 * DatabaseInformation. Tests that seed a saved file write it before start, so MainActivity reads
 * it during its launch.
 */
package com.quabedor.socialmediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.TextView;

import com.quabedor.utils.DatabaseInformation;
import com.quabedor.utils.DatabaseManager;

import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTest {

    @Test
    public void switchingServiceLoadsItAndIsKeptForTheNextStart() {
        MainActivity main = start();
        // Position 4 is expected to be Instagram; the selection handler loads it, sets the user
        // agent, shows the name as a toast and recolours the bars.
        MainActivity.spinner.setSelection(4);
        idle();
        assertEquals("https://www.instagram.com/", lastUrl());
        assertTrue(MainActivity.mWebView.getSettings().getUserAgentString().contains("Nexus 6P"));
        assertEquals("Instagram", toast());
        int primary = main.getResources().getColor(R.color.colorInstagramPrimary);
        // The action bar keeps its colour in a private mBackground field, which is read here by
        // reflection.
        assertEquals(primary, ((ColorDrawable) ReflectionHelpers.getField(main.findViewById(android.support.v7.appcompat.R.id.action_bar_container), "mBackground")).getColor());
        assertEquals(main.getResources().getColor(R.color.colorInstagramPrimaryDark), main.getWindow().getStatusBarColor());

        // A second start reads the saved landing page, so Instagram is selected and loaded again.
        start();
        assertEquals("Instagram", MainActivity.spinner.getSelectedItem().toString());
        assertEquals("https://www.instagram.com/", lastUrl());
    }

    @Test
    public void linksFromOtherAppsOpenInTheirService() {
        MainActivity main = start();
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/1")));
        idle();
        assertEquals("https://m.facebook.com/groups/1", lastUrl());

        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/someone")));
        idle();
        assertEquals("Twitter", MainActivity.spinner.getSelectedItem().toString());
        assertEquals("https://mobile.twitter.com/someone", lastUrl());

        // A host that matches no service is ignored, and the previous URL stays loaded.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page")));
        idle();
        assertEquals("https://mobile.twitter.com/someone", lastUrl());
    }

    @Test
    public void sharedTextOpensTheChosenServiceShareUrl() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this:\nhttps://example.com/news?id=7&lang=en today");
        MainActivity main = start();
        main.onNewIntent(send);
        idle();
        // Item 3 of the service chooser is expected to be LinkedIn.
        dialog().getListView().performItemClick(null, 3, 3);
        idle();
        assertEquals("LinkedIn", MainActivity.spinner.getSelectedItem().toString());
        // Only the URL is taken from the text, stopping at the space before "today", and it is
        // percent-encoded: ":" becomes %3A, "/" %2F, "?" %3F, "=" %3D and "&" %26.
        assertEquals("https://www.linkedin.com/shareArticle?mini=true&url=https%3A%2F%2Fexample.com%2Fnews%3Fid%3D7%26lang%3Den", lastUrl());
    }

    @Test
    public void menuActionsOnThePage() {
        MainActivity main = start();
        press(main, R.id.refresh);
        assertEquals(1, shadowOf(MainActivity.mWebView).getReloadInvocations());
        assertEquals(main.getString(R.string.app_main_reloading), toast());

        press(main, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The page is still the default Facebook start URL, so that is what is copied and shared.
        assertEquals("https://m.facebook.com/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        press(main, R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://m.facebook.com/", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        press(main, R.id.chromeExtension);
        assertEquals(Uri.parse(main.getString(R.string.app_chrome_extension_link)), shadowOf(main).getNextStartedActivity().getData());

        press(main, R.id.close);
        assertTrue(main.isFinishing());
    }

    @Test
    public void permissionsAreAskedAndRefusalsReported() {
        MainActivity main = start();
        press(main, R.id.settingsPermissions);
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        // 0 is PERMISSION_GRANTED; only the fourth entry is denied, and the toast names that
        // permission, which is expected to be CAMERA.
        main.onRequestPermissionsResult(3, MainActivity.PERMISSIONS, new int[]{0, 0, 0, PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.app_all_grant_permission) + " android.permission.CAMERA", toast());
    }

    @Test
    public void logOutRunsTheServiceScript() {
        MainActivity main = start();
        press(main, R.id.logOut);
        // Facebook logs out through an injected script, which the injected helper decodes here.
        assertTrue(injected(lastUrl()).contains("logout"));

        // Position 7 is expected to be LinkedIn, which logs out by navigating to its logout page
        // instead.
        MainActivity.spinner.setSelection(7);
        idle();
        press(main, R.id.logOut);
        assertEquals("javascript:(function() { location.href = 'https://www.linkedin.com/m/logout/';})()", lastUrl());
        assertEquals(main.getString(R.string.app_logging_out), toast());
    }

    @Test
    public void resetClearsTheAppDataAfterConfirming() {
        MainActivity main = start();
        press(main, R.id.reset);
        // The positive button confirms; only then is user data cleared and the activity finished.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ActivityManager activityManager = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(shadowOf(activityManager).isApplicationUserDataCleared());
        assertTrue(main.isFinishing());
    }

    @Test
    public void coinsAreSpentDailyAndHideAdsWhileLeft() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseInformation saved = new DatabaseInformation();
        saved.setCoins(120);
        // Two days and one minute back, so two whole days have passed.
        saved.setCoinsDate(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L - 60000));
        DatabaseManager.WriteDatabaseInformation(context, saved);
        start();
        // Two days at 50 coins each: 120 − 100 leaves 20, enough to hide ads.
        assertEquals(20, DatabaseManager.ReadDatabaseInformation(context).getCoins());
        assertFalse(MainActivity.showAds);

        // The same old date with 30 coins: 30 − 100 stops at 0 rather than going negative, and ads
        // return.
        saved.setCoins(30);
        DatabaseManager.WriteDatabaseInformation(context, saved);
        // Set back by hand, because the first start cleared it and @Before runs only once per
        // test.
        MainActivity.showAds = true;
        start();
        assertEquals(0, DatabaseManager.ReadDatabaseInformation(context).getCoins());
        assertTrue(MainActivity.showAds);
    }

    @Test
    public void anOlderVersionShowsTheUpdatedDialogOnce() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseInformation saved = new DatabaseInformation();
        saved.setAppVersion("3.1.0");
        DatabaseManager.WriteDatabaseInformation(context, saved);
        MainActivity main = start();
        assertTrue(dialog().isShowing());
        assertEquals("Social Media Hub was updated to version 3.2.0. See what is new in the changelog.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The new version is saved when the dialog appears, which is what limits the dialog to one
        // showing.
        assertEquals("3.2.0", DatabaseManager.ReadDatabaseInformation(context).getAppVersion());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming opens the changelog link.
        assertEquals(Uri.parse(main.getString(R.string.app_changelog_link)), shadowOf(main).getNextStartedActivity().getData());
    }
}
