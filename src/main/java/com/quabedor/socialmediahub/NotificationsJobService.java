/*
 * Checks Facebook's unread count as a scheduled job. When the "isActive" preference is set,
 * onStartJob returns at once; otherwise it adds a WebView to the screen as a 1×1 overlay and loads
 * the mobile site. The chrome client stores the count from each title in the shared counter field.
 * When the page finishes, that count is compared with the saved one, the overlay is removed and
 * the job is reported done; onStopJob tears the overlay down if the system ends the job first.
 */
package com.quabedor.socialmediahub;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;
import android.webkit.WebView;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.quabedor.utils.DatabaseInformation;
import com.quabedor.utils.DatabaseManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * While the app is not in front, opens Facebook in a tiny overlay WebView, reads the unread count
 * that the page title starts with, "(N) ...", and posts a notification when it rose.
 */
public class NotificationsJobService extends JobService {

    private static final String CHANNEL_ID = "notifications";
    /**
     * Matches only digits in parentheses at the very start: "(3) Facebook" gives 3, while
     * "Facebook (3)" gives nothing.
     */
    private static final Pattern COUNTER = Pattern.compile("^\\((\\d+)\\)");

    private WebView webView;
    private int counter;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public boolean onStartJob(final JobParameters job) {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isActive", false)) {
            // False tells the dispatcher that no work is still running.
            return false;
        }

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page's title, "(N) ...", is read as it arrives; the count is checked once the page is loaded.
        webView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                Matcher matcher = COUNTER.matcher(title);
                // A title without the prefix resets the count to 0, so the last title before the
                // page finishes decides.
                counter = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
            }
        });
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                checkCounter(counter);
                removeOverlay();
                // False: this run needs no retry.
                jobFinished(job, false);
            }
        });

        // A 1×1 window that takes neither focus nor touches; Android O and later require the
        // overlay window type.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(webView, params);
        webView.loadUrl("https://m.facebook.com/");
        // True keeps the job open until jobFinished is called from onPageFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        removeOverlay();
        // True asks for the job to be run again later.
        return true;
    }

    private void removeOverlay() {
        // The null check lets both page finish and job stop call this without removing the view
        // twice.
        if (webView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    private void checkCounter(int counter) {
        DatabaseInformation databaseInformation = DatabaseManager.ReadDatabaseInformation(getApplicationContext());
        // Notifies only on a rise: a saved 2 and a new 5 post "Facebook: 5 ...", while a later 5
        // posts nothing.
        if (counter > databaseInformation.getLastNotificationsCounter()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/notifications"), this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.dialog_notifications), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The fixed id 1 replaces the earlier notification instead of adding another.
            notificationManager.notify(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Facebook: " + counter + " " + getString(R.string.app_notifications_unread))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build());
        }
        // Saved even when lower, so after a drop to 0 the next count of 1 notifies again.
        databaseInformation.setLastNotificationsCounter(counter);
        DatabaseManager.WriteDatabaseInformation(getApplicationContext(), databaseInformation);
    }
}
