// Stands in for the Mobile Ads reward item under its short name (called a by the code).
package com.google.android.gms.ads.reward;

public interface a {
    String getType();

    int getAmount();
}
