// Stand-in for Google Mobile Ads (not served from Maven Central, and an ad service): only the
// members this app calls. No ad is ever served: every load reports failure.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** There is nothing to set up, so initialization completes at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The library reports completion later, not inside initialize as here.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
