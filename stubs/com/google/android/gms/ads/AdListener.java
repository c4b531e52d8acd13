/*
 * Stand-in for Google Mobile Ads, which no registry reached here serves; an ad service is not
 * rebuilt. There is no ad network here: an ad never loads, and a rewarded video's listener hears
 * that it failed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
