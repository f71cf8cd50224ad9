// Stands in for the Mobile Ads RewardedVideoAd, under both the short names and the readable ones
// the code calls. No real ad: a load reports "loaded", and showing a loaded ad reports opened,
// started, rewarded and closed, all on the main looper. The game's points do not come from the
// reward here; the game draws them itself. A test may change the next outcome (nextLoadTakes,
// nextAdClosedEarly); each setting is used once.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

public final class RewardedVideoAd {
    private volatile c listener;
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

    /** setRewardedVideoAdListener; the ad holds one listener, the last one set. */
    public void a(c listener) {
        this.listener = listener;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** isLoaded() */
    public boolean a() {
        return loaded;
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
            c l = listener;
            if (l != null) l.a();
        }, delay);
    }

    /** Shows a loaded ad, which is then used up; does nothing when none is loaded. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        boolean closedEarly = nextClosedEarly;
        nextClosedEarly = false;
        post(() -> {
            c l = listener;
            if (l == null) return;
            l.b();
            l.c();
            if (!closedEarly) l.a((a) null);
            l.d();
        }, 0);
    }

    private static void post(Runnable callback, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(callback, delay);
    }
}
