// Stand-in for Google Mobile Ads (not served from Maven Central, and an ad service): only the
// members this app calls. No ad is ever served: every load reports failure.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Failure is reported before load returns; the library loads in the background and reports
        // later, possibly through onAdLoaded.
        callback.onAdFailedToLoad(new LoadAdError("No ad: this build has the ads stand-in."));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
