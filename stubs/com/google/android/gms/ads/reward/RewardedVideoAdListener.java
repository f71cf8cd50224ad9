// Stands in for the Mobile Ads RewardedVideoAdListener: the listener c, with readable names for
// the two calls that carry a value; the short names pass on to them.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener extends c {
    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewarded(RewardItem reward);

    @Override
    default void a(int errorCode) {
        onRewardedVideoAdFailedToLoad(errorCode);
    }

    @Override
    default void a(a reward) {
        onRewarded((RewardItem) reward);
    }
}
