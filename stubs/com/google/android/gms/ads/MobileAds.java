/*
 * Stand-in for Google Mobile Ads, which no registry reached here serves; an ad service is not
 * rebuilt. There is no ad network here: an ad never loads, and a rewarded video's listener hears
 * that it failed.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
