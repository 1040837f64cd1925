// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad network, so no ad
// ever fills. Only the members that the app calls. See README.md.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
