// Stands in for the Mobile Ads RewardedVideoAd. No real ad: a load reports "loaded", and showing
// a loaded ad reports opened, started, rewarded and closed, all on the main looper. The game's points do not come from the
// reward here; the game draws them itself. A test may change the next outcome (nextLoadTakes,
// nextAdClosedEarly); each setting is used once.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

public final class RewardedVideoAd {
    private volatile RewardedVideoAdListener listener;
    private volatile boolean loaded;
    private static volatile long nextLoadMillis;
    private static volatile boolean nextClosedEarly;

    /** For a test: the next load reports "loaded" only after this many ms. */
    public static void nextLoadTakes(long millis) {
        nextLoadMillis = millis;
    }

    /** For a test: the next ad shown is closed before its reward. */
    public static void nextAdClosedEarly() {
        nextClosedEarly = true;
    }

    /** The ad holds one listener, the last one set. */
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Starts a load; it reports "loaded" on the main looper. */
    public void loadAd(String adUnitId) {
        long delay = nextLoadMillis;
        nextLoadMillis = 0;
        post(() -> {
            loaded = true;
            RewardedVideoAdListener l = listener;
            if (l != null) l.onRewardedVideoAdLoaded();
        }, delay);
    }

    /** Shows a loaded ad, which is then used up; does nothing when none is loaded. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        boolean closedEarly = nextClosedEarly;
        nextClosedEarly = false;
        post(() -> {
            RewardedVideoAdListener l = listener;
            if (l == null) return;
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoStarted();
            // The reward item is null here. The real SDK passes one with a type and an amount.
            if (!closedEarly) l.onRewarded(null);
            l.onRewardedVideoAdClosed();
        }, 0);
    }

    private static void post(Runnable callback, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(callback, delay);
    }
}
