// Stands in for the Mobile Ads reward item under its short name (called a by the code), which
// the code only receives.
package com.google.android.gms.ads.reward;

public interface a {
}
