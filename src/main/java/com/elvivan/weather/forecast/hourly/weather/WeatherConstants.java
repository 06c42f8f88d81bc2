/*
 * Holds app-wide static state and constants: ad views and flags, contact and store search strings,
 * display mode names, and the shared listener registries. Each of the three SettingEvent fields
 * ties a setting key to a registry. Temperature and time format both use touchEvents, so a
 * listener added there can hear both changes.
 */
package com.elvivan.weather.forecast.hourly.weather;

import android.view.View;

import com.google.android.gms.ads.AdView;

public class WeatherConstants {

    public static View adContainer;
    public static View bannerView;
    public static AdView mAdView;

    // Ad unit ids (the ad stand-in never loads them)
    public static final String EDIT_LOCATION_BANNER_ID = "banner-edit-location";
    public static final String bannerAdId = "banner-list";

    public static final String SUPPORT_MAIL = "support@example.com";
    // Publisher name searched by "more apps"
    public static final String PUBLISHER = "Weather Forecast Apps";

    public static final String MODE_DAILY = "MODE_DAILY";
    public static final String MODE_HOURLY = "MODE_HOURLY";

    public static int dayListCounter;
    public static boolean showBanner = true;
    public static boolean showNativeBanner = true;

    /**
     * The registries are created once per process and shared by every user of these fields.
     */
    public static final ListenerRegistry touchEvents = new ListenerRegistry();
    public static final ListenerRegistry locationEvents = new ListenerRegistry();
    public static final ListenerRegistry dismissEvents = new ListenerRegistry();

    public static final SettingEvent temperatureUnitListener = new SettingEvent(touchEvents, "KEY_FAHRENHEIT_TEMPERATURE");
    public static final SettingEvent distanceUnitListener = new SettingEvent(locationEvents, "KEY_KM_DISTANCE");
    public static final SettingEvent timeFormatListener = new SettingEvent(touchEvents, "KEY_FORMAT_TIME_12H");
}
