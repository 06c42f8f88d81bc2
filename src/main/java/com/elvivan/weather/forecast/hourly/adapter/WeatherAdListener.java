/*
 * Shows or hides the shared WeatherConstants.adContainer depending on whether an ad loads or
 * fails, after letting AdListener run its own handling first.
 */
package com.elvivan.weather.forecast.hourly.adapter;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;

class WeatherAdListener extends AdListener {
    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        WeatherConstants.adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        WeatherConstants.adContainer.setVisibility(View.VISIBLE);
    }
}
