// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad network, so no ad
// ever fills. Only the members that the app calls. See README.md.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Ends a load the way a load with no fill ends: on the main thread after loadAd returns, told
     * to the listener set by then.
     */
    static void failLater(Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener current = listener.get();
            if (current != null) {
                current.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
