/*
 * Builds the two pages of a lock screen shown from a Service: page 0 holds a live clock, unlock
 * bar, current conditions and an hourly strip, and page 1 holds detailed conditions, hourly and
 * daily lists and ad containers. The constructor registers the adapter with three shared event
 * sources in WeatherConstants and with a minute-tick receiver that calls refreshTime, which
 * redraws the clock views captured when page 0 is bound. The settings button opens a cached dialog
 * whose toggles start or stop ServiceLockScreen and schedule or cancel three daily AlarmService
 * alarms, saving each choice to preferences. destroyItem drops the event listeners, while the
 * owner must call unregisterTimeTick to drop the receiver.
 */
package com.elvivan.weather.forecast.hourly.adapter;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.utils.BannerHelper;
import com.elvivan.weather.forecast.hourly.utils.ImageCache;
import com.elvivan.weather.forecast.hourly.utils.TimeFormatter;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.weather.Currently;
import com.elvivan.weather.forecast.hourly.models.weather.DataDay;
import com.elvivan.weather.forecast.hourly.models.weather.DataHour;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.elvivan.weather.forecast.hourly.service.AlarmService;
import com.elvivan.weather.forecast.hourly.service.ServiceLockScreen;
import com.elvivan.weather.forecast.hourly.weather.ClickHandler;
import com.elvivan.weather.forecast.hourly.weather.DayClickListener;
import com.elvivan.weather.forecast.hourly.weather.CardTouchListener;
import com.elvivan.weather.forecast.hourly.weather.UnlockBar;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;
import com.elvivan.weather.forecast.hourly.weather.listener.touch.TouchListener;
import com.elvivan.weather.forecast.hourly.weather.listener.location.LocationChangeListener;
import com.elvivan.weather.forecast.hourly.weather.listener.dismiss.DismissListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class LockScreenPagerAdapter extends PagerAdapter implements TouchListener, LocationChangeListener, DismissListener, CardTouchListener {

    /**
     * Declares no methods; the adapter only stores the instance passed to the constructor.
     */
    public interface LockScreenCallback {

    }


    /**
     * Receives every share, rate, camera, settings and banner click with the flag true, and the
     * dialog's Done click with false.
     */
    private DayClickListener clickHandler;
    private LockScreenCallback callback;
    private Context context;
    private ViewPager pager;
    private WeatherEntity weather;
    /**
     * Only its areNotificationsEnabled result is used, to gate the daily notification toggle in
     * the settings dialog.
     */
    private ImageCache notificationChecker;
    private String cityName;
    /**
     * Offset in milliseconds handed to HourlyAdapter and to TimeFormatter for sunrise and sunset;
     * fixed once in the constructor.
     */
    private int timeOffset = 0;
    private ClickHandler unlockListener;
    /**
     * Set only by bindBannerViews, together with ampmText, so both stay null until page 0 is bound
     * and refreshTime returns early before then.
     */
    private TextView hourText;
    private TextView ampmText;
    /**
     * ACTION_TIME_TICK is sent once per minute, so the banner clock redraws on each minute change
     * while the receiver stays registered.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTime();
        }
    };

    public LockScreenPagerAdapter(Service service, WeatherEntity weather, String cityName, DayClickListener clickHandler,
                                  LockScreenCallback callback, ClickHandler unlockListener, ImageCache notificationChecker, ViewPager pager) {
        this.context = service;
        this.weather = weather;
        this.clickHandler = clickHandler;
        this.callback = callback;
        this.unlockListener = unlockListener;
        this.cityName = cityName;
        WeatherConstants.touchEvents.addListener(this);
        WeatherConstants.locationEvents.addListener(this);
        WeatherConstants.dismissEvents.addListener(this);
        this.notificationChecker = notificationChecker;
        this.pager = pager;

        // Registered against the Service context here and removed only by unregisterTimeTick, so
        // the owner must call that method before the service goes away.
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        if (weather != null) {
            // The offset string is in hours, so "-5.5" becomes -5.5 * 3,600,000 = -19,800,000 ms;
            // an unparsable string leaves timeOffset at 0.
            try {
                // get offset from weather item, convert from hours to ms
                timeOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {
            }
        }

        // Device offset for this moment: for a zone one hour ahead of UTC with one hour of DST in
        // summer this gives 3,600,000 + 3,600,000 = 7,200,000 ms.
        int rawOffset = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            rawOffset += TimeZone.getDefault().getDSTSavings();
        }
        // After this check timeOffset always equals the device zone's current offset, whatever the
        // weather offset parsed to.
        if (timeOffset != rawOffset) {
            timeOffset = rawOffset;
        }

    }

    /**
     * A second call, or a call after a failed registration, makes unregisterReceiver throw; the
     * exception is logged and swallowed.
     */
    public void unregisterTimeTick() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public int getCount() {
        // Fixed pages: position 0 is the banner and position 1 is the detail page; instantiateItem
        // handles no other position.
        return 2;
    }

    /**
     * onShow, onHide and onDismiss do nothing; among the listener overrides, only onCardTouch and
     * refreshTime act.
     */
    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onCardTouch(View v, int type) {
        // Asks the pager and its parents not to intercept the current gesture, so a drag inside
        // the touched card isn't taken as a page swipe; the request lasts until that gesture ends.
        pager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Placeholder returned for any position other than 0 or 1; it is never added to the
        // container.
        View view = new View(context);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LockScreenViews views = new LockScreenViews();
        switch (position) {
            case 0: {
                // Inflated with no parent and then added at the index matching its position, so
                // isViewFromObject can match it back to this returned view.
                view = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert view != null;
                container.addView(view, 0);
                bindBannerViews(view, views);
            }
            break;
            case 1: {
                view = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert view != null;
                container.addView(view, 1);
                bindDetailViews(view, views);
            }
            break;
            default:
                break;
        }
        return view;
    }

    //--------------------------------------------------------------------------------
    // Lock Screen Details
    private void bindDetailViews(View layout, LockScreenViews views) {
        // Preferences are stored as strings and Boolean.parseBoolean is true only for "true" (any
        // case), so a missing or null value means Celsius, miles and the 24-hour format.
        String temperatureUnit, distanceUnit, timeMode;
        // With no weather the detail page keeps its inflated layout and no views, listeners or ads
        // are bound.
        if (weather != null) {
            temperatureUnit = PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context);
            distanceUnit = PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context);
            timeMode = PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context);

            boolean fahrenheit = Boolean.parseBoolean(temperatureUnit);
            boolean kmDistance = Boolean.parseBoolean(distanceUnit);
            boolean use12Hour = Boolean.parseBoolean(timeMode);

            views.adBannerLayout = (LinearLayout) layout.findViewById(R.id.ll_ads_banner_lock_screen);
            views.nativeAdTopLayout = (LinearLayout) layout.findViewById(R.id.ll_native_adview_lock_top);
            views.nativeAdBottomLayout = (LinearLayout) layout.findViewById(R.id.ll_native_adview_lock_botton);


            // The banner view is shared through WeatherConstants; its click is forwarded only if
            // it exists after loadBanner runs.
            BannerHelper.loadBanner(views.adBannerLayout, WeatherConstants.bannerView);
            if (WeatherConstants.bannerView != null) {
                WeatherConstants.bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHandler.onDayClick(v, true);
                    }
                });
            }

            // TextView
            views.detailTemperatureText = (TextView) layout.findViewById(R.id.tv_temperature_lock_details);
            views.detailTemperatureUnitText = (TextView) layout.findViewById(R.id.tv_type_temperature_details);
            views.detailMaxTempText = (TextView) layout.findViewById(R.id.tv_temperature_max_lock_details);
            views.detailMinTempText = (TextView) layout.findViewById(R.id.tv_temperature_min_lock_details);
            views.detailWindText = (TextView) layout.findViewById(R.id.tv_wind_details);
            views.detailWindSpeedText = (TextView) layout.findViewById(R.id.tv_wind_speed_details);
            views.detailSummaryText = (TextView) layout.findViewById(R.id.tv_summary_details);

            // imageview
            views.detailPrecipIcon = (ImageView) layout.findViewById(R.id.iv_precip_type_lock_details);

            // RecyclerView
            views.dailyList = (RecyclerView) layout.findViewById(R.id.rv_day_lock_details);
            views.hourlyList = (RecyclerView) layout.findViewById(R.id.rv_hour_lock_details);

            // TextView
            views.nameText = (TextView) layout.findViewById(R.id.tv_name_lock);
            views.humidityText = (TextView) layout.findViewById(R.id.tvHumidityLock);
            views.precipitationText = (TextView) layout.findViewById(R.id.tvPrecipitationLock);
            views.windChillText = (TextView) layout.findViewById(R.id.tvWindChillLock);
            views.sunriseText = (TextView) layout.findViewById(R.id.tvSunriseLock);
            views.dewPointText = (TextView) layout.findViewById(R.id.tvDewPointLock);
            views.cloudCoverText = (TextView) layout.findViewById(R.id.tvCloudCoverLock);
            views.pressureText = (TextView) layout.findViewById(R.id.tvPressureLock);
            views.sunsetText = (TextView) layout.findViewById(R.id.tvSunsetLock);

            // ImageView
            views.weatherIcon = (ImageView) layout.findViewById(R.id.iv_weather_details_lock);
            views.shareButton = (ImageView) layout.findViewById(R.id.iv_share_details_lock);
            views.rateButton = (ImageView) layout.findViewById(R.id.iv_rate_details_lock);

            // An empty daily list makes get(0) throw IndexOutOfBoundsException, and nothing in
            // this method catches it.
            Currently currently = weather.getCurrently();
            ArrayList<DataDay> daily = weather.getDaily().getData();
            ArrayList<DataHour> hourly = weather.getHourly().getData();
            DataDay today = weather.getDaily().getData().get(0);
            String timezone = weather.getTimezone();

            views.nameText.setText(cityName);
            views.nameText.setSelected(true);
            views.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHandler.onDayClick(v, true);
                }
            });
            views.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHandler.onDayClick(v, true);
                }
            });

            // CloudCover
            views.cloudCoverText.setText((Math.round(currently.getCloudCover() * 100)) + " %");

            // Icon CurrentCondition
            views.detailPrecipIcon.setImageResource(WeatherUtils.getIconResource(currently.getIcon()));
            views.weatherIcon.setImageResource(WeatherUtils.getIconResource(currently.getIcon()));

            // Humidity
            views.humidityText.setText((Math.round(currently.getHumidity() * 100)) + " %");

            // Pressure
            if (WeatherUtils.isPressureInMmHg(context)) {
                views.pressureText.setText(WeatherUtils.hpaToMmHg(currently
                        .getPressure())
                        + " "
                        + context.getString(R.string.mmhg_str));
            } else {
                views.pressureText.setText(Math.round(currently.getPressure())
                        + " " + context.getString(R.string.hpa_str));
            }

            // Dewpoint
            views.dewPointText.setText("" + Math.round(fahrenheit ? currently.getDewPoint() : WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())));

            // Summary
            views.detailSummaryText.setText(WeatherUtils.translateSummary(
                    currently.getSummary(), context));
            // Wind bearing
            views.detailWindText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context));

            // Sunrise & sunset
            if (!use12Hour) {
                views.sunriseText.setText(TimeFormatter.formatTime(weather.getDaily()
                        .getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                views.sunsetText.setText(TimeFormatter.formatTime(weather
                        .getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                views.sunriseText.setText(TimeFormatter.formatTime(weather.getDaily()
                        .getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                views.sunsetText.setText(TimeFormatter.formatTime(weather
                        .getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
            }


            // K or Mile
            if (kmDistance) {
                // Prints up to six fraction digits and drops trailing zeros, so 2.0 becomes "2"
                // and 1.27 stays "1.27".
                DecimalFormat df = new DecimalFormat("#.######");
                views.precipitationText.setText(df.format(WeatherUtils
                        .inchesToMillimeters(currently
                                .getPrecipIntensity()))
                        + " "
                        + context.getString(R.string.mm_str));

                if (WeatherUtils.isWindSpeedInMps(context)) {
                    views.detailWindSpeedText.setText(Math.round(WeatherUtils
                            .mphToMps(currently.getWindSpeed()))
                            + " "
                            + context.getString(R.string.distance_mpers));
                } else {
                    views.detailWindSpeedText.setText(Math.round(WeatherUtils
                            .mphToKmh(currently.getWindSpeed()))
                            + " "
                            + context.getString(R.string.distance_km));
                }
            } else {
                views.precipitationText.setText(currently.getPrecipIntensity() + " in");
                views.detailWindSpeedText.setText(Math.round(currently.getWindSpeed())
                        + " mi/h");
            }

            // F or C
            if (fahrenheit) {
                views.windChillText.setText("" + Math.round(currently
                        .getApparentTemperature()));
                views.detailTemperatureUnitText.setText("f");
                views.detailTemperatureText.setText("" + Math.round(currently
                        .getTemperature()));
                views.detailMinTempText.setText("" + Math.round(today
                        .getTemperatureMin()));
                views.detailMaxTempText.setText("" + Math.round(today
                        .getTemperatureMax()));
            } else {
                views.windChillText.setText("" + Math.round((WeatherUtils.fahrenheitToCelsius(currently
                        .getApparentTemperature()))));
                views.detailTemperatureUnitText.setText("c");
                // Pads rounded Celsius values from 1 to 9 with a leading zero, so 5 shows as "05";
                // 0, negative values and values of 10 or more print as they are, e.g. -3 as "-3".
                if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                    views.detailTemperatureText.setText("0" + Math
                            .round(WeatherUtils.fahrenheitToCelsius(currently
                                    .getTemperature())));
                } else {
                    views.detailTemperatureText.setText("" + Math
                            .round(WeatherUtils.fahrenheitToCelsius(currently
                                    .getTemperature())));
                }

                views.detailMinTempText.setText(""
                        + Math.round((WeatherUtils.fahrenheitToCelsius(today
                        .getTemperatureMin()))));
                views.detailMaxTempText.setText(""
                        + Math.round((WeatherUtils.fahrenheitToCelsius(today
                        .getTemperatureMax()))));
            }

            // Horizontal hourly strip; this adapter is passed as the final argument so the rows
            // can reach its listener methods.
            HourlyAdapter hourlyAdapter = new HourlyAdapter(context, hourly,
                    timeOffset, fahrenheit, use12Hour, null, this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
                    context, LinearLayoutManager.HORIZONTAL, false);
            views.hourlyList.setLayoutManager(mLayoutManager);
            views.hourlyList.setItemAnimator(new DefaultItemAnimator());
            views.hourlyList.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();

            // Vertical daily list with nested scrolling off, so it moves with the enclosing scroll
            // container instead of scrolling on its own.
            DayAdapter dayAdapter = new DayAdapter(context, daily, timezone,
                    fahrenheit, null, null);
            RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(
                    context, LinearLayoutManager.VERTICAL, false);
            views.dailyList.setLayoutManager(mLayoutManager1);
            views.dailyList.setItemAnimator(new DefaultItemAnimator());
            views.dailyList.setNestedScrollingEnabled(false);
            // On API 23 and above the daily list is given a minimum height of 600 pixels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                views.dailyList.setMinimumHeight(600);
            }
            views.dailyList.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();
        }
    }

    //--------------------------------------------------------------------------------
    // Lock Screen Banner
    private void bindBannerViews(View layout, LockScreenViews views) {
        // The whole banner binding sits in a try that ignores any Exception, so a failure stops
        // binding at that step with no log and leaves later views unset.
        String temperatureUnit, distanceUnit, timeMode;
        try {
            temperatureUnit = PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context);
            distanceUnit = PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context);
            timeMode = PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context);

            boolean fahrenheit = Boolean.parseBoolean(temperatureUnit);
            boolean kmDistance = Boolean.parseBoolean(distanceUnit);
            boolean use12Hour = Boolean.parseBoolean(timeMode);
            // Native
            views.homeNativeLayout = (LinearLayout) layout.findViewById(R.id.ll_native_lock_left);

            // TextView
            views.homeSummaryText = (TextView) layout.findViewById(R.id.tv_summary_lock);
            views.homeTempUnitText = (TextView) layout.findViewById(R.id.tv_type_temperate_lock);
            views.homeHourText = (TextView) layout.findViewById(R.id.tv_time_hour_lock);
            views.homeAmPmText = (TextView) layout.findViewById(R.id.tv_type_time_lock_home);
            views.homeDayText = (TextView) layout.findViewById(R.id.tv_time_day_lock);
            views.homeTempText = (TextView) layout.findViewById(R.id.tv_temperature_lock);
            views.homeMaxTempText = (TextView) layout.findViewById(R.id.tv_temperature_max_lock);
            views.homeMinTempText = (TextView) layout.findViewById(R.id.tv_temperature_min_lock);
            views.homeWindSpeedText = (TextView) layout.findViewById(R.id.tv_wind_speed);

            //ImageView
            views.homeIcon = (ImageView) layout.findViewById(R.id.iv_thumbnail_weather);
            // RecyclerView
            views.homeHourlyList = (RecyclerView) layout.findViewById(R.id.rv_hour_weather);
            // Button
            views.settingsButton = (ImageView) layout.findViewById(R.id.iv_setting_lock);
            views.cameraButton = (ImageView) layout.findViewById(R.id.iv_camera_lock);
            // Address
            views.homeAddressText = (TextView) layout.findViewById(R.id.tv_address_lock);
            // Unlock
            views.unlockBar = (UnlockBar) layout.findViewById(R.id.iv_unlock);
            //date_time
            hourText = views.homeHourText;
            ampmText = views.homeAmPmText;
            // Returns the unlock bar to its start state each time the page is bound.
            views.unlockBar.reset();
            // Listener
            views.unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    // The null check lets the adapter be built with no unlock handler, in which
                    // case a completed unlock does nothing.
                    if (unlockListener != null) {
                        unlockListener.dismissLockScreen();
                    }
                }
            });
            // Returning false leaves the event to the UnlockBar itself, so the slide still works
            // after the pager is told not to intercept.
            views.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    unlockListener.requestDisallowIntercept();
                    return false;
                }
            });
            // The click is forwarded first, then the settings dialog is shown for this page's view
            // holder.
            views.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHandler.onDayClick(v, true);
                    showSettingsDialog(views, v);
                }
            });
            views.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHandler.onDayClick(v, true);
                }
            });
            if (weather != null) {
                Currently currently = weather.getCurrently();
                DataDay today = weather.getDaily().getData().get(0);

                views.unlockBar.setContentDescription("Gif");
                // Content panel data binding
                views.homeAddressText.setText(cityName);
                // Day text is the short weekday name, a space, then the date text, e.g. "Mon "
                // followed by the date.
                views.homeDayText.setText(TimeFormatter.formatToday(context, "EEE") + " " + TimeFormatter.getDateText(context));
                views.homeSummaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
                views.homeIcon.setImageResource(WeatherUtils.getIconResource(currently.getIcon()));
                // Called here so the clock is filled at once instead of waiting up to a minute for
                // the first tick.
                refreshTime();

                if (kmDistance) {
                    if (WeatherUtils.isWindSpeedInMps(context)) {
                        views.homeWindSpeedText.setText(Math.round(WeatherUtils.mphToMps(currently.getWindSpeed()))
                                + " " + context.getString(R.string.distance_mpers));
                    } else {
                        views.homeWindSpeedText.setText(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed()))
                                + " " + context.getString(R.string.distance_km));
                    }
                } else {
                    views.homeWindSpeedText.setText(Math.round(currently.getWindSpeed()) + " mi/h");
                }

                // Each min or max label is a string resource prefix followed by the rounded value;
                // Celsius mode converts the Fahrenheit source and pads 1 to 9 as on the detail
                // page.
                if (fahrenheit) {
                    views.homeTempText.setText("" + Math.round(currently.getTemperature()));
                    views.homeMinTempText.setText(context.getString(R.string.max_temperature) + Math.round(today.getTemperatureMax()));
                    views.homeMaxTempText.setText(context.getString(R.string.min_temperature) + Math.round(today.getTemperatureMin()));
                    views.homeTempUnitText.setText("f");
                } else {
                    views.homeTempUnitText.setText("c");
                    if (Math.round((WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))) < 10 & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                        views.homeTempText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                    } else {
                        views.homeTempText.setText("" + Math.round((WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
                    }
                    views.homeMinTempText.setText(context.getString(R.string.max_temperature) + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())));
                    views.homeMaxTempText.setText(context.getString(R.string.min_temperature) + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())));
                }

                // Hourly data binding
                ArrayList<DataHour> hourly = weather.getHourly().getData();

                // Same hourly strip set-up as the detail page, bound to this page's own
                // RecyclerView.
                HourlyAdapter hourlyAdapter = new HourlyAdapter(context, hourly, timeOffset, fahrenheit, use12Hour, null, this);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context,
                        LinearLayoutManager.HORIZONTAL, false);

                views.homeHourlyList.setLayoutManager(mLayoutManager);
                views.homeHourlyList.setItemAnimator(new DefaultItemAnimator());
                views.homeHourlyList.setAdapter(hourlyAdapter);
                hourlyAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignore) {
        }


    }

    /**
     * The dialog is built once per view holder and cached; every later call reuses it and re-reads
     * the preferences and reattaches the toggle listeners before showing it.
     */
    private void showSettingsDialog(final LockScreenViews views, final View v) {
        if (views.settingsDialog == null) {
            views.settingsDialog = new Dialog(context);
            views.settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.dialog_rename, null);
            // requestFeature must run before setContentView, because Android refuses window
            // features once content has been added.
            views.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // TYPE_SYSTEM_ALERT lets a dialog owned by a Service context appear over other
            // windows; it needs the system alert window permission.
            views.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            views.settingsDialog.setContentView(dialogView);
            views.settingsDialog.setCancelable(true);
            WeatherUtils.sizeDialogView(context, dialogView, 90, WindowManager.LayoutParams.MATCH_PARENT);
        }

        ToggleButton tg_lock = (ToggleButton) views.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton tg_notifi = (ToggleButton) views.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView tvDone = (TextView) views.settingsDialog.findViewById(R.id.tvDoneLock);

        // On the first show no listeners are attached yet, so these setChecked calls don't trigger
        // the handlers set below.
        tg_notifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        tg_lock.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));

        // With notifications disabled the toggle shows its saved state but can't be clicked.
        if (notificationChecker.areNotificationsEnabled()) {
            tg_notifi.setClickable(true);
        } else {
            tg_notifi.setClickable(false);
        }
        // Turning lock on starts ServiceLockScreen and saves true; turning it off stops the
        // service and saves false.
        tg_lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startLockService();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    stopLockService();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }
            }
        });
        tg_notifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Notification permission is checked again at change time; when it is off, only a
                // toast is shown and no alarm or preference changes.
                if (notificationChecker.areNotificationsEnabled()) {
                    if (isChecked) {
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);

                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);

                    }
                } else
                    Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });
        // Done forwards the click with false, closes the dialog and then sends the unlock
        // broadcast.
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHandler.onDayClick(v, false);
                views.settingsDialog.dismiss();
                sendUnlockBroadcast();
            }
        });
        views.settingsDialog.show();
    }

    private void startLockService() {
        context.startService(new Intent(context, ServiceLockScreen.class));
    }

    private void stopLockService() {

        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    private void sendUnlockBroadcast() {
        // Sends a broadcast with an app-specific action string and no extras; any handling happens
        // in the receivers registered for that action.
        context.sendBroadcast(new Intent("com.elvivan.weather.forecast.hourly.unlock"));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        WeatherConstants.touchEvents.removeListener(this);
        WeatherConstants.locationEvents.removeListener(this);
        WeatherConstants.dismissEvents.removeListener(this);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is identified by the view returned from instantiateItem, so plain reference
        // equality is enough.
        return view == (View) object;
    }

    /**
     * Three daily slots at 6:00, 12:00 and 18:00 with request codes 111, 112 and 113;
     * cancelDailyAlarms relies on the same codes.
     */
    private void scheduleDailyAlarms() {
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12, 0, 0);
        scheduleAlarm(113, 18, 0, 0);
    }

    /**
     * The HOUR_OF_DAY extra tells AlarmService which slot fired; FLAG_CANCEL_CURRENT replaces any
     * PendingIntent already held for this request code.
     */
    private void scheduleAlarm(int alarmCode, int hour, int minute, int second) {
        // Construct an intent that will execute the AlarmService
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        // Create a PendingIntent to be triggered when the alarm goes off
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pIntent = PendingIntent.getService(context, alarmCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar updateTime = Calendar.getInstance();
        updateTime.set(Calendar.HOUR_OF_DAY, hour);
        updateTime.set(Calendar.MINUTE, minute);
        updateTime.set(Calendar.SECOND, second);
        // A slot already past today moves to tomorrow: at 14:30 the 12:00 slot is set for tomorrow
        // at 12:00, while the 18:00 slot stays today.
        if (updateTime.before(Calendar.getInstance())) {
            updateTime.add(Calendar.DAY_OF_MONTH, 1);
        }
        // RTC_WAKEUP fires on wall-clock time and wakes the device, repeating every INTERVAL_DAY
        // after the first trigger.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pIntent);
    }

    private void cancelDailyAlarms() {
        // Builds the same AlarmService intent without the extra, using the three request codes
        // from scheduleDailyAlarms.
        Intent intent = new Intent(context, AlarmService.class);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }


    @Override
    public void refreshTime() {
        // Nothing to draw until bindBannerViews has captured the clock views; ticks arriving
        // earlier are ignored.
        if (hourText == null || ampmText == null) {
            return;
        }
        try {
            // The 12-hour preference is read on every tick, so a changed setting shows at the next
            // minute; 24-hour mode clears the AM/PM view.
            if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
                hourText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                ampmText.setText("");
            } else {

                // 12-hour mode splits the time across two views, e.g. "06:05" and "PM", both taken
                // from the current system time rather than timeOffset.
                String time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                String daytime = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                hourText.setText(time);
                ampmText.setText(daytime);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * One holder is created per instantiateItem call and fills only the fields of the page being
     * bound, so the other page's fields stay null.
     */
    private class LockScreenViews {
        TextView windChillText;
        TextView sunriseText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView pressureText;
        TextView sunsetText;
        ImageView detailPrecipIcon;
        ImageView weatherIcon;
        ImageView shareButton;
        ImageView rateButton;
        RecyclerView hourlyList;
        RecyclerView dailyList;
        LinearLayout nativeAdTopLayout;
        LinearLayout nativeAdBottomLayout;
        LinearLayout adBannerLayout;
        /**
         * Created lazily by showSettingsDialog and kept for reuse on later settings clicks from
         * the same page.
         */
        private Dialog settingsDialog;
        TextView nameText;
        TextView homeHourText;
        TextView homeAmPmText;
        TextView homeDayText;
        TextView homeTempUnitText;
        TextView homeTempText;
        TextView homeMaxTempText;
        TextView homeMinTempText;
        TextView homeWindSpeedText;
        TextView homeAddressText;
        TextView homeSummaryText;
        ImageView homeIcon;
        UnlockBar unlockBar;
        ImageView settingsButton;
        ImageView cameraButton;
        RecyclerView homeHourlyList;
        LinearLayout homeNativeLayout;
        TextView detailTemperatureText;
        TextView detailTemperatureUnitText;
        TextView detailMaxTempText;
        TextView detailMinTempText;
        TextView detailWindSpeedText;
        TextView detailWindText;
        TextView detailSummaryText;
        TextView humidityText;
        TextView precipitationText;
    }
}
