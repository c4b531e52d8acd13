/*
 * Reads MainActivity's static activity, views and progress bar through static imports, so
 * MainActivity must have set them before the WebView calls back. Requests that need the user's
 * answer are parked in the public fields, with request code 1 for location and 2 for camera and
 * microphone, for MainActivity to answer. Full-screen video swaps the WebView for the container
 * and back, and MainActivity.mCustomView marks whether such a view is showing.
 */
package com.quabedor.socialmediahub;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import static com.quabedor.socialmediahub.MainActivity.activity;
import static com.quabedor.socialmediahub.MainActivity.customViewContainer;
import static com.quabedor.socialmediahub.MainActivity.mWebView;
import static com.quabedor.socialmediahub.MainActivity.progressBar;

/**
 * Asks for the permissions pages request (answered in MainActivity.onRequestPermissionsResult),
 * shows full-screen video in the custom view container and the loading progress.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {

    public GeolocationPermissions.Callback mGeolocationCallback;
    public String mGeoLocationRequestOrigin;
    public PermissionRequest mPermissionRequest;

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Already granted: allow the origin and let the WebView retain the decision.
            callback.invoke(origin, true, true);
        } else {
            mGeoLocationRequestOrigin = origin;
            // Only the latest pending prompt is kept; a second prompt that arrives before the
            // answer replaces it.
            mGeolocationCallback = callback;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        mPermissionRequest = request;
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 2);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (MainActivity.mCustomView != null) {
            // A second full-screen view that arrives while one is shown is dismissed at once.
            callback.onCustomViewHidden();
            return;
        }
        MainActivity.mCustomView = view;
        MainActivity.customViewCallback = callback;
        mWebView.setVisibility(View.GONE);
        customViewContainer.setVisibility(View.VISIBLE);
        customViewContainer.addView(view);
    }

    @Override
    public void onHideCustomView() {
        if (MainActivity.mCustomView == null) {
            return;
        }
        customViewContainer.removeView(MainActivity.mCustomView);
        customViewContainer.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        // The callback is told after the views are restored; then the marker is cleared, so the
        // next full-screen view is accepted.
        MainActivity.customViewCallback.onCustomViewHidden();
        MainActivity.mCustomView = null;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        // Shown below 100 and hidden at 100: a value of 45 keeps the bar visible.
        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }
}
