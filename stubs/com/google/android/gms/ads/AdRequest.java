// Stand-in for the ads SDK's AdRequest: a plain request that carries nothing. The ads SDK is not
// served here in a version that has both InterstitialAd and app-open ads, and no ad is fetched.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
