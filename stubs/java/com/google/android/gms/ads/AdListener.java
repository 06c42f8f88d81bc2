// Stand-in for Play services ads' AdListener: callbacks of an ad load, empty by default.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
