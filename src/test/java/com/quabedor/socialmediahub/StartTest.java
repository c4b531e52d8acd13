/*
 * Follows a cold start from the launcher. The package's launcher activity must be SplashActivity,
 * which starts MainActivity and finishes, and MainActivity then opens Facebook.
 */
package com.quabedor.socialmediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsMainActivityOnFacebook() {
        // setPackage limits resolution to this app, so found.get(0) is its own launcher entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(SplashActivity.class.getName(), found.get(0).activityInfo.name);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Work posted to the main looper during setup has to run before the spinner and the
        // WebView are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The spinner offers 11 services with Facebook selected, and the mobile site loads under a
        // desktop Windows user agent.
        assertEquals(11, MainActivity.spinner.getCount());
        assertEquals("Facebook", MainActivity.spinner.getSelectedItem().toString());
        assertEquals("https://m.facebook.com/", shadowOf(MainActivity.mWebView).getLastLoadedUrl());
        assertTrue(MainActivity.mWebView.getSettings().getUserAgentString().contains("Windows NT 10.0"));
    }
}
