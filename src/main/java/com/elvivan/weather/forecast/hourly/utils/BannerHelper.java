/*
 * Creates banner views with the Google Mobile Ads library and places them in layout containers.
 * createBannerAd only builds a view and starts it loading, and addBannerToContainer places it
 * afterwards. The two loadBanner methods do both in one step and hide the container when no ad is
 * there. addNativeAd and setVisible handle native ads and showing or hiding a slot.
 */
package com.elvivan.weather.forecast.hourly.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Banner slots. The ad stand-in never loads, so the slots end up hidden.
 */
public class BannerHelper {

    public static AdView createBannerAd(Context context, AdListener listener) {
        AdView adView = new AdView(context);
        // The unit id comes from WeatherConstants, whereas loadBanner takes it as an argument.
        adView.setAdUnitId(WeatherConstants.bannerAdId);
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public static void addBannerToContainer(LinearLayout container, AdView adView) {
        if (container != null && adView != null) {
            container.addView(adView);
        }
    }

    /**
     * The view is added before loading starts, and the container is hidden only on failure, so it
     * stays visible while the ad loads.
     */
    public static void loadBanner(final LinearLayout container, String adUnitId) {
        AdView adView = new AdView(container.getContext());
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Hides the whole container, so any other views inside it disappear too.
                container.setVisibility(View.GONE);
            }
        });
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void loadBanner(LinearLayout container, View bannerView) {
        // A null view means there is no banner, so the empty slot is hidden and takes no space.
        if (bannerView == null) {
            container.setVisibility(View.GONE);
        } else {
            container.addView(bannerView);
        }
    }

    public static void addNativeAd(ViewGroup container, NativeExpressAdView ad) {
        if (container != null && ad != null) {
            container.addView(ad);
        }
    }

    public static void setVisible(LinearLayout layout, boolean visible) {
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
