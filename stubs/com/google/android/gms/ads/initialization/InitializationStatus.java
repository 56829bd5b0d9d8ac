// Stand-in for the ads SDK's InitializationStatus: a plain status with nothing in it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
