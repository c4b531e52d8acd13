/*
 * Keeps links to a fixed set of social services inside the app's shared WebView and hands every
 * other link with a host to an external app through an ACTION_VIEW intent. After a back press,
 * flagged by MainActivity's static onbackPressed, onPageStarted matches the new page's host to a
 * service. It then switches the WebView's user agent, reloading that service's landing page when
 * the agent changes, and moves the spinner to that service without firing its listener. When a
 * page finishes, CSS and JavaScript assets are injected through javascript: URLs. Load and HTTP
 * errors on the page itself show a snackbar with a reload action. All state is shared through
 * MainActivity's static fields, which must be set before any page loads.
 */
package com.quabedor.socialmediahub;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.quabedor.utils.DetectConnection;
import com.quabedor.utils.LandingPageEnum;
import com.quabedor.utils.ScriptsEnum;

import java.io.InputStream;
import java.util.Locale;

import static com.quabedor.socialmediahub.MainActivity.activity;
import static com.quabedor.socialmediahub.MainActivity.changedSpinner;
import static com.quabedor.socialmediahub.MainActivity.defaultUserAgent;
import static com.quabedor.socialmediahub.MainActivity.mWebView;
import static com.quabedor.socialmediahub.MainActivity.onbackPressed;
import static com.quabedor.socialmediahub.MainActivity.spinner;

/**
 * Every method acts on MainActivity's static mWebView, spinner and activity rather than on the
 * WebView it is handed; the view parameter is used only for its Context and for the super calls.
 */
public class WebViewClient extends android.webkit.WebViewClient {

    /**
     * Applied by the Facebook, Messenger, mbasic, Skype, Twitter and Hangouts branches of
     * onPageStarted. Agents are compared with equalsIgnoreCase, so this exact text decides whether
     * a reload is skipped.
     */
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
    /**
     * Applied only by the Instagram branch of onPageStarted.
     */
    private static final String MOBILE_USER_AGENT = "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6P Build/MMB29P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.83 Mobile Safari/537.36";

    @SuppressWarnings("deprecation") @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {

        if (url != null && !url.isEmpty() && Uri.parse(url).getHost() != null){
            // Supported services stay in the WebView; redirect links and everything else open externally
            if (opensInWebView(Uri.parse(url).getHost())) {
                return false;
            }

            // If no installed app handles the intent, the exception is only logged and true is
            // still returned, so the click leaves the current page as it is.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();

        if ( uri != null && uri.getHost() != null) {
            // Supported services stay in the WebView; redirect links and everything else open externally
            if (opensInWebView(uri.getHost())) {
                return false;
            }

            try {
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                view.getContext().startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Matches a host against a domain or any of its subdomains, ignoring the host's case. With
     * domain "live.com", both "login.live.com" and "LIVE.COM" match, but "notlive.com" fails
     * because the suffix must start with a dot. Only the host is lowered, so callers pass domain
     * in lowercase.
     */
    private static boolean isHostOf(String host, String domain) {
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    /**
     * The two redirect hosts are rejected before the allow list, because they would otherwise pass
     * as subdomains. For example, "l.messenger.com" ends with ".messenger.com", but the first test
     * sends it outside the app.
     */
    private static boolean opensInWebView(String host) {
        return !isHostOf(host, "l.messenger.com") && !isHostOf(host, "lm.facebook.com")
                && (isHostOf(host, "facebook.com") || isHostOf(host, "messenger.com") || isHostOf(host, "skype.com") || isHostOf(host, "live.com") || isHostOf(host, "instagram.com") || isHostOf(host, "twitter.com") || isHostOf(host, "google.com") || isHostOf(host, "gstatic.com") || isHostOf(host, "linkedin.com") || isHostOf(host, "pinterest.com") || isHostOf(host, "tumblr.com") || isHostOf(host, "yahoo.com"));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        WebSettings settings = mWebView.getSettings();

        if (onbackPressed) {

            if (url != null && !url.isEmpty() && Uri.parse(url).getHost() != null){
                // Detaching the listener keeps setSelection from starting the listener's own
                // handling. changedSpinner is called directly instead, and the saved listener is
                // put back at the end.
                AdapterView.OnItemSelectedListener onItemSelectedListener = spinner.getOnItemSelectedListener();
                spinner.setOnItemSelectedListener(null);
                // Built from the same string array as the spinner, and used only to look up an
                // item's position by label. ArrayAdapter.getPosition gives -1 for a label not in
                // the array.
                final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(view.getContext(), R.array.spinner_list_item_array, android.R.layout.simple_spinner_item);

                // Hosts are tested with contains(), so the order of these branches decides which
                // service wins when a host matches more than one. "mbasic.facebook.com" does not
                // contain "m.facebook.com", so it falls through to its own branch, and
                // "hangouts.google.com" is kept out of the Google+ branch to reach its own.
                if (Uri.parse(url).getHost().contains("m.facebook.com") || Uri.parse(url).getHost().contains("mobile.facebook.com")) {
                    // Changing the agent replaces the page being loaded with the service's landing
                    // page under the new agent. When the agent already matches, the back
                    // navigation goes on untouched.
                    if (!settings.getUserAgentString().equalsIgnoreCase(DESKTOP_USER_AGENT)) {
                        settings.setUserAgentString(DESKTOP_USER_AGENT);
                        mWebView.loadUrl("https://m.facebook.com/");
                    }

                    // Changed spinner selection
                    if (!spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.FACEBOOK.toString())) {
                        spinner.setSelection(adapter.getPosition(LandingPageEnum.FACEBOOK.toString()), false);
                        changedSpinner(LandingPageEnum.FACEBOOK);
                    }
                } else if (Uri.parse(url).getHost().contains("messenger.com")) {
                    if (!settings.getUserAgentString().equalsIgnoreCase(DESKTOP_USER_AGENT))  {
                        settings.setUserAgentString(DESKTOP_USER_AGENT);
                        mWebView.loadUrl("https://www.messenger.com/");
                    }

                    // Changed spinner selection
                    if (!spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.MESSENGER.toString())) {
                        spinner.setSelection(adapter.getPosition(LandingPageEnum.MESSENGER.toString()), false);
                        changedSpinner(LandingPageEnum.MESSENGER);
                    }
                } else if (Uri.parse(url).getHost().contains("mbasic.facebook.com")) {
                    if (!settings.getUserAgentString().equalsIgnoreCase(DESKTOP_USER_AGENT)) {
                        settings.setUserAgentString(DESKTOP_USER_AGENT);
                        mWebView.loadUrl("https://mbasic.facebook.com/");
                    }

                    // Changed spinner selection
                    if (!spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.LITE.toString())) {
                        spinner.setSelection(adapter.getPosition(LandingPageEnum.LITE.toString()), false);
                        changedSpinner(LandingPageEnum.LITE);
                    }
                } else if (Uri.parse(url).getHost().contains("skype.com") || Uri.parse(url).getHost().contains("live.com")) {
                    if (!settings.getUserAgentString().equalsIgnoreCase(DESKTOP_USER_AGENT)) {
                        settings.setUserAgentString(DESKTOP_USER_AGENT);
                        mWebView.loadUrl("https://web.skype.com/");
                    }

                    // Changed spinner selection
                    if (!spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.SKYPE.toString())) {
                        spinner.setSelection(adapter.getPosition(LandingPageEnum.SKYPE.toString()), false);
                        changedSpinner(LandingPageEnum.SKYPE);
                    }
                } else if (Uri.parse(url).getHost().contains("instagram.com")) {
                    if (!settings.getUserAgentString().equalsIgnoreCase(MOBILE_USER_AGENT)) {
                        settings.setUserAgentString(MOBILE_USER_AGENT);
                        mWebView.loadUrl("https://www.instagram.com/");
                    }

                    // Changed spinner selection
                    if (!spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.INSTAGRAM.toString())) {
                        spinner.setSelection(adapter.getPosition(LandingPageEnum.INSTAGRAM.toString()), false);
                        changedSpinner(LandingPageEnum.INSTAGRAM);
                    }
                } else if (Uri.parse(url).getHost().contains("twitter.com")) {
                    if (!settings.getUserAgentString().equalsIgnoreCase(DESKTOP_USER_AGENT)) {
                        settings.setUserAgentString(DESKTOP_USER_AGENT);
                        mWebView.loadUrl("https://mobile.twitter.com/");
                    }

                    // Changed spinner selection
                    if (!spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.TWITTER.toString())) {
                        spinner.setSelection(adapter.getPosition(LandingPageEnum.TWITTER.toString()), false);
                        changedSpinner(LandingPageEnum.TWITTER);
                    }
                } else if ((Uri.parse(url).getHost().contains("google") && !Uri.parse(url).getHost().contains("hangouts.google.com")) || Uri.parse(url).getHost().contains("youtube.com")) {
                    if (!settings.getUserAgentString().equalsIgnoreCase(defaultUserAgent)) {
                        settings.setUserAgentString(defaultUserAgent);
                        mWebView.loadUrl("https://plus.google.com/");
                    }

                    // Changed spinner selection
                    if (!spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.GOOGLEPLUS.toString())) {
                        spinner.setSelection(adapter.getPosition(LandingPageEnum.GOOGLEPLUS.toString()), false);
                        changedSpinner(LandingPageEnum.GOOGLEPLUS);
                    }
                } else if (Uri.parse(url).getHost().contains("linkedin.com")) {
                    if (!settings.getUserAgentString().equalsIgnoreCase(defaultUserAgent)) {
                        settings.setUserAgentString(defaultUserAgent);
                        mWebView.loadUrl("https://www.linkedin.com/");
                    }

                    // Changed spinner selection
                    if (!spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.LINKEDIN.toString())) {
                        spinner.setSelection(adapter.getPosition(LandingPageEnum.LINKEDIN.toString()), false);
                        changedSpinner(LandingPageEnum.LINKEDIN);
                    }
                } else if (Uri.parse(url).getHost().contains("pinterest")) {
                    if (!settings.getUserAgentString().equalsIgnoreCase(defaultUserAgent)) {
                        settings.setUserAgentString(defaultUserAgent);
                        mWebView.loadUrl("https://www.pinterest.com/");
                    }

                    // Changed spinner selection
                    if (!spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.PINTEREST.toString())) {
                        spinner.setSelection(adapter.getPosition(LandingPageEnum.PINTEREST.toString()), false);
                        changedSpinner(LandingPageEnum.PINTEREST);
                    }
                } else if (Uri.parse(url).getHost().contains("tumblr.com") || Uri.parse(url).getHost().contains("yahoo.com")) {
                    if (!settings.getUserAgentString().equalsIgnoreCase(defaultUserAgent)) {
                        settings.setUserAgentString(defaultUserAgent);
                        mWebView.loadUrl("https://www.tumblr.com/");
                    }

                    // Changed spinner selection
                    if (!spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.TUMBLR.toString())) {
                        spinner.setSelection(adapter.getPosition(LandingPageEnum.TUMBLR.toString()), false);
                        changedSpinner(LandingPageEnum.TUMBLR);
                    }
                } else if (Uri.parse(url).getHost().contains("hangouts.google.com")){
                    if (!settings.getUserAgentString().equalsIgnoreCase(DESKTOP_USER_AGENT)) {
                        settings.setUserAgentString(DESKTOP_USER_AGENT);
                        mWebView.loadUrl("https://hangouts.google.com/");
                    }

                    // Changed spinner selection
                    if (!spinner.getSelectedItem().toString().equalsIgnoreCase(LandingPageEnum.HANGOUTS.toString())) {
                        spinner.setSelection(adapter.getPosition(LandingPageEnum.HANGOUTS.toString()), false);
                        changedSpinner(LandingPageEnum.HANGOUTS);
                    }
                }
                // Runs even when no branch matched, so an unknown host still ends the back-press
                // handling.
                onbackPressed = false;
                spinner.setOnItemSelectedListener(onItemSelectedListener);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        if (url != null && !url.isEmpty() && Uri.parse(url).getHost() != null){
            if (Uri.parse(url).getHost().contains("web.skype.com")) {
                injectCSS(ScriptsEnum.CSSTYLE);
            } else if (!Uri.parse(url).getHost().contains("live.com") && !Uri.parse(url).getHost().contains("skype.com")) {
                injectCSS(ScriptsEnum.CSSTYLE);
                injectJS(ScriptsEnum.JQUERY);
            }
            if (Uri.parse(url).getHost().contains("facebook.com")){
                // injectJS removes earlier injected script elements before adding its own, so only
                // JSCRIPT's element stays in the DOM. Removing the jQuery element does not undo
                // code it has already run.
                injectJS(ScriptsEnum.JSCRIPT);
            }
            if(Uri.parse(url).getHost().contains("mbasic.facebook.com")) {
                injectCSS(ScriptsEnum.CSSTYLEMBASIC);
            }
        }

        super.onPageFinished(view, url);
    }

    /**
     * From API M on, errors arrive here with a WebResourceError, for sub-resources too: only the
     * page's own request shows the snackbar. Older devices use the deprecated overload below, which
     * hears of the page alone, and both show the same snackbar.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only a failure of the top-level page shows the snackbar; failed sub-resources pass
        // straight to super.
        if (request.isForMainFrame()) {
            checkWebviewErrors(view,error.getDescription().toString());
        }
        super.onReceivedError(view, request, error);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Every call to this overload shows the snackbar, since it carries no frame information to
        // filter on.
        checkWebviewErrors(view,description);
        super.onReceivedError(view,errorCode,description,failingUrl);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // HTTP errors report the server's reason phrase as the description. An image or icon that
        // fails leaves the page itself working, so only the page's own request shows it.
        if (request.isForMainFrame()) {
            checkWebviewErrors(view,errorResponse.getReasonPhrase());
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    /**
     * Shows nothing when DetectConnection reports no connection. Otherwise it builds the message
     * as the app's error string, " : ", then the description, for example "<error text> : Not
     * Found" for an HTTP 404. LENGTH_INDEFINITE keeps the snackbar up until it is dismissed or
     * replaced.
     */
    public static void checkWebviewErrors(final WebView view, final String description){
        if (DetectConnection.checkInternetConnection(view.getContext())){
            // Anchored on activity_home_frameview, found through MainActivity's decor view rather
            // than through the failing WebView.
            Snackbar snackbar = Snackbar
                    .make(activity.getWindow().getDecorView().findViewById(R.id.activity_home_frameview), view.getContext().getString(R.string.app_main_error)+" : "+description, Snackbar.LENGTH_INDEFINITE)
                    .setAction(view.getContext().getString(R.string.app_main_reload), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reloads through JavaScript in whatever page mWebView holds when
                            // tapped, not through WebView.reload, and not necessarily in the page
                            // that failed.
                            mWebView.loadUrl("javascript:window.location.reload( true )");
                        }
                    });
            snackbar.show();
        }
    }

    /**
     * Opens the asset named by the enum's toString, sizes the buffer from available() and reads
     * once. NO_WRAP Base64 keeps the text on one line with no quotes, so it fits inside the
     * single-quoted JavaScript literal. atob decodes it in the page, and the result becomes a
     * style element appended to head. Any exception, such as a missing asset, is only logged and
     * nothing is injected.
     */
    public static void injectCSS(ScriptsEnum scriptFile) {
        try {
            InputStream inputStream = activity.getAssets().open(scriptFile.toString());
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            mWebView.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads and encodes the asset the same way as injectCSS. Before appending, it removes every
     * element whose id contains "oikjs", then tags the new script with that id. Each call
     * therefore leaves a single injected script element in the page.
     */
    public static void injectJS(ScriptsEnum scriptFile) {
        try {
            InputStream inputStream = activity.getAssets().open(scriptFile.toString());
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            mWebView.loadUrl("javascript:(function() {" +
                    "document.querySelectorAll('[id*=\"oikjs\"]').forEach(e => e.parentNode.removeChild(e));" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    "script.id = 'oikjs';" +
                    "script.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(script)" +
                    "})()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
