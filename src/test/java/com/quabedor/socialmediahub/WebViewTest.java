/*
 * Exercises the WebViewClient and WebChromeClient on MainActivity's static mWebView by calling
 * their callbacks by hand through client() and chrome(). Results are read from the activity, its
 * shadows and the database. Link routing, back and forward navigation, injected assets, error
 * snackbars, the progress bar, permission prompts, full-screen video, file choosing and downloads
 * each get one test. Several checks capture what the page is told to load, either through
 * lastUrl() or, in injections(), by swapping the static view for a recorder.
 */
package com.quabedor.socialmediahub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quabedor.utils.DatabaseManager;
import com.quabedor.utils.JavaScriptInterface;
import com.quabedor.utils.LandingPageEnum;
import com.quabedor.utils.ScriptsEnum;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class WebViewTest extends AppTest {

    @Test
    public void inPageLinksStayOnlyOnSupportedHosts() {
        MainActivity main = start();
        // Supported hosts such as Instagram stay in the WebView. A Facebook link wrapper and other
        // hosts go to an outside activity, and for example.com the intent carries that URL as its
        // data.
        assertFalse(client().shouldOverrideUrlLoading(MainActivity.mWebView, "https://www.instagram.com/p/1"));
        assertTrue(client().shouldOverrideUrlLoading(MainActivity.mWebView, "https://lm.facebook.com/l.php?u=https%3A%2F%2Fexample.com"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(client().shouldOverrideUrlLoading(MainActivity.mWebView, "https://example.com/"));
        assertEquals(Uri.parse("https://example.com/"), shadowOf(main).getNextStartedActivity().getData());
        // about:blank is not treated as an outside link.
        assertFalse(client().shouldOverrideUrlLoading(MainActivity.mWebView, "about:blank"));
    }

    @Test
    public void goingBackResyncsTheServiceAndExitsAtTheStart() {
        MainActivity main = start();
        // The history holds Hangouts and then Facebook, so one back press calls goBack once and
        // returns to Hangouts.
        shadowOf(MainActivity.mWebView).pushEntryToHistory("https://hangouts.google.com/");
        shadowOf(MainActivity.mWebView).pushEntryToHistory("https://m.facebook.com/");
        main.onBackPressed();
        // The page-start callback for the earlier page is delivered by hand. It moves the spinner
        // to Hangouts and saves Hangouts as the landing page.
        client().onPageStarted(MainActivity.mWebView, "https://hangouts.google.com/", null);
        idle();
        assertEquals("Hangouts", MainActivity.spinner.getSelectedItem().toString());
        assertEquals(LandingPageEnum.HANGOUTS, DatabaseManager.ReadDatabaseInformation(main).getLandingPageEnum());
        assertEquals(1, shadowOf(MainActivity.mWebView).getGoBackInvocations());
        // onbackPressed is false after going back and true after pressing forward, which calls
        // goForward once.
        assertFalse(MainActivity.onbackPressed);

        press(main, R.id.forward);
        assertEquals(1, shadowOf(MainActivity.mWebView).getGoForwardInvocations());
        assertTrue(MainActivity.onbackPressed);

        // Once the view is at the first history entry, back asks whether to exit, and the positive
        // button finishes the activity.
        MainActivity.mWebView.goBack();
        main.onBackPressed();
        idle();
        assertEquals(main.getString(R.string.dialog_exit), ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void finishedPagesGetTheirStylesAndScripts() throws Exception {
        MainActivity main = start();
        // A login page gets nothing and other sites get the style sheet. More assets are added by
        // host, up to four for the basic Facebook site.
        assertEquals(List.of(), injections(main, "https://login.live.com/"));
        assertEquals(List.of(ScriptsEnum.CSSTYLE), injections(main, "https://web.skype.com/"));
        assertEquals(List.of(ScriptsEnum.CSSTYLE, ScriptsEnum.JQUERY), injections(main, "https://www.tumblr.com/"));
        assertEquals(List.of(ScriptsEnum.CSSTYLE, ScriptsEnum.JQUERY, ScriptsEnum.JSCRIPT, ScriptsEnum.CSSTYLEMBASIC),
                injections(main, "https://mbasic.facebook.com/"));
    }

    // The assets that onPageFinished injects into the page at url, in order.
    private static List<ScriptsEnum> injections(MainActivity main, String url) throws Exception {
        // onPageFinished sends its injections through the static MainActivity.mWebView. Swapping
        // in a view whose loadUrl only records the URL captures them without loading anything.
        final List<String> loaded = new ArrayList<>();
        CustomWebView page = MainActivity.mWebView;
        MainActivity.mWebView = new CustomWebView(main, null) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        };
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // The real view is put back before matching, so later calls in the test use it again.
        MainActivity.mWebView = page;
        List<ScriptsEnum> scripts = new ArrayList<>();
        // Each recorded URL, passed through injected(), is compared with the full text of the
        // asset file that each ScriptsEnum constant names. The list therefore keeps the load
        // order, and an asset loaded twice appears twice.
        for (String script : loaded) {
            for (ScriptsEnum asset : ScriptsEnum.values()) {
                try (InputStream in = main.getAssets().open(asset.toString())) {
                    if (injected(script).equals(new String(in.readAllBytes()))) {
                        scripts.add(asset);
                    }
                }
            }
        }
        return scripts;
    }

    @Test
    public void pageErrorsShowASnackbarWithReloadWhileConnected() {
        MainActivity main = start();
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        // Errors on a subresource rather than the main frame, whether an HTTP 404 or a failed host
        // lookup, show no snackbar.
        client().onReceivedHttpError(MainActivity.mWebView, request(false), notFound);
        client().onReceivedError(MainActivity.mWebView, request(false), new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        idle();
        assertEquals(null, main.findViewById(android.support.design.R.id.snackbar_text));

        // A 404 on the page itself shows the error text with the reason phrase, and the snackbar
        // action reloads the page through a JavaScript URL.
        client().onReceivedHttpError(MainActivity.mWebView, request(true), notFound);
        idle();
        TextView text = main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(main.getString(R.string.app_main_error) + " : Not Found", text.getText().toString());
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals("javascript:window.location.reload( true )", lastUrl());
    }

    // A request for the page itself, or for one of its images, scripts or icons.
    private static WebResourceRequest request(boolean mainFrame) {
        // Answers isForMainFrame with the given flag and null to everything else, so a call to any
        // other method that returns a primitive would fail on unboxing.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    @Test
    public void progressBarShowsWhileLoading() {
        start();
        // Progress 30 shows the bar and 100 hides it.
        chrome().onProgressChanged(MainActivity.mWebView, 30);
        assertEquals(View.VISIBLE, MainActivity.progressBar.getVisibility());
        chrome().onProgressChanged(MainActivity.mWebView, 100);
        assertEquals(View.GONE, MainActivity.progressBar.getVisibility());

        chrome().onProgressChanged(MainActivity.mWebView, 50);
        client().onPageStarted(MainActivity.mWebView, "https://m.facebook.com/", null);
        // If loading stalls at 50 after a new page starts, 40 seconds of main-looper time are
        // enough for the bar to be hidden anyway.
        ShadowLooper.idleMainLooper(40, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, MainActivity.progressBar.getVisibility());
    }

    @Test
    public void pagesGetLocationOnlyWhenPermitted() {
        MainActivity main = start();
        final List<Boolean> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.add(allow);
            }
        };
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // The prompt asks for fine location. The result for request code 1 reaches the page's
        // callback as false after a denial, which also shows a toast, and as true after a grant.
        chrome().onGeolocationPermissionsShowPrompt("https://m.facebook.com", callback);
        assertArrayEquals(location, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        main.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.app_gps_grant_permission), toast());
        main.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(false, true), answers);

        final List<String[]> granted = new ArrayList<>();
        chrome().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://web.skype.com"); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { granted.add(resources); }
            public void deny() { }
        });
        // A camera request from the page uses request code 2, and granting the camera gives the
        // page the video-capture resource it asked for.
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, granted.get(0));
    }

    @Test
    public void fullScreenVideoTakesTheContainerUntilHidden() {
        MainActivity main = start();
        final boolean[] hidden = {false};
        View video = new View(main);
        chrome().onShowCustomView(video, new android.webkit.WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        FrameLayout container = main.findViewById(R.id.customViewContainer);
        // The full-screen view replaces the WebView until it is hidden. Hiding empties the
        // container, shows the WebView again and tells the page through its callback.
        assertSame(video, container.getChildAt(0));
        assertEquals(View.GONE, MainActivity.mWebView.getVisibility());
        chrome().onHideCustomView();
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, MainActivity.mWebView.getVisibility());
        assertTrue(hidden[0]);
    }

    @Test
    public void chosenFileIsHandedToThePage() {
        MainActivity main = start();
        final List<Uri[]> chosen = new ArrayList<>();
        chrome().onShowFileChooser(MainActivity.mWebView, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                chosen.add(value);
            }
        }, null);
        // The page's file request opens a chooser, and the URI from an OK result goes back to the
        // page as a one-element array.
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen.get(0));
    }

    @Test
    public void downloadsAskForStorageThenGoToTheDownloadManager() throws Exception {
        MainActivity main = start();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(MainActivity.mWebView).getDownloadListener().onDownloadStart("https://example.com/f", "UA", "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        // Without storage permission, the download only asks for it under request code 4 and
        // queues nothing.
        assertEquals(4, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(MainActivity.mWebView).getDownloadListener().onDownloadStart("https://example.com/f", "UA", "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        // Once permission is granted, the file name in the Content-Disposition argument becomes
        // the download's title.
        assertEquals("report.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getTitle().toString());

        // Port 0 lets the system pick a free port. The handler replies 200 with only a
        // Content-Disposition header, because a length of -1 sends no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/get", exchange -> {
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"photo.jpg\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // With no disposition or type given, the title photo.jpg can only come from the
            // server's header, so the name is read from the URL's response. The server is stopped
            // even if the call throws.
            shadowOf(MainActivity.mWebView).getDownloadListener().onDownloadStart("http://127.0.0.1:" + server.getAddress().getPort() + "/get", "UA", null, null, 0);
        } finally {
            server.stop(0);
        }
        assertEquals("photo.jpg", shadowOf(shadowOf(downloads).getRequest(1)).getTitle().toString());

        assertFalse(MainActivity.mWebView.getSettings().getAllowFileAccess());
        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(MainActivity.mWebView).getJavascriptInterface("Android");
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs makes sure the folder exists, since File.listFiles returns null for a missing
        // directory.
        folder.mkdirs();
        // Data that arrives over the bridge before any blob download has started writes no file.
        bridge.getBase64FromBlobData("data:text/plain;base64,aGVsbG8=");
        assertEquals(0, folder.listFiles().length);
        shadowOf(MainActivity.mWebView).getDownloadListener().onDownloadStart("blob:https://m.facebook.com/1", "UA", null, null, 0);
        // A blob download makes the page fetch the blob with XMLHttpRequest through a javascript:
        // URL. The data it then posts back over the bridge is saved as the decoded text.
        assertTrue(lastUrl().startsWith("javascript:") && lastUrl().contains("xhr.open('GET', 'blob:https://m.facebook.com/1'"));
        bridge.getBase64FromBlobData("data:text/plain;base64,aGVsbG8=");
        File[] saved = folder.listFiles();
        assertEquals("hello", new String(Files.readAllBytes(saved[0].toPath())));
    }
}
