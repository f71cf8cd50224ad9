// Stands in for MobileAds (called i by the code): i.a(context, appId) initializes the ads; the
// stand-in ad needs no set-up.
package com.google.android.gms.ads;

import android.content.Context;

public final class i {
    private i() {
    }

    public static void a(Context context, String appId) {
    }
}
