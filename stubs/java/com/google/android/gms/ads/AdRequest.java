// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad network, so no ad
// ever fills. Only the members that the app calls. See README.md.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Ends a load the way a load with no fill ends: on the main thread, after loadAd returns. */
    static void failLater(Runnable noFill) {
        new Handler(Looper.getMainLooper()).post(noFill);
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
