// Stands in for MobileAds: initialize(context, appId) sets up the ads, which the stand-in ad does
// not need, and getRewardedVideoAdInstance(context) hands out the process-wide rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private static final RewardedVideoAd AD = new RewardedVideoAd();

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return AD;
    }
}
