/*
 * Hosts one WebView that loads one of several social web apps, chosen from a spinner in the action
 * bar. Each choice sets its own user agent, start URL and bar colors, and the choice is saved
 * through DatabaseManager. onCreate configures the WebView and loads the stored
 * DatabaseInformation. It applies a daily coin deduction that decides whether interstitial ads
 * show, starts a billing history check that can also turn ads off, and then passes the launching
 * intent to onNewIntent. Links and shared text set intentLoadedUrl and intentLoadedEnum, which
 * become a spinner selection that onItemSelected loads once and then clears. Notification settings
 * schedule or cancel a recurring job behind an overlay permission check, and downloads go through
 * DownloadManager after a storage permission request that can resume them.
 */
package com.quabedor.socialmediahub;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.instantapps.InstantApps;
import com.quabedor.checkout.CheckoutApplication;
import com.quabedor.checkout.InAppMainActivity;
import com.quabedor.utils.DatabaseInformation;
import com.quabedor.utils.DatabaseManager;
import com.quabedor.utils.GetFileName;
import com.quabedor.utils.JavaScriptInterface;
import com.quabedor.utils.LandingPageEnum;
import com.quabedor.utils.NotificationsEnum;
import com.quabedor.utils.ScriptsEnum;

import im.delight.android.webview.AdvancedWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Purchases;
import org.solovyev.android.checkout.RequestListener;

public class MainActivity extends AppCompatActivity implements AdvancedWebView.Listener, AdapterView.OnItemSelectedListener {

    /**
     * Static pointer to the current instance, set in onCreate. The static helpers changedSpinner
     * and checkDrawOverlayPermissionForJob use it for resources, the action bar and dialogs,
     * because the context they receive may be the application context.
     */
    public static Activity activity;
    /**
     * Stays true until the first onItemSelected call finishes. While true, it keeps the
     * interstitial from showing on the first page load and makes handleIntentsRun leave the
     * selection to onCreateOptionsMenu. Each onCreate sets it back to true.
     */
    public static boolean firstRun = true;
    /**
     * Set to true before history navigation by the back key or the Forward menu item.
     */
    public static boolean onbackPressed = false;
    /**
     * The WebView from the layout, static so static code can reach it. onDestroy sets it to null,
     * and the lifecycle methods check for null before using it.
     */
    public static CustomWebView mWebView;
    private InterstitialAd mInterstitialAd;

    /**
     * URL from an incoming link or share that waits to be loaded. The empty string means the
     * chosen site's default start page is used. onItemSelected loads it once and resets it to
     * empty, so later spinner changes go to start pages.
     */
    private String intentLoadedUrl = "";
    // A download that waits for the storage permission.
    private Runnable pendingDownload;
    /**
     * The spinner entry that intentLoadedUrl belongs to. handleIntentsRun and onCreateOptionsMenu
     * turn its toString into a spinner position.
     */
    private LandingPageEnum intentLoadedEnum = LandingPageEnum.FACEBOOK;
    ///////////////////////////////////////////////////////
    // Adding Premium Features
    public static DatabaseInformation databaseInformation;
    //////////////////////////////////////////////////////
    public static ProgressBar progressBar;
    /**
     * The WebView's own user agent, captured in onCreate before it is overridden. onItemSelected
     * restores it for Google+, Pinterest and Tumblr.
     */
    public static String defaultUserAgent = "";
    public static FrameLayout customViewContainer;
    public static View mCustomView;
    public static android.webkit.WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Kept as a field because onRequestPermissionsResult answers the geolocation callback and the
     * permission request that this client holds.
     */
    public WebChromeClient chromeClient = new WebChromeClient();
    /**
     * Assigned in onCreateOptionsMenu and null until the menu is built, which is why
     * handleIntentsRun checks it first.
     */
    public static Spinner spinner;
    public static SharedPreferences sharedPrefs;
    /**
     * Requested together, with request code 3, from the Permissions menu item. hasPermissions
     * checks all of them.
     */
    public static String PERMISSIONS[] = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};

    /**
     * Starts true and is cleared when coins remain after the daily deduction or when purchase
     * history holds the remove_ads item. It is static and onCreate never sets it back to true, so
     * a false value lasts for the life of the process.
     */
    public static boolean showAds = true;

    /**
     * Request code for the overlay settings screen. onActivityResult matches it to decide whether
     * to schedule or cancel the notification job.
     */
    public static final int REQUEST_CODE_OVERLAY_PERMISSION = 65000;


    // OnCreate Section //////////////////////////////////////////////////////////////////////////////////
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize Activity
        activity = this;
        // Reset on every creation so the first selection after a restart loads its page without an
        // interstitial.
        firstRun = true;

        // Set references
        progressBar = findViewById(R.id.progressBar);
        mWebView = findViewById(R.id.activity_home_webview);
        // Feeds touch events to CustomGestureDetector, which hides or shows the action bar on
        // vertical flings when autohide is on.
        mWebView.setGestureDetector(new GestureDetector(new CustomGestureDetector()));

        // Adding Premium Features
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Loads the stored state. The missing fields are given defaults below so that later code
        // can use them without null checks.
        databaseInformation = DatabaseManager.ReadDatabaseInformation(getApplicationContext());
        // A fresh install gets the current version string, so the version comparison further down
        // finds no change and shows no update dialog on first launch.
        if (databaseInformation.getAppVersion() == null || databaseInformation.getAppVersion().equalsIgnoreCase("")) {
            databaseInformation.setAppVersion("3.2.0");
        }
        // Without a stored date, the day count for the coin deduction below would have no starting
        // point.
        if (databaseInformation.getCoinsDate() == null) {
            databaseInformation.setCoinsDate(new Date());
        }
        if (databaseInformation.getNotificationsEnum() == null) {
            databaseInformation.setNotificationsEnum(NotificationsEnum.DISABLED);
        }
        // The counter is zeroed on every launch and saved along with the other fields at the
        // WriteDatabaseInformation call below.
        databaseInformation.setLastNotificationsCounter(0);

        customViewContainer = findViewById(R.id.customViewContainer);

        // Configuration
        WebSettings mWebSettings = mWebView.getSettings();
        // JavaScript must stay on for the scripts injected at log-out, the blob download script
        // and the Android interface added below.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAllowFileAccess(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setSaveFormData(true);
        mWebSettings.setAllowContentAccess(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Geolocation data is kept in a private database file named Geo-Locations.
        mWebSettings.setGeolocationDatabasePath(this.getDatabasePath("Geo-Locations").getAbsolutePath());

        // Page events are reported back to this activity, which implements
        // AdvancedWebView.Listener.
        mWebView.setListener(this, this);
        mWebView.setGeolocationEnabled(true);
        mWebView.setMixedContentAllowed(true);
        mWebView.setCookiesEnabled(true);
        mWebView.setThirdPartyCookiesEnabled(true);

        // Remember the default user-agent
        defaultUserAgent = mWebView.getSettings().getUserAgentString();

        // Lie user-agent
        mWebSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");

        // WebViewClient here is the same-package class, since android.webkit.WebViewClient is not
        // imported. The same class provides the static injectJS used at log-out.
        mWebView.setWebViewClient(new WebViewClient());

        // Detect File Load Events
        mWebView.setWebChromeClient(chromeClient);

        // Add JavaScriptInterface (Android)
        mWebView.addJavascriptInterface(new JavaScriptInterface(this), "Android");

        // Enable download feature
        mWebView.setDownloadListener(new DownloadListener() {
            // Every WebView download is passed to downloadFiles, which handles the permission
            // check, blob URLs and file naming.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                downloadFiles(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });

        // In App Purchase
        try {
            // Connects to billing, and whenReady runs HistoryLoader once the service is ready. Any
            // failure is swallowed, so the app runs without billing and ads stay as the coin check
            // decides.
            final ActivityCheckout checkout = Checkout.forActivity(this, CheckoutApplication.get(this).getBilling());
            checkout.start();
            checkout.whenReady(new HistoryLoader());
        } catch (Exception e) {
            // In app billing service unavailable.
        }

        // Coins Earned
        Date currentDate = new Date();
        // Counts whole days since coinsDate by integer division by 86 400 000 ms, so 36 hours
        // gives 1 and 23 hours gives 0.
        int days = (int) ((currentDate.getTime() - databaseInformation.getCoinsDate().getTime()) / (1000 * 60 * 60 * 24));
        // When no full day has passed, the stored count is used unchanged for the ad decision.
        int coinsleft = databaseInformation.getCoins();

        // Each full day costs 50 coins, with the stored value clamped at zero. For example, 120
        // coins after 2 days leaves 20, and after 3 days gives -30, which is stored as 0. The date
        // is reset to now, so any part day left over is not carried to the next launch.
        if (days > 0) {
            coinsleft = databaseInformation.getCoins() - (days * 50);
            if (coinsleft < 0) {
                databaseInformation.setCoins(0);
            } else {
                databaseInformation.setCoins(coinsleft);
            }
            databaseInformation.setCoinsDate(currentDate);
        }
        // Any positive balance turns ads off for this process. A negative result leaves showAds as
        // it was.
        if (coinsleft > 0) {
            showAds = false;
        }

        // A stored version that differs from the current one shows the update dialog once. The
        // version is then updated and saved by the write below.
        if (!databaseInformation.getAppVersion().equalsIgnoreCase("3.2.0")) {
            appUpdatedShowDialog();
            databaseInformation.setAppVersion("3.2.0");
        }

        // Interstitial Ads
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        // The interstitial is loaded in advance so that it can be shown at once when an ad point
        // is reached.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ad_unit));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // Each closed ad starts loading the next one, so isLoaded can be true again at the next ad
        // point.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Saves the defaults, the coin changes and the updated version in one write.
        DatabaseManager.WriteDatabaseInformation(getApplicationContext(), databaseInformation);

        // Instant Apps
        try {
            // Instant app runs show the install button, whose click handler is
            // onButtonClickDownload. Errors from the check are ignored and the button stays in its
            // layout state.
            if (InstantApps.isInstantApp(getApplicationContext())) {
                Button buttonInstantDownload = this.findViewById(R.id.buttonInstantDownload);
                buttonInstantDownload.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }

        // Check for external urls
        onNewIntent(getIntent());

        // The stored notification setting decides at every launch whether to cancel the job or to
        // go through the overlay check, which reschedules it.
        if (databaseInformation.getNotificationsEnum() == NotificationsEnum.DISABLED) {
            cancelJobs(this);
        } else {
            checkDrawOverlayPermissionForJob(this);
        }
    }

    // OnNewIntent Section //////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onNewIntent(Intent intent) {
        // Runs for new intents and is also called directly from onCreate with the launching
        // intent.
        super.onNewIntent(intent);

        String action = intent.getAction();
        String type = intent.getType();

        // Only text/plain shares (type 1) and VIEW links (type 2) are handled. Every other action,
        // and shares with another MIME type, is ignored.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleIntents(intent, 1);
            }
        } else if (Intent.ACTION_VIEW.equals(action)) {
            handleIntents(intent, 2);
        }
    }

    /**
     * Converts an intent into intentLoadedUrl and intentLoadedEnum. Type 2 maps a link's host to a
     * site. Type 1 asks the user which site should share the text.
     */
    void handleIntents(Intent intent, int type) {
        boolean gotUrl = false;

        if (type == 2) {
            Uri data = intent.getData();
            String dataString = intent.getDataString();

            // Only http or https links with a host go on. Other schemes and URIs without a host
            // leave the state unchanged.
            if (data != null && dataString != null && isWebUrl(data)) {
                // Lowercased with the root locale so that host matching does not depend on the
                // device language.
                String host = data.getHost().toLowerCase(Locale.ROOT);
                if (hostMatches(host, "facebook.com")) {
                    dataString = dataString.replaceFirst("mobile.facebook.com|m.facebook.com|www.facebook.com|mbasic.facebook.com|facebook.com|touch.facebook.com", "m.facebook.com");
                    intentLoadedEnum = LandingPageEnum.FACEBOOK;
                    gotUrl = true;
                } else if (hostMatches(host, "messenger.com")) {
                    intentLoadedEnum = LandingPageEnum.MESSENGER;
                    gotUrl = true;
                } else if (hostMatches(host, "skype.com")) {
                    intentLoadedEnum = LandingPageEnum.SKYPE;
                    gotUrl = true;
                } else if (hostMatches(host, "instagram.com")) {
                    intentLoadedEnum = LandingPageEnum.INSTAGRAM;
                    gotUrl = true;
                } else if (hostMatches(host, "twitter.com")) {
                    dataString = dataString.replaceFirst("mobile.twitter.com|www.twitter.com|twitter.com", "mobile.twitter.com");
                    intentLoadedEnum = LandingPageEnum.TWITTER;
                    gotUrl = true;
                } else if (hostMatches(host, "hangouts.google.com")) {
                    intentLoadedEnum = LandingPageEnum.HANGOUTS;
                    gotUrl = true;
                } else if (hostMatches(host, "plus.google.com")) {
                    intentLoadedEnum = LandingPageEnum.GOOGLEPLUS;
                    gotUrl = true;
                } else if (hostMatches(host, "linkedin.com")) {
                    intentLoadedEnum = LandingPageEnum.LINKEDIN;
                    gotUrl = true;
                } else if (hostMatches(host, "tumblr.com")) {
                    intentLoadedEnum = LandingPageEnum.TUMBLR;
                    gotUrl = true;
                } else if (host.matches("(.+\\.)?pinterest\\.(com|co\\.[a-z]{2}|com\\.[a-z]{2}|[a-z]{2})")) {
                    intentLoadedEnum = LandingPageEnum.PINTEREST;
                    gotUrl = true;
                }

                // Hosts that match no site leave intentLoadedUrl and intentLoadedEnum unchanged,
                // so the app opens its saved landing page.
                if (gotUrl) {
                    intentLoadedUrl = dataString;
                    // If the menu is not built yet, handleIntentsRun does nothing, and
                    // onCreateOptionsMenu later selects intentLoadedEnum and loads the URL.
                    handleIntentsRun();
                }
            }
        } else if (type == 1) {
            String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

            if (sharedText != null) {
                // Text that starts with http in any case is shared as it is. Otherwise line breaks
                // and tabs become spaces and the first URL found is used. If no URL is found, the
                // whole text is shared.
                if (!sharedText.regionMatches(true, 0, "http", 0, 4)) {
                    sharedText = sharedText.replaceAll("\r", " ").replaceAll("\n", " ").replaceAll("\t", " ");
                    List<String> urls = extractUrls(sharedText);
                    if (urls != null && urls.size() > 0) {
                        sharedText = urls.get(0);
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.app_pref_share_title));
                // Encoded once so that it can be placed as a query parameter in each share URL
                // below.
                final String finalSharedText = Uri.encode(sharedText);
                builder.setItems(R.array.prefShareList, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped label is compared with each enum's toString, so the
                        // prefShareList entries must use those same spellings.
                        String[] arr = MainActivity.activity.getResources().getStringArray(R.array.prefShareList);
                        if (arr != null && arr.length > 0) {
                            if (arr[which].equalsIgnoreCase(LandingPageEnum.FACEBOOK.toString())) {
                                intentLoadedEnum = LandingPageEnum.FACEBOOK;
                                intentLoadedUrl = "https://www.facebook.com/dialog/share?app_id=YOUR_FACEBOOK_APP_ID&display=popup&href=" + finalSharedText + "&redirect_uri=https://m.facebook.com";
                            } else if (arr[which].equalsIgnoreCase(LandingPageEnum.TWITTER.toString())) {
                                intentLoadedEnum = LandingPageEnum.TWITTER;
                                intentLoadedUrl = "https://mobile.twitter.com/compose/tweet?url=" + finalSharedText;
                            } else if (arr[which].equalsIgnoreCase(LandingPageEnum.GOOGLEPLUS.toString())) {
                                intentLoadedEnum = LandingPageEnum.GOOGLEPLUS;
                                intentLoadedUrl = "https://plus.google.com/share?url=" + finalSharedText;
                            } else if (arr[which].equalsIgnoreCase(LandingPageEnum.LINKEDIN.toString())) {
                                intentLoadedEnum = LandingPageEnum.LINKEDIN;
                                intentLoadedUrl = "https://www.linkedin.com/shareArticle?mini=true&url=" + finalSharedText;
                            } else if (arr[which].equalsIgnoreCase(LandingPageEnum.PINTEREST.toString())) {
                                intentLoadedEnum = LandingPageEnum.PINTEREST;
                                intentLoadedUrl = "https://pinterest.com/pin/create/button/?url=" + finalSharedText + "&media=" + finalSharedText;
                            } else if (arr[which].equalsIgnoreCase(LandingPageEnum.TUMBLR.toString())) {
                                intentLoadedEnum = LandingPageEnum.TUMBLR;
                                intentLoadedUrl = "http://www.tumblr.com/share/link?url=" + finalSharedText;
                            }
                        } else {
                            intentLoadedEnum = LandingPageEnum.FACEBOOK;
                            intentLoadedUrl = "https://www.facebook.com/dialog/share?app_id=YOUR_FACEBOOK_APP_ID&display=popup&href=" + finalSharedText + "&redirect_uri=https://m.facebook.com";
                        }
                        // handleIntentsRun turns the chosen site into a spinner selection, which
                        // loads intentLoadedUrl.
                        handleIntentsRun();
                    }
                });
                builder.setNegativeButton("Cancel", null);
                // The dialog cannot be dismissed by tapping outside it. Only a site choice or
                // Cancel closes it, and Cancel loads nothing.
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    }

    /**
     * True only for http or https URIs that have a host. The scheme check ignores case.
     */
    private static boolean isWebUrl(Uri uri) {
        String scheme = uri.getScheme();
        return uri.getHost() != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    /**
     * Matches the domain itself or any subdomain. The leading dot means m.facebook.com matches
     * facebook.com, but myfacebook.com does not.
     */
    private static boolean hostMatches(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Applies the intent's site after the first page load. If that site is already selected,
     * setSelection would not call the listener, so onItemSelected is called directly to load
     * intentLoadedUrl. The adapter is only used to find positions in the same string array the
     * spinner uses.
     */
    public void handleIntentsRun() {
        if (!firstRun && spinner != null) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.spinner_list_item_array, android.R.layout.simple_spinner_item);
            if (spinner.getSelectedItemPosition() == adapter.getPosition(intentLoadedEnum.toString())) {
                onItemSelected(spinner, null, adapter.getPosition(intentLoadedEnum.toString()), 0);
            } else {
                spinner.setSelection(adapter.getPosition(intentLoadedEnum.toString()));
            }
        }
    }

    // onBackPressed Section //////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // Back goes through the page history first. The exit confirmation appears only when there
        // is nothing left to go back to.
        if (mWebView.canGoBack()) {
            onbackPressed = true;
            mWebView.goBack();
        } else {
            // Ask before exiting
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_exit));
            builder.setMessage(getString(R.string.dialog_exit_desc));
            builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    // OnCreateOptionsMenu Section //////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds the spinner inside the action bar. Setting its first selection calls
        // onItemSelected, and that is what loads the first page.
        getMenuInflater().inflate(R.menu.android_action_bar_spinner_menu, menu);

        spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.spinner));
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.spinner_list_item_array, R.layout.spinner_list_item);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(this);

        // With no pending intent URL, the saved landing page is selected. Otherwise the intent's
        // site is selected so its URL can load.
        if (intentLoadedUrl.equals("")) {
            spinner.setSelection(adapter.getPosition(databaseInformation.getLandingPageEnum().toString()));
        } else {
            spinner.setSelection(adapter.getPosition(intentLoadedEnum.toString()));
        }

        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Each branch sets that site's user agent, loads either intentLoadedUrl or the site's
        // start page, and calls changedSpinner to save the choice and recolor the bars. The
        // desktop Chrome user agent is used for the Facebook family, Skype, Twitter and Hangouts,
        // and an Android mobile one for Instagram and LinkedIn.
        WebSettings mWebSettings = mWebView.getSettings();

        // Lie user-agent
        if (parent.getItemAtPosition(pos).toString().equalsIgnoreCase(LandingPageEnum.FACEBOOK.toString())) {
            Toast.makeText(this, "Facebook", Toast.LENGTH_SHORT).show();
            mWebSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
            if (intentLoadedUrl.equals("")) {
                mWebView.loadUrl("https://m.facebook.com/");
            } else {
                mWebView.loadUrl(intentLoadedUrl);
            }
            changedSpinner(LandingPageEnum.FACEBOOK);
        } else if (parent.getItemAtPosition(pos).toString().equalsIgnoreCase(LandingPageEnum.MESSENGER.toString())) {
            Toast.makeText(this, "Facebook Messenger", Toast.LENGTH_SHORT).show();
            mWebSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
            if (intentLoadedUrl.equals("")) {
                mWebView.loadUrl("https://www.messenger.com/");
            } else {
                mWebView.loadUrl(intentLoadedUrl);
            }
            changedSpinner(LandingPageEnum.MESSENGER);
        } else if (parent.getItemAtPosition(pos).toString().equalsIgnoreCase(LandingPageEnum.LITE.toString())) {
            Toast.makeText(this, "Facebook Lite", Toast.LENGTH_SHORT).show();
            mWebSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
            if (intentLoadedUrl.equals("")) {
                // Lite uses the same user agent as Facebook but starts on the mbasic host.
                mWebView.loadUrl("https://mbasic.facebook.com/");
            } else {
                mWebView.loadUrl(intentLoadedUrl);
            }
            changedSpinner(LandingPageEnum.LITE);
        } else if (parent.getItemAtPosition(pos).toString().equalsIgnoreCase(LandingPageEnum.SKYPE.toString())) {
            Toast.makeText(this, "Skype", Toast.LENGTH_SHORT).show();
            mWebSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
            if (intentLoadedUrl.equals("")) {
                mWebView.loadUrl("https://web.skype.com/");
            } else {
                mWebView.loadUrl(intentLoadedUrl);
            }
            changedSpinner(LandingPageEnum.SKYPE);
        } else if (parent.getItemAtPosition(pos).toString().equalsIgnoreCase(LandingPageEnum.INSTAGRAM.toString())) {
            Toast.makeText(this, "Instagram", Toast.LENGTH_SHORT).show();
            mWebSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6P Build/MMB29P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.83 Mobile Safari/537.36");
            if (intentLoadedUrl.equals("")) {
                mWebView.loadUrl("https://www.instagram.com/");
            } else {
                mWebView.loadUrl(intentLoadedUrl);
            }
            changedSpinner(LandingPageEnum.INSTAGRAM);
        } else if (parent.getItemAtPosition(pos).toString().equalsIgnoreCase(LandingPageEnum.TWITTER.toString())) {
            mWebSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
            Toast.makeText(this, "Twitter", Toast.LENGTH_SHORT).show();
            if (intentLoadedUrl.equals("")) {
                mWebView.loadUrl("https://mobile.twitter.com/login");
            } else {
                mWebView.loadUrl(intentLoadedUrl);
            }
            changedSpinner(LandingPageEnum.TWITTER);
        } else if (parent.getItemAtPosition(pos).toString().equalsIgnoreCase(LandingPageEnum.GOOGLEPLUS.toString())) {
            Toast.makeText(this, "Google+", Toast.LENGTH_SHORT).show();
            mWebSettings.setUserAgentString(defaultUserAgent);
            if (intentLoadedUrl.equals("")) {
                mWebView.loadUrl("https://plus.google.com/discover");
            } else {
                mWebView.loadUrl(intentLoadedUrl);
            }
            changedSpinner(LandingPageEnum.GOOGLEPLUS);
        } else if (parent.getItemAtPosition(pos).toString().equalsIgnoreCase(LandingPageEnum.LINKEDIN.toString())) {
            Toast.makeText(this, "LinkedIn", Toast.LENGTH_SHORT).show();
            mWebSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6P Build/MMB29P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.83 Mobile Safari/537.36");
            if (intentLoadedUrl.equals("")) {
                mWebView.loadUrl("https://www.linkedin.com/");
            } else {
                mWebView.loadUrl(intentLoadedUrl);
            }
            changedSpinner(LandingPageEnum.LINKEDIN);
        } else if (parent.getItemAtPosition(pos).toString().equalsIgnoreCase(LandingPageEnum.PINTEREST.toString())) {
            Toast.makeText(this, "Pinterest", Toast.LENGTH_SHORT).show();
            mWebSettings.setUserAgentString(defaultUserAgent);
            if (intentLoadedUrl.equals("")) {
                mWebView.loadUrl("https://www.pinterest.com/login/");
            } else {
                mWebView.loadUrl(intentLoadedUrl);
            }
            changedSpinner(LandingPageEnum.PINTEREST);
        } else if (parent.getItemAtPosition(pos).toString().equalsIgnoreCase(LandingPageEnum.TUMBLR.toString())) {
            Toast.makeText(this, "Tumblr", Toast.LENGTH_SHORT).show();
            mWebSettings.setUserAgentString(defaultUserAgent);
            if (intentLoadedUrl.equals("")) {
                mWebView.loadUrl("https://www.tumblr.com/login");
            } else {
                mWebView.loadUrl(intentLoadedUrl);
            }
            changedSpinner(LandingPageEnum.TUMBLR);
        } else if (parent.getItemAtPosition(pos).toString().equalsIgnoreCase(LandingPageEnum.HANGOUTS.toString())) {
            Toast.makeText(this, "Hangouts", Toast.LENGTH_SHORT).show();
            mWebSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
            if (intentLoadedUrl.equals("")) {
                mWebView.loadUrl("https://hangouts.google.com/");
            } else {
                mWebView.loadUrl(intentLoadedUrl);
            }
            changedSpinner(LandingPageEnum.HANGOUTS);
        }

        // Cleared after any selection, so a pending URL is loaded only once and later changes go
        // to start pages.
        intentLoadedUrl = "";

        // Display interstitial ad
        if (mInterstitialAd.isLoaded() && !firstRun && showAds) {
            mInterstitialAd.show();
        }

        if (firstRun) {
            firstRun = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Saves the chosen site and writes the whole DatabaseInformation on every call. It colors the
     * action bar and status bar on Lollipop and later, since setStatusBarColor needs API 21. An
     * enum value with no branch changes nothing but is still written.
     */
    public static void changedSpinner(LandingPageEnum enumLanding) {
        if (enumLanding == LandingPageEnum.FACEBOOK) {
            // Facebook
            databaseInformation.setLandingPageEnum(LandingPageEnum.FACEBOOK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.colorFacebookPrimary)));
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorFacebookPrimaryDark));
            }
        } else if (enumLanding == LandingPageEnum.MESSENGER) {
            // Messenger
            databaseInformation.setLandingPageEnum(LandingPageEnum.MESSENGER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.colorMessengerPrimary)));
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorMessengerPrimaryDark));
            }
        } else if (enumLanding == LandingPageEnum.LITE) {
            // Facebook Lite
            databaseInformation.setLandingPageEnum(LandingPageEnum.LITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.colorFacebookPrimary)));
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorFacebookPrimaryDark));
            }
        } else if (enumLanding == LandingPageEnum.SKYPE) {
            // Skype
            databaseInformation.setLandingPageEnum(LandingPageEnum.SKYPE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.colorSkypePrimary)));
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorSkypePrimaryDark));
            }
        } else if (enumLanding == LandingPageEnum.INSTAGRAM) {
            // Instagram
            databaseInformation.setLandingPageEnum(LandingPageEnum.INSTAGRAM);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.colorInstagramPrimary)));
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorInstagramPrimaryDark));
            }
        } else if (enumLanding == LandingPageEnum.TWITTER) {
            // Twitter
            databaseInformation.setLandingPageEnum(LandingPageEnum.TWITTER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.colorTwitterPrimary)));
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorTwitterPrimaryDark));
            }
        } else if (enumLanding == LandingPageEnum.GOOGLEPLUS) {
            // Google+
            databaseInformation.setLandingPageEnum(LandingPageEnum.GOOGLEPLUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.colorGooglePlusPrimary)));
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorGooglePlusPrimaryDark));
            }
        } else if (enumLanding == LandingPageEnum.LINKEDIN) {
            // LinkedIn
            databaseInformation.setLandingPageEnum(LandingPageEnum.LINKEDIN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.colorLinkedinPrimary)));
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorLinkedinPrimaryDark));
            }
        } else if (enumLanding == LandingPageEnum.PINTEREST) {
            // Pinterest
            databaseInformation.setLandingPageEnum(LandingPageEnum.PINTEREST);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.colorPinterestPrimary)));
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPinterestPrimaryDark));
            }
        } else if (enumLanding == LandingPageEnum.TUMBLR) {
            // Tumblr
            databaseInformation.setLandingPageEnum(LandingPageEnum.TUMBLR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.colorTumblrPrimary)));
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorTumblrPrimaryDark));
            }
        } else if (enumLanding == LandingPageEnum.HANGOUTS) {
            // Hangouts
            databaseInformation.setLandingPageEnum(LandingPageEnum.HANGOUTS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.colorHangoutsPrimary)));
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorHangoutsPrimaryDark));
            }
        }

        DatabaseManager.WriteDatabaseInformation(activity.getApplicationContext(), databaseInformation);
    }

    // OnOptionsItemSelected Section //////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path returns true, so each item counts as handled here, including IDs with no
        // branch.
        int id = item.getItemId();

        // This activates when "Reload" is pressed.
        if (id == R.id.refresh) {

            // Display "Reloading..."
            Toast.makeText(this, getString(R.string.app_main_reloading), Toast.LENGTH_SHORT).show();

            // Reload mWebView.
            mWebView.reload();

        }
        // This activates when "Settings" is pressed.
        else if (id == R.id.settingsOption) {
            // Display "Settings"
            Toast.makeText(this, getString(R.string.app_main_settings), Toast.LENGTH_SHORT).show();
            try {
                // Launch Activity
                Intent intent = new Intent();
                intent.setClass(this, SettingsActivity.class);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.app_error_executing), Toast.LENGTH_SHORT).show();
            }

            // Shows an interstitial when leaving for Settings, unless ads are off or no ad has
            // loaded yet.
            if (mInterstitialAd.isLoaded() && showAds) {
                mInterstitialAd.show();
            }
        }
        // This activates when "Permissions" is pressed.
        else if (id == R.id.settingsPermissions) {
            // Asks for all four permissions together under request code 3.
            // onRequestPermissionsResult reports denials by name.
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 3);
            } else {
                Toast.makeText(this, "All permissions granted.", Toast.LENGTH_LONG).show();
            }
        }
        // This activates when "Notifications" is pressed.
        else if (id == R.id.settingsNotifications) {
            // The data is read again so the dialog opens checked on the stored setting.
            databaseInformation = DatabaseManager.ReadDatabaseInformation(getApplicationContext());

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Notifications");
            // The checked row is the enum's ordinal, so notificationsList must list its rows in
            // the enum's order.
            builder.setSingleChoiceItems(R.array.notificationsList, databaseInformation.getNotificationsEnum().ordinal(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String[] arr = MainActivity.activity.getResources().getStringArray(R.array.notificationsList);

                    if (arr != null && arr.length > 0) {
                        if (arr[which].equalsIgnoreCase(NotificationsEnum.DISABLED.toString())) {
                            MainActivity.databaseInformation.setNotificationsEnum(NotificationsEnum.DISABLED);
                        } else if (arr[which].equalsIgnoreCase(NotificationsEnum.ENABLED_15M.toString())) {
                            MainActivity.databaseInformation.setNotificationsEnum(NotificationsEnum.ENABLED_15M);
                        } else if (arr[which].equalsIgnoreCase(NotificationsEnum.ENABLED_30M.toString())) {
                            MainActivity.databaseInformation.setNotificationsEnum(NotificationsEnum.ENABLED_30M);
                        } else if (arr[which].equalsIgnoreCase(NotificationsEnum.ENABLED_1H.toString())) {
                            MainActivity.databaseInformation.setNotificationsEnum(NotificationsEnum.ENABLED_1H);
                        }
                    }

                    // The new setting is saved before the job is changed, because scheduleJob
                    // reads it back from storage for its interval.
                    DatabaseManager.WriteDatabaseInformation(getApplicationContext(), MainActivity.databaseInformation);

                    Toast.makeText(MainActivity.activity, MainActivity.databaseInformation.getNotificationsEnum().toString(), Toast.LENGTH_SHORT).show();

                    // Ordinal 0 means off and cancels the job. Any other value goes through the
                    // overlay check, which schedules the job with the new interval.
                    if (MainActivity.databaseInformation.getNotificationsEnum().ordinal() == 0) {
                        cancelJobs(getApplicationContext());
                    } else {
                        checkDrawOverlayPermissionForJob(getApplicationContext());
                    }

                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.create().show();
        }
        // This activates when "Chrome Extension" is pressed.
        else if (id == R.id.chromeExtension) {
            try {
                // Implicitly launch Activity
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.app_chrome_extension_link))));
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.app_error_executing), Toast.LENGTH_SHORT).show();
            }
        }
        // This activates when "Log Out" is pressed.
        else if (id == R.id.logOut) {
            // Log-out works differently for each site. Twitter and Skype open the account menu and
            // click the log-out link after 1 second. LinkedIn, Hangouts and Google+ go to a
            // log-out URL. The rest get jQuery and then the log-out script through injectJS.
            if (spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.TWITTER.toString())) {
                mWebView.loadUrl("javascript:(function() { document.querySelector('div[data-testid=\"loggedInUserLink\"]').click();" +
                        "   setTimeout(function () {" +
                        "       document.querySelector('a[href=\"/logout\"]').click();" +
                        "   }, 1000);})()");
            } else if (spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.LINKEDIN.toString())) {
                mWebView.loadUrl("javascript:(function() { location.href = 'https://www.linkedin.com/m/logout/';})()");
            } else if (spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.SKYPE.toString())) {
                mWebView.loadUrl("javascript:(function() { document.querySelector('.Me-skyContainer').click();" +
                        "setTimeout(function () {" +
                        "   document.querySelector('.Me-link:last-child').click();" +
                        "}, 1000);})()");
            } else if (spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.HANGOUTS.toString())) {
                mWebView.loadUrl("javascript:(function() { location.href = 'https://accounts.google.com/Logout?continue=https://hangouts.google.com/';})()");
            } else if (spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.GOOGLEPLUS.toString())) {
                mWebView.loadUrl("javascript:(function() { location.href = 'https://accounts.google.com/Logout?continue=https://plus.google.com/';})()");
            } else if (spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.MESSENGER.toString()) || spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.FACEBOOK.toString()) ||
                    spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.LITE.toString()) || spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.PINTEREST.toString()) ||
                    spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.TUMBLR.toString()) || spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.INSTAGRAM.toString())) {
                WebViewClient.injectJS(ScriptsEnum.JQUERY);
                WebViewClient.injectJS(ScriptsEnum.LOGOUT);
            }

            // Display "Logging Out..."
            Toast.makeText(this, getString(R.string.app_logging_out), Toast.LENGTH_SHORT).show();
        }
        // This activates when "Reset" is pressed.
        else if (id == R.id.reset) {
            // After confirmation, clears all app data and closes the activity. Failures in
            // deleteAppData are ignored and the activity still closes.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_reset));
            builder.setMessage(getString(R.string.app_reset_description));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        deleteAppData();
                    } catch (Exception e) {
                    }
                    finish();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        // This activates when "Forward" is pressed.
        else if (id == R.id.forward) {
            // Does nothing when there is no forward history.
            if (mWebView.canGoForward()) {
                onbackPressed = true;
                mWebView.goForward();
            }
        }
        // This activates when "Premium" is pressed.
        else if (id == R.id.premium) {
            // Display "Premium"
            Toast.makeText(this, "Premium", Toast.LENGTH_SHORT).show();
            try {
                // Launch Activity
                Intent intent = new Intent();
                intent.setClass(this, InAppMainActivity.class);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.app_error_executing), Toast.LENGTH_SHORT).show();
            }

            if (mInterstitialAd.isLoaded() && showAds) {
                mInterstitialAd.show();
            }
        }
        // This activates when "Free Premium" is pressed.
        else if (id == R.id.premiumFree) {
            // Display "Free Premium"
            Toast.makeText(this, "Free Premium", Toast.LENGTH_SHORT).show();

            try {
                // Launch Activity
                Intent intent = new Intent();
                intent.setClass(this, FreePremiumActivity.class);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.app_error_executing), Toast.LENGTH_SHORT).show();
            }

            if (mInterstitialAd.isLoaded() && showAds) {
                mInterstitialAd.show();
            }
        }
        // This activates when "Close" is pressed.
        else if (id == R.id.close) {
            // Close Application
            finish();
        }
        // This activates when the "Copy" button is pressed.
        else if (id == R.id.copy) {
            // Copies the current page URL. Errors, for example a missing clipboard service, end in
            // the error toast.
            try {
                // The text to add to Clipboard.
                String textCopied = mWebView.getUrl();

                // Add text to Clipboard
                ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData copiedUrl = ClipData.newPlainText("Copied Text", textCopied);
                clipboard.setPrimaryClip(copiedUrl);

                // Display "URL copied to ClipBoard"
                Toast.makeText(this, getString(R.string.app_url_copy), Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.app_error_executing), Toast.LENGTH_SHORT).show();
            }

        }
        // This activates when the "Share" button is pressed.
        else if (id == R.id.share) {
            // Shares the current page URL through the system chooser.
            try {
                // The URL to share.
                String textCopied = mWebView.getUrl();

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_share));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, textCopied);

                startActivity(Intent.createChooser(sharingIntent, getString(R.string.app_share_via)));
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.app_error_executing), Toast.LENGTH_SHORT).show();
            }
        }

        return true;
    }

    /**
     * On KitKat and later, the system call clears the data. Older releases run pm clear for this
     * package in a shell, and failures only print a stack trace.
     */
    private void deleteAppData() {
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            ((ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
        } else {
            try {
                String applicationID = getApplicationContext().getPackageName();
                Runtime.getRuntime().exec("pm clear " + applicationID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the instant app install prompt. After install, it opens SplashActivity in a new,
     * cleared task. Errors are ignored.
     */
    public void onButtonClickDownload(View view) {
        try {
            Intent postInstallIntent = new Intent(this, SplashActivity.class);
            postInstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            InstantApps.showInstallPrompt(this, postInstallIntent, 0, "InstantApp");
        } catch (Exception e) {

        }
    }

    /**
     * A dialog that cannot be dismissed by tapping outside. Changelog opens the changelog link in
     * a browser, and Ok closes it.
     */
    public void appUpdatedShowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.dialog_updated));
        builder.setMessage(getString(R.string.app_name) + " " + getString(R.string.dialog_updated_desc_1) + "3.2.0" + getString(R.string.dialog_updated_desc_2));

        builder.setPositiveButton("Changelog", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Uri uriUrl = Uri.parse(getString(R.string.app_changelog_link));
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                    startActivity(launchBrowser);
                } catch (Exception e) {
                }
            }
        });
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Results go to the WebView first, so it can finish the requests it started. The overlay
     * settings result then decides the job: allowed schedules it, refused cancels it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        mWebView.onActivityResult(requestCode, resultCode, intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == REQUEST_CODE_OVERLAY_PERMISSION) {
                if (Settings.canDrawOverlays(this)) {
                    scheduleJob(this);
                } else {
                    cancelJobs(this);
                }
            }
        }
    }

    /**
     * On Marshmallow and later, without overlay permission, it asks the user and opens the system
     * overlay screen for a result that onActivityResult handles. No leaves the job as it was. When
     * permission is present, or on older releases, it schedules directly. Dialogs use the static
     * activity because callers may pass the application context, and all errors are swallowed.
     */
    public static void checkDrawOverlayPermissionForJob(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!canDrawOverlayViews(context)) {
                    // If app doesn't have permission, redirect user to the settings screen
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.dialog_notifications));
                    builder.setMessage(activity.getString(R.string.dialog_notifications_desc));
                    builder.setPositiveButton(activity.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                Intent intentOpenAppDetailSetting = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                                activity.startActivityForResult(intentOpenAppDetailSetting, REQUEST_CODE_OVERLAY_PERMISSION);
                            } catch (Exception e) {

                            }
                        }
                    });
                    builder.setNegativeButton(activity.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    scheduleJob(context);
                }
            } else {
                scheduleJob(context);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Schedules one recurring job under a fixed tag with replaceCurrent, so each call replaces the
     * earlier job and does not add another. The window starts at the chosen interval, or 60 s for
     * any other setting, and ends 300 s later. For example, ENABLED_30M gives 1800 to 2100 s. Any
     * failure, including the exception mustSchedule can throw, is swallowed.
     */
    public static void scheduleJob(Context context) {
        try {
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

            int startSeconds = (int) TimeUnit.MINUTES.toSeconds(1);
            int endSeconds = (int) TimeUnit.MINUTES.toSeconds(5);

            DatabaseInformation databaseInformation = DatabaseManager.ReadDatabaseInformation(context);

            if (databaseInformation.getNotificationsEnum() == NotificationsEnum.ENABLED_15M) {
                startSeconds = (int) TimeUnit.MINUTES.toSeconds(15);
            }
            if (databaseInformation.getNotificationsEnum() == NotificationsEnum.ENABLED_30M) {
                startSeconds = (int) TimeUnit.MINUTES.toSeconds(30);
            }
            if (databaseInformation.getNotificationsEnum() == NotificationsEnum.ENABLED_1H) {
                startSeconds = (int) TimeUnit.MINUTES.toSeconds(60);
            }

            Job myJob = dispatcher.newJobBuilder()
                    .setService(NotificationsJobService.class) // the JobService that will be called
                    .setTag("com.quabedor.notifications.job")        // uniquely identifies the job
                    .setRecurring(true)
                    .setLifetime(Lifetime.FOREVER)
                    .setTrigger(Trigger.executionWindow(startSeconds, startSeconds + endSeconds))
                    .setReplaceCurrent(true)
                    .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                    .setConstraints(Constraint.ON_ANY_NETWORK)
                    .build();

            dispatcher.mustSchedule(myJob);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels every job scheduled through this dispatcher. Errors are ignored.
     */
    public static void cancelJobs(Context context) {
        try {
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            dispatcher.cancelAll();
        } catch (Exception e) {
        }
    }

    /**
     * On Marshmallow and later, without storage permission, it saves a Runnable that repeats this
     * same call and asks for the permission with code 4, and onRequestPermissionsResult runs the
     * Runnable. Only the latest waiting download is kept. Any exception ends with a toast that
     * gives its message.
     */
    private void downloadFiles(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                pendingDownload = new Runnable() {
                    public void run() {
                        downloadFiles(url, userAgent, contentDisposition, mimeType, contentLength);
                    }
                };
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
            } else {
                // A blob URL is turned into JavaScript by JavaScriptInterface and run in the page,
                // instead of going through DownloadManager.
                if (url.startsWith("blob")) {
                    String js = JavaScriptInterface.getBase64StringFromBlobUrl(url);
                    mWebView.loadUrl(js);
                } else {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimeType);
                    // The site's cookies and the page's user agent are sent with the request, so
                    // the download uses the same session as the WebView.
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file...");

                    String fileName = "";

                    // With neither a content disposition nor a MIME type, the name comes from the
                    // GetFileName task, and get() blocks this thread until it finishes. A failure
                    // leaves the name empty.
                    if (TextUtils.isEmpty(contentDisposition) && TextUtils.isEmpty(mimeType)) {
                        try {
                            GetFileName getFileName = new GetFileName();
                            fileName = getFileName.execute(url).get();
                        } catch (Exception e) {
                        }
                    } else {
                        fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
                    }

                    // An empty name or original.bin is replaced with download_ followed by the
                    // current time in milliseconds.
                    if ("".equals(fileName) || fileName.equalsIgnoreCase("original.bin")) {
                        fileName = "download_" + new Date().getTime();
                    }
                    request.setTitle(fileName);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The file is saved in the public Downloads folder, and a notification stays
                    // after it completes.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(getApplicationContext(), "Folder: Downloads. File: " + fileName + ". Rename the file if needed.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Download failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // The progress bar is hidden 40 seconds after every page start, whether or not the page
        // has finished. The Handler is bound to the looper of the thread that calls this method.
        Handler h = new Handler() {
            public void handleMessage(Message msg) {
                // Hide the progress bar
                progressBar.setVisibility(View.GONE);
            }
        };

        h.sendMessageDelayed(new Message(), 40000);
    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 1 and 2 answer requests held by chromeClient, 3 comes from the Permissions menu
        // item, and 4 resumes a waiting download.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, yay!
                    if (chromeClient.mGeolocationCallback != null) {
                        // Allows the waiting geolocation request for its origin and lets the
                        // WebView remember the answer.
                        chromeClient.mGeolocationCallback.invoke(chromeClient.mGeoLocationRequestOrigin, true, true);
                    }
                } else {
                    // Permission denied, boo!
                    Toast.makeText(this, getString(R.string.app_gps_grant_permission), Toast.LENGTH_SHORT).show();

                    if (chromeClient.mGeolocationCallback != null) {
                        chromeClient.mGeolocationCallback.invoke(chromeClient.mGeoLocationRequestOrigin, false, false);
                    }
                }
            }
            break;

            // Grants every resource the page asked for, without looking at grantResults.
            case 2: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (chromeClient.mPermissionRequest != null) {
                        chromeClient.mPermissionRequest.grant(chromeClient.mPermissionRequest.getResources());
                    }
                }
            }
            break;
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs only when the first permission was granted. It then names each
                    // remaining permission that was refused.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            Toast.makeText(this, getString(R.string.app_all_grant_permission) + " " + permissions[i], Toast.LENGTH_LONG).show();
                        }
                    }
                    // Permission was granted, yay!
                } else {
                    // Permission denied, boo!
                    Toast.makeText(this, getString(R.string.app_all_grant_permission), Toast.LENGTH_LONG).show();
                }
            }
            break;
            case 4: {
                // The download that asked for storage goes on once it is granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingDownload != null) {
                    pendingDownload.run();
                }
                // Cleared whether or not the permission was granted, so a later grant cannot
                // replay an old download.
                pendingDownload = null;
            }
        }
    }

    /**
     * Returns false at the first permission that is not granted. A null context, a null array or
     * an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true below Lollipop and false on Lollipop and Lollipop MR1. On Marshmallow and later
     * it asks Settings, and if that method is missing it falls back to the reflection check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean canDrawOverlayViews(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return Settings.canDrawOverlays(context);
            } catch (NoSuchMethodError e) {
                return canDrawOverlaysUsingReflection(context);
            }
        }
        return false;
    }

    /**
     * Calls AppOpsManager.checkOp through reflection for this package and the calling uid, and
     * gives true only for MODE_ALLOWED. Releases below Marshmallow and any failure give false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean canDrawOverlaysUsingReflection(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Class clazz = AppOpsManager.class;
                Method dispatchMethod =
                        clazz.getMethod("checkOp", new Class[]{int.class, int.class, String.class});
                //AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
                int mode = (Integer) dispatchMethod.invoke(
                        manager, new Object[]{24, Binder.getCallingUid(),
                                context.getApplicationContext().getPackageName()});
                return mode == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    // Collects every URL contained in the text
    public static List<String> extractUrls(String text) {
        List<String> containedUrls = new ArrayList<String>();
        String urlRegex = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
        Pattern pattern = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE);
        Matcher urlMatcher = pattern.matcher(text);

        while (urlMatcher.find()) {
            containedUrls.add(text.substring(urlMatcher.start(0),
                    urlMatcher.end(0)));
        }

        return containedUrls;
    }

    /**
     * Runs once billing is ready. If purchase history is supported, it loads the whole in-app
     * history and turns ads off when any purchase has the sku remove_ads. The new value only
     * affects ad checks made after that.
     */
    public static class HistoryLoader extends Checkout.EmptyListener implements RequestListener<Purchases> {
        @Override
        public void onReady(@Nonnull BillingRequests requests) {
            requests.isGetPurchaseHistorySupported("inapp", new EmptyRequestListener<Object>() {
                @Override
                public void onSuccess(@Nonnull Object result) {
                    // This loader is also the listener for the history request, so the result
                    // arrives at onSuccess below.
                    requests.getWholePurchaseHistory("inapp", null, HistoryLoader.this);
                }
            });
        }

        @Override
        public void onSuccess(@Nonnull Purchases purchases) {
            try {
                // Stops at the first remove_ads purchase. Errors such as a null list are
                // swallowed, which leaves showAds unchanged.
                for (int i = 0; i < purchases.list.size(); i++) {
                    if (purchases.list.get(i).sku.equalsIgnoreCase("remove_ads")) {
                        showAds = false;
                        return;
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onError(int response, @Nonnull Exception e) {

        }
    }

    @Override
    public void onPause() {
        // Writes isActive as false when the activity pauses and true when it resumes. commit
        // writes to disk before returning.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isActive", false).commit();
        if (mWebView != null) {
            mWebView.onPause();
            // pauseTimers affects JavaScript timers for every WebView in the process, and onResume
            // resumes them.
            mWebView.pauseTimers();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isActive", false).commit();
        if (mWebView != null) {
            // Set to null after destroy so that the null checks in onPause and onResume skip the
            // destroyed view.
            mWebView.destroy();
            mWebView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isActive", true).commit();
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }

        super.onResume();
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    /**
     * With the autohide preference on, a single-finger fling of more than 20 px hides or shows the
     * action bar. With the preference off, every fling shows the bar. It always returns false, so
     * no fling is reported as consumed.
     */
    private class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

        // Hides or shows the action bar on vertical flings
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

            if (sharedPrefs.getBoolean("autohide_general_category", false)) {

                if (event1 != null && event2 != null) {
                    if (event1.getPointerCount() > 1 || event2.getPointerCount() > 1) {
                        return false;
                    } else { // continue
                        try {
                            // Upward movement hides the bar. For example, y 500 to 450 is 50 px,
                            // which is more than 20, so the bar hides. Downward movement by the
                            // same amount shows it. Smaller movements change nothing.
                            if (event1.getY() - event2.getY() > 20) {
                                // Hide top bar.
                                getSupportActionBar().hide();
                                mWebView.invalidate();
                                return false;

                            } else if (event2.getY() - event1.getY() > 20) {
                                // Show top bar.
                                getSupportActionBar().show();
                                mWebView.invalidate();
                                return false;
                            }
                        } catch (Exception e) {
                            mWebView.invalidate();
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                getSupportActionBar().show();
                return false;
            }
            return false;
        }
    }
}
