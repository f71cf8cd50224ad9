// Stands in for the Mobile Ads RewardItem, which the code only receives.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
