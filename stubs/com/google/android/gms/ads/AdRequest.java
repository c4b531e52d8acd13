/*
 * Stand-in for Google Mobile Ads, which no registry reached here serves; an ad service is not
 * rebuilt. There is no ad network here: an ad never loads, and a rewarded video's listener hears
 * that it failed.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
