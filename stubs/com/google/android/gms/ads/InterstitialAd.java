// Stand-in for the ads SDK's InterstitialAd: only the type that the app declares.
package com.google.android.gms.ads;

public class InterstitialAd {
}
