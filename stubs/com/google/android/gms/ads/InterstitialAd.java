/*
 * Stand-in for Google Mobile Ads, which no registry reached here serves; an ad service is not
 * rebuilt. There is no ad network here: an ad never loads, and a rewarded video's listener hears
 * that it failed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
