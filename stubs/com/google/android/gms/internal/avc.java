// Stands in for the Mobile Ads singleton (called avc by the code) whose a(context) hands out the
// process-wide rewarded video ad, as MobileAds.getRewardedVideoAdInstance(context) does.
package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class avc {
    private static final avc INSTANCE = new avc();

    private final RewardedVideoAd ad = new RewardedVideoAd();

    public static avc a() {
        return INSTANCE;
    }

    public RewardedVideoAd a(Context context) {
        return ad;
    }
}
