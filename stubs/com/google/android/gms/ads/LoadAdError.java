// Stand-in for Google Mobile Ads (not served from Maven Central, and an ad service): only the
// members this app calls. No ad is ever served: every load reports failure.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
