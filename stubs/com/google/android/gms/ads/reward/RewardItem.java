// Stands in for the Mobile Ads RewardItem, the readable name of the reward item a.
package com.google.android.gms.ads.reward;

public interface RewardItem extends a {
}
