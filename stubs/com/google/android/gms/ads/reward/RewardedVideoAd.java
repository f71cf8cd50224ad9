// Stands in for the Mobile Ads RewardedVideoAd, under both the short names and the readable ones
// the code calls. No real ad: a load reports "loaded", and showing a loaded ad reports opened,
// started, rewarded and closed, all on the main looper. The game's points do not come from the
// reward here; the game draws them itself.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

public final class RewardedVideoAd {
    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public String getType() {
            return "reward";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    };

    private volatile c listener;
    private volatile boolean loaded;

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
        post(() -> {
            loaded = true;
            c l = listener;
            if (l != null) l.a();
        });
    }

    /** Shows a loaded ad, which is then used up; does nothing when none is loaded. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        post(() -> {
            c l = listener;
            if (l == null) return;
            l.b();
            l.c();
            l.a(REWARD);
            l.d();
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
