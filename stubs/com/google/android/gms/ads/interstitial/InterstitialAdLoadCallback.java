// Stand-in for Google Mobile Ads (not served from Maven Central, and an ad service): only the
// members this app calls. No ad is ever served: every load reports failure.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
