package com.belbetix.plantilla;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads an app-open ad when created and shows it over the activity once it has loaded.
 */
public class AppOpenManager {
    // The ads SDK's published test unit for app-open ads.
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/3419835294";

    public AppOpenManager(final Activity activity) {
        AppOpenAd.load(activity, AD_UNIT_ID, new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        ad.show(activity);
                    }
                });
    }
}
