// Stand-in for Play services ads' AdView: an empty banner whose ad never loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    // Error code 3: no ad to show.
    private static final int ERROR_NO_FILL = 3;

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        // No ad is ever requested, so the unit id is not needed.
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    // Reports the failure later on the main thread, as a real load would.
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_NO_FILL);
                }
            }
        });
    }
}
