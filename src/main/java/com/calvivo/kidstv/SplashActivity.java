/*
 * Shows an interstitial ad at launch, then moves on to MainActivity. onCreate first empties the
 * app's cache directory and then requests the ad. The ad listener shows the ad as soon as it loads
 * and moves on to the main screen when the ad is closed or fails to load. goToMain finishes this
 * activity, so pressing back on the main screen does not return here.
 */
package com.calvivo.kidstv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    private InterstitialAd interstitialAd;

    /**
     * Any exception during deletion is swallowed, so a failed cleanup never stops startup.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteRecursive(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first: children before their parent and the directory itself last, so the
     * cache directory is removed as well. It stops and returns false at the first child that can't
     * be deleted. For example, for cache/a/b.txt it deletes b.txt, then a, then cache.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // For a plain file this is the only step; a directory is deleted here only after all its
        // children are gone.
        return dir.delete();
    }

    private void loadAd() {

        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("91CDBB326ED8CE8A46079D29BEB600BF");
        testDeviceIds.add("61E1E255C7244CD16F7651AD834A1879");
        testDeviceIds.add("E3FD701BB2EDF9DC5DB8214641490001");
        testDeviceIds.add("2C2CD58578BF4ACBF3C63D91C37BE117");
        testDeviceIds.add("E5BD62787954820641866A48A7DC0139");
        testDeviceIds.add("5046077C33884D61EAEFB7EC269F9D45");

        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        builder.setMaxAdContentRating("G");
        builder.setTestDeviceIds(testDeviceIds);
        MobileAds.setRequestConfiguration(builder.build());

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstitial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                goToMain();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                goToMain();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shows the ad as soon as it loads; closing it then triggers goToMain.
                interstitialAd.show();
            }
        });
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearCache(this);
        loadAd();
    }
}
