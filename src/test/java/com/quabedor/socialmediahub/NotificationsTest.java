/*
 * Drives the notification settings and the background job from the main activity. choose() opens
 * the notifications dialog and clicks an interval, and the test then reads the saved setting and
 * the jobs held in GooglePlayDriver.SCHEDULED. The job's service is also run by hand: readTitle()
 * feeds page titles to the overlay WebView it adds to the window manager. The last test swipes the
 * main WebView with synthetic touch events to check the action bar's auto-hide.
 */
package com.quabedor.socialmediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.quabedor.utils.DatabaseManager;
import com.quabedor.utils.NotificationsEnum;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class NotificationsTest extends AppTest {

    /**
     * Clicks the list row at the enum's ordinal, so the dialog's rows must be in the same order as
     * NotificationsEnum's constants.
     */
    private static void choose(MainActivity main, NotificationsEnum interval) {
        press(main, R.id.settingsNotifications);
        dialog().getListView().performItemClick(null, interval.ordinal(), interval.ordinal());
        idle();
    }

    @Test
    public void theChosenIntervalIsSavedAndScheduledOrCancelled() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = start();
        choose(main, NotificationsEnum.ENABLED_30M);
        assertEquals(NotificationsEnum.ENABLED_30M, DatabaseManager.ReadDatabaseInformation(main).getNotificationsEnum());
        Job job = GooglePlayDriver.SCHEDULED.get("com.quabedor.notifications.job");
        assertEquals(NotificationsJobService.class, job.getService());
        // 1800 seconds matches the 30-minute interval, and the window closes 300 seconds after it
        // opens.
        assertEquals(1800, job.getTrigger().windowStart);
        assertEquals(2100, job.getTrigger().windowEnd);

        choose(main, NotificationsEnum.DISABLED);
        assertTrue(GooglePlayDriver.SCHEDULED.isEmpty());
    }

    @Test
    public void withoutDrawingOverAppsThePermissionIsAskedFirst() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = start();
        choose(main, NotificationsEnum.ENABLED_1H);
        // Without overlay permission nothing is scheduled; the dialog's positive button sends the
        // user to the system overlay settings instead.
        assertTrue(GooglePlayDriver.SCHEDULED.isEmpty());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void theJobNotifiesOnlyWhenTheUnreadCountRose() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity.scheduleJob(app);
        Job job = GooglePlayDriver.SCHEDULED.get("com.quabedor.notifications.job");
        NotificationsJobService service = Robolectric.setupService(NotificationsJobService.class);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A title carrying an unread count of 3 posts one notification and stores 3 as the last
        // count. The lower count of 2 that follows adds none.
        readTitle(service, job, "(3) Facebook");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(3, DatabaseManager.ReadDatabaseInformation(app).getLastNotificationsCounter());
        readTitle(service, job, "(2) Facebook");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // commit() writes synchronously, so the next onStartJob sees the flag; while the flag is
        // set, the job returns false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isActive", true).commit();
        assertFalse(service.onStartJob(job));
    }

    private static void readTitle(NotificationsJobService service, Job job, String title) {
        // The job must report work still running. Its WebView is taken as the newest view in the
        // window manager, so no other view may be added in between.
        assertTrue(service.onStartJob(job));
        List<android.view.View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        WebView page = (WebView) overlays.get(overlays.size() - 1);
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, title);
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://m.facebook.com/");
    }

    @Test
    public void withAutoHideOnFlingsHideAndShowTheBar() {
        MainActivity main = start();
        // Before auto-hide is turned on, an upward swipe leaves the action bar showing.
        fling(600, 100);
        assertTrue(main.getSupportActionBar().isShowing());

        press(main, R.id.settingsOption);
        // The settings screen is built from the intent the main activity started, and ticking its
        // checkbox changes how the still-running main activity reacts to swipes.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((CheckBoxPreference) settings.findPreference("autohide_general_category")).setChecked(true);
        fling(600, 100);
        // With auto-hide on, moving the finger up (y from 600 to 100) hides the bar, and moving it
        // down shows it again.
        assertFalse(main.getSupportActionBar().isShowing());
        fling(100, 600);
        assertTrue(main.getSupportActionBar().isShowing());
    }

    private static void fling(float fromY, float toY) {
        // Sends five events 10 ms apart: DOWN at i = 0, MOVE for 1 to 3 and UP at 4, all at x 200
        // with y stepping evenly. From 600 to 100 the y values are 600, 475, 350, 225 and 100.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MainActivity.mWebView.onTouchEvent(MotionEvent.obtain(time, time + i * 10, action, 200, fromY + (toY - fromY) * i / 4, 0));
        }
        idle();
    }
}
