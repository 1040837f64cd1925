// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad network, so no ad
// ever fills. Only the members that the app calls. See README.md.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    /** Full width; 32, 50 or 90 dp high on screens up to 400 dp, up to 720 dp, or taller. */
    public static final AdSize SMART_BANNER = new AdSize();

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenDp = (int) (metrics.heightPixels / metrics.density);
        int heightDp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        return Math.round(heightDp * metrics.density);
    }
}
