/*
 * Shows the weather for one saved address on the home page: current conditions, an hourly list
 * with a temperature line chart, and a daily list with range bars, or an ad page when the address
 * is marked as an ad view. newInstance puts the address in the arguments, onCreateView inflates
 * and binds the views, and the host then calls updateAddress, which shows a cached WeatherEntity
 * and reloads it when it is old. loadWeatherData serves the cache when it is under 15 minutes old;
 * otherwise WeatherRequester fetches new data and calls back into onSuccess or onError. updateUI
 * is the single renderer: it stores the entity, offset and lists in fields, and the unit, distance
 * and time-format callbacks later redraw from those fields. Those callbacks do nothing until
 * updateUI has set weatherEntity.
 */
package com.elvivan.weather.forecast.hourly.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.elvivan.weather.forecast.hourly.MainActivity;
import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.adapter.BarChartAdapter;
import com.elvivan.weather.forecast.hourly.adapter.DailyAdapter;
import com.elvivan.weather.forecast.hourly.adapter.HourlyAdapter2;
import com.elvivan.weather.forecast.hourly.utils.AppActions;
import com.elvivan.weather.forecast.hourly.utils.BannerHelper;
import com.elvivan.weather.forecast.hourly.utils.TimeFormatter;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.custom.ChartValueFormatter;
import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.BarChartItem;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.models.weather.Currently;
import com.elvivan.weather.forecast.hourly.models.weather.DataDay;
import com.elvivan.weather.forecast.hourly.models.weather.DataHour;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.elvivan.weather.forecast.hourly.network.RequestType;
import com.elvivan.weather.forecast.hourly.network.WeatherRequester;
import com.elvivan.weather.forecast.hourly.weather.CardTouchListener;
import com.elvivan.weather.forecast.hourly.weather.DayClickListener;
import com.elvivan.weather.forecast.hourly.weather.LocationListener2;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

/**
 * Acts as the callback target for its WeatherRequester (onSuccess, onError, onErrorResponse) and
 * for the list adapters (day clicks, item clicks, card touches). It also receives the unit,
 * distance and time-format change hooks from BaseWeatherFragment, and pull-to-refresh from the
 * SwipeRefreshLayout.
 */
public class HomeFragment extends BaseWeatherFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, LocationListener2, DayClickListener, CardTouchListener {

    /**
     * These are static, so every HomeFragment shares them. Each onCreateView overwrites them with
     * the localized resource text minus its placeholder token, and updateUI uses them as the label
     * of the precipitation-probability row.
     */
    public static String rainChanceText = "Chance of Rain";
    public static String snowChanceText = "Chance of Snow";

    private View rootView;
    private TextView dateText;
    private TextView hourText;
    private TextView timeTypeText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView maxTempText;
    private TextView minTempText;
    private TextView windSpeedText;
    private TextView windSpeedUnitText;
    private TextView windText;
    private TextView summaryText;
    private TextView humidityText;
    private TextView precipitationText;
    private TextView uvIndexText;
    private TextView precipProbabilityText;
    private TextView apparentTempText;
    private TextView sunriseText;
    private TextView tvDewPoint;
    private TextView tvCloudCover;
    private TextView tvPressure;
    private TextView tvSunset;
    private ImageView weatherIcon;
    private ImageView precipTypeIcon;
    private ImageView shareButton;
    private ImageView rateButton;
    private RecyclerView hourlyRecycler;
    private RecyclerView dailyRecycler;
    private RecyclerView chartRecycler;
    private RelativeLayout adsLayout;
    /**
     * This field is looked up again by id on every updateUI pass rather than in bindViews, so it
     * stays null until the first render.
     */
    TextView precipLabel;

    private LinearLayout weatherLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar radarProgress;
    private WebView radarWebView;
    private ImageView fakeRadarImage;
    private TextView radarOverlay;
    private ImageView radarButton;
    private LineChart hourlyChart;

    private HourlyAdapter2 hourlyAdapter;
    private DailyAdapter dailyAdapter;

    /**
     * Placeholder objects. onCreateView replaces address from the arguments, and updateUI replaces
     * currently and today. The change hooks read currently and today only after checking that
     * weatherEntity is set.
     */
    private Address address = new Address();
    private Currently currently = new Currently();
    private DataDay today = new DataDay();

    private String timezoneId;
    /**
     * Both lists start empty so that the size check in onClick is valid before any data arrives.
     * updateUI swaps in the entity's own lists, which are then passed to the adapters and the
     * detail fragments.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();

    private WeatherRequester weatherRequest;
    /**
     * This is the entity that was last rendered. It stays null until the first updateUI. While it
     * is null, loadWeatherData will draw fresh cached data, and the unit and distance hooks return
     * early.
     */
    private WeatherEntity weatherEntity;

    private boolean stopped = false;
    /**
     * Set by updateAddress. When true, updateUI also stores the entity in preferences and replaces
     * the location's offset with the device's own zone offset.
     */
    private boolean saveToDatabase;
    /**
     * radarLoading guards the WebView teardown in onStop and in radarTimeoutTask. Both places
     * clear it once the view has been stopped.
     */
    private boolean radarLoaded;
    private boolean radarLoading = false;

    /**
     * This is the location's offset from UTC in milliseconds, used with every TimeFormatter call.
     * updateUI derives it from the entity's hour offset; for example, "5.5" becomes 5.5 ×
     * 3,600,000 = 19,800,000.
     */
    private int utcOffsetMillis = 0;
    private LinearLayout nativeAdView;
    private LinearLayout adViewBottom;
    private LinearLayout nativeHomePage;
    private LinearLayout adsTwo;

    private LinearLayout clickLocation;
    private LinearLayout nativeAdViewBottom;
    private ScrollView weatherScroll;
    private ScrollView adsScroll;
    /**
     * Stores the address under "Address" and the flag under "Load". The fragment must be created
     * here, because onCreateView reads the address back from getArguments() without a null check.
     */
    public static HomeFragment newInstance(Address address, boolean isAddressDefault) {
        HomeFragment f = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Load", isAddressDefault);
        bundle.putSerializable("Address", address);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // This must run before anything else touches the view fields, since every field is filled
        // from rootView here.
        bindViews();

        // The activity's ad view is hidden once more than three addresses are saved. With four
        // saved it is GONE; with a null list or three or fewer it is VISIBLE. The list is read
        // twice, once for the null check and once for the size.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getAdView().setVisibility(View.GONE);
        } else {
            mainActivity.getAdView().setVisibility(View.VISIBLE);
        }

        // The address is taken from the arguments bundle written by newInstance. updateAddress can
        // replace it later.
        address = (Address) getArguments().getSerializable("Address");
        // The requester reports back to this fragment, so responses land in onSuccess and onError
        // below.
        weatherRequest = new WeatherRequester(this);

        TextView tvRainChanceExplain = (TextView) rootView.findViewById(R.id.tvRainChanceExplain);
        TextView tvSnowChanceExplain = (TextView) rootView.findViewById(R.id.tvSnowChanceExplain);

        // The strings are reloaded on each view creation so they follow the current locale. The
        // literal "{rain}" or "{snow}" token is stripped, and the remaining text is used both for
        // the explanation views and for the label that updateUI sets.
        rainChanceText = getString(R.string.ChanceRain);
        snowChanceText = getString(R.string.ChanceSnow);

        if (rainChanceText != null & tvRainChanceExplain != null) {
            rainChanceText = rainChanceText.replace("{rain}", "");
            tvRainChanceExplain.setText(rainChanceText);
        }

        if (snowChanceText != null & tvSnowChanceExplain != null) {
            snowChanceText = snowChanceText.replace("{snow}", "");
            tvSnowChanceExplain.setText(snowChanceText);
        }

        return rootView;
    }

    /**
     * Main entry when the shown address changes. Ad-view addresses switch to the ad layout and
     * load nothing. Other addresses show their cached entity at once. A reload is requested first
     * when the cache is more than 1,800,000 ms (30 minutes) old; for example, data saved 40
     * minutes ago is drawn immediately while a network request runs.
     */
    public void updateAddress(Address address, boolean saveToDB) {
        this.address = address;
        this.saveToDatabase = saveToDB;
        // The ad flag is read before the name fix-up below, and it decides which of the two
        // layouts is visible.
        boolean isAdView = this.address.isAdView();
        assert (mainActivity != null);

        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getAdView().setVisibility(View.GONE);
        } else {
            mainActivity.getAdView().setVisibility(View.VISIBLE);
        }

        // A current-location address with an empty or null name gets the localized "current
        // location" label before it becomes the toolbar title.
        if ((this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty())
                && this.address.isCurrentAddress) {
            this.address.setFormatted_address(getString(R.string.txt_current_location));
        }

        mainActivity.setToolbarTitle(this.address.getFormatted_address());

        if (isAdView) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            // The two ad slots are shown or hidden by the global WeatherConstants flags, and the
            // ad page is scrolled back to the top.
            setLayoutVisible(adsTwo, WeatherConstants.showBanner);
            setLayoutVisible(nativeHomePage, WeatherConstants.showNativeBanner);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            weatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            weatherScroll.fullScroll(ScrollView.FOCUS_UP);
            // Addresses without geometry are shown with an empty weather layout and trigger no
            // request.
            if (this.address != null && this.address.getGeometry() != null) {
                String lat = String.valueOf(this.address.getGeometry().getLocation().getLat());
                String lng = String.valueOf(this.address.getGeometry().getLocation().getLng());
                // The cache is keyed here by the String.valueOf form of the coordinates. onSuccess
                // saves under the same string keys, and loadWeatherData passes the doubles to the
                // other getWeatherData overload.
                WeatherEntity entity = ApplicationModules.getInstants().getWeatherData(getContext(), lat, lng);
                if (entity != null) {
                    // The background is set from the cached icon first, so the page is themed even
                    // while a reload runs.
                    mainActivity.setBackgroundRes(WeatherUtils.getBackgroundResource(entity.getCurrently().getIcon()));
                    long currentTime = System.currentTimeMillis();
                    long updateTime = entity.getUpdatedTime();
                    if ((currentTime - updateTime) > 1800000) {
                        loadWeatherData();
                    }
                    updateUI(entity);
                } else {
                    loadWeatherData();
                }
            }
        }
    }

    /**
     * Re-applies the ad flags without reloading anything. Ad pages get their two slots set again
     * and are scrolled up; weather pages only toggle the bottom banner.
     */
    public void updateAdLayout() {
        if (address.isAdView()) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);

            BannerHelper.setVisible(nativeHomePage, WeatherConstants.showNativeBanner);
            BannerHelper.setVisible(adsTwo, WeatherConstants.showBanner);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            BannerHelper.setVisible(adViewBottom, WeatherConstants.showBanner);
        }
    }

    private void setLayoutVisible(LinearLayout linearLayout, boolean visible) {
        if (visible) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Load weather data from the local cache or from the server
     **/
    private void loadWeatherData() {
        // Does nothing when the address, its geometry or its location is missing. Cached data
        // younger than 15 × 60 × 1000 = 900,000 ms is used without a request; for example, data 10
        // minutes old is drawn only if nothing has been drawn yet, and just stops the spinner
        // otherwise. Older data leads to a network request if a connection exists. With no
        // connection the default background and a toast are shown instead. Any exception in this
        // path is swallowed.
        if (address != null) {
            if (address.getGeometry() == null) {
                return;
            }
            if (address.getGeometry().getLocation() == null) {
                return;
            }
            double longitude = address.getGeometry().getLocation().getLng();
            double latitude = address.getGeometry().getLocation().getLat();
            DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);
            try {
                WeatherEntity requestEntity = ApplicationModules.getInstants().getWeatherData(
                        getContext(), latitude, longitude);
                long currentTime = System.currentTimeMillis();
                if (requestEntity != null && (currentTime - requestEntity.getUpdatedTime()) < 15 * 60 * 1000) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(requestEntity.getUpdatedTime(),
                            "dd-MM-yyyy HH:mm:ss"));
                    // An already-rendered entity is not redrawn from the cache, so a refresh
                    // within the 15 minutes leaves the screen as it is.
                    if (weatherEntity == null) {
                        updateUI(requestEntity);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    mainActivity.setLoading(true);
                } else {
                    if (WeatherUtils.isNetworkAvailable(getContext())) {
                        // The loading dialog opened here is closed by WeatherUtils.hideLoading in
                        // onSuccess or onError when the asynchronous answer arrives.
                        WeatherUtils.showLoading(getContext(), getContext().getString(R.string.alert_loading_data));
                        // The result is delivered later through onSuccess or onError, not returned
                        // from this call.
                        weatherRequest.getWeatherData(latitude, longitude, 0);
                    } else {
                        mainActivity.setBackgroundRes(R.drawable.bg1);
                        swipeRefreshLayout.setRefreshing(false);
                        UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is shown before loading. Because loadWeatherData prefers a cache under 15
        // minutes old, a pull soon after the last update ends without any network request.
        swipeRefreshLayout.setRefreshing(true);
        loadWeatherData();
        mainActivity.setLoading(true);
    }

    public void bindViews() {
        clickLocation = (LinearLayout) rootView.findViewById(R.id.ll_click_location);
        // Tapping the location row hands control to the activity's location list.
        clickLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openLocations();
            }
        });

        nativeHomePage = (LinearLayout) rootView.findViewById(R.id.ll_native_home_page);
        adsTwo = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);
        nativeAdView = (LinearLayout) rootView.findViewById(R.id.ll_native_adview);
        adViewBottom = (LinearLayout) rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdViewBottom = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_bottom);
        weatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);
        adsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);
        // The weather layout starts visible. updateAddress and updateAdLayout switch between it
        // and the ad layout afterwards.
        weatherLayout.setVisibility(View.VISIBLE);


        radarWebView = (WebView) rootView.findViewById(R.id.web_radar_address);
        fakeRadarImage = (ImageView) rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgress = (ProgressBar) rootView.findViewById(R.id.progress_bar_radar);
        radarButton = (ImageView) rootView.findViewById(R.id.btn_radar_address);
        hourlyChart = (LineChart) rootView.findViewById(R.id.line_chart_hourly);
        chartRecycler = (RecyclerView) rootView.findViewById(R.id.rvChartDaily);
        radarOverlay = (TextView) rootView.findViewById(R.id.tv_overlay_web_radar);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is routed to onRefresh on this fragment.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.red_strip);

        weatherScroll = (ScrollView) rootView.findViewById(R.id.scrollWeather);
        adsScroll = (ScrollView) rootView.findViewById(R.id.scroll_page_ads);
        assert (mainActivity != null);
        timeTypeText = (TextView) rootView.findViewById(R.id.tv_type_time);
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        hourText = (TextView) rootView.findViewById(R.id.tvHour);
        temperatureText = (TextView) rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = (TextView) rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = (TextView) rootView.findViewById(R.id.tvMinTemperature);
        windSpeedText = (TextView) rootView.findViewById(R.id.tvWindSpeed);
        windText = (TextView) rootView.findViewById(R.id.tvWind);
        windSpeedUnitText = (TextView) rootView.findViewById(R.id.tvSpeed);
        summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = (ImageView) rootView.findViewById(R.id.ivPrecipType);
        rateButton = (ImageView) rootView.findViewById(R.id.iv_rate_home);
        shareButton = (ImageView) rootView.findViewById(R.id.iv_share_home);
        humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
        precipitationText = (TextView) rootView.findViewById(R.id.tvPrecipitation);
        uvIndexText = (TextView) rootView.findViewById(R.id.tvUvIndex);
        precipProbabilityText = (TextView) rootView.findViewById(R.id.tvPreciProbability);
        apparentTempText = (TextView) rootView.findViewById(R.id.tvWillHome);
        sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);
        tvDewPoint = (TextView) rootView.findViewById(R.id.tvDewPoint);
        TextView tvDewPointText = (TextView) rootView.findViewById(R.id.lbDewPoint);
        // The dew-point label is built in code from the resource string plus a colon.
        tvDewPointText.setText(getContext().getString(R.string.DewPoint) + ":");
        TextView tvPreProbabilityText = (TextView) rootView.findViewById(R.id.lbPreciProbability);
        tvCloudCover = (TextView) rootView.findViewById(R.id.tvCloudCover);
        tvPressure = (TextView) rootView.findViewById(R.id.tvPressure);

        tvSunset = (TextView) rootView.findViewById(R.id.tvSunset);
        weatherIcon = (ImageView) rootView.findViewById(R.id.ivWeatherHome);
        dailyRecycler = (RecyclerView) rootView.findViewById(R.id.rvDay);
        hourlyRecycler = (RecyclerView) rootView.findViewById(R.id.rvHour);
        TextView moreHour = (TextView) rootView.findViewById(R.id.llMoreHour);
        TextView moreDay = (TextView) rootView.findViewById(R.id.llMoreDay);

        // Every ad container starts hidden. updateAdLayout and updateAddress reveal them according
        // to the WeatherConstants flags.
        nativeAdView.setVisibility(View.GONE);
        nativeAdViewBottom.setVisibility(View.GONE);
        adViewBottom.setVisibility(View.GONE);
        radarProgress.setVisibility(View.GONE);

        radarWebView.setBackgroundColor(Color.TRANSPARENT);

        // Both "more" links go through onClick, which opens the hourly or daily detail fragment.
        moreHour.setOnClickListener(this);
        moreDay.setOnClickListener(this);

        hourlyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);

        radarButton.setOnClickListener(this);
        radarOverlay.setOnClickListener(this);

        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);

        // Any touch on the scroll view lets the swipe layout intercept again. Returning false
        // leaves normal scrolling intact.
        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Pull-to-refresh is allowed only while the weather scroll is at the very top. At scrollY
        // 0 it is enabled; at 120 px it is disabled, so a downward drag scrolls the content
        // instead of starting a refresh.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        // Share and rate buttons delegate straight to AppActions with this fragment's activity or
        // context.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppActions.shareApp(getActivity());
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppActions.rateApp(getContext());
            }
        });
    }

    /**
     * The line chart's side margins follow the time format: 16 dp in 12-hour mode and 7 dp in
     * 24-hour mode. These go with the 70 dp and 50 dp hourly cell widths set in setupHourlyList.
     */
    public void updateChartMargins() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
        if (isTimeFormat12h()) {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }
        hourlyChart.setLayoutParams(params);
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.hideLoading();
        swipeRefreshLayout.setRefreshing(false);

        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            // The requester's busy flag is cleared before any parsing, so a failed parse does not
            // block the next request.
            weatherRequest.setRequesting(false);
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(response);
            if (weatherEntity != null) {
                weatherEntity.setAddressFormatted(address.getFormatted_address());
                long updateTime = System.currentTimeMillis();
                weatherEntity.setUpdatedTime(updateTime);
                updateUI(weatherEntity);
                if (address != null) {
                    String lat = String.valueOf(address.getGeometry().getLocation().getLat());
                    String lng = String.valueOf(address.getGeometry().getLocation().getLng());
                    ApplicationModules.getInstants().saveWeatherData(getContext(), lat, lng, weatherEntity);
                }
                WeatherUtils.notifyWeatherUpdated(getContext());
            }
            swipeRefreshLayout.setRefreshing(false);
            mainActivity.setLoading(true);

            if (!radarLoaded && !radarLoading) {
            }
        }
        super.onSuccess(requestType, response, extra);
    }

    /**
     * Scheduled work that gives up on a radar page still loading. It does nothing once the radar
     * has loaded, when no load is running, or when the WebView is gone. Otherwise it stops and
     * destroys the WebView, then shows the static radar image and hides the progress bar.
     */
    private Runnable radarTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (radarLoaded || !radarLoading || radarWebView == null) return;
            radarLoading = false;
            radarWebView.stopLoading();
            radarWebView.destroy();
            radarWebView.clearCache(true);
            fakeRadarImage.setVisibility(View.VISIBLE);
            radarProgress.setVisibility(View.GONE);
        }
    };

    /**
     * Central renderer that every data path uses, whether from the cache, the network or
     * preferences. It stores the entity, offset, timezone, current block and both lists in fields
     * for the change hooks. It then fills every text view, rebuilds the hourly and daily lists
     * (which also redraw both charts), and sets the icon and background.
     */
    private void updateUI(WeatherEntity weatherEntity) {
        // Saving happens before the null check, so a null entity is also passed to
        // PreferenceHelper when saveToDatabase is true.
        if (saveToDatabase) {
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        if (weatherEntity != null) {
            DebugLog.loge("updateUI");
            this.weatherEntity = weatherEntity;
            try {
                // The entity gives its offset in hours as text, which is turned into milliseconds.
                // For example, "-8" becomes -28,800,000 and "5.75" becomes 20,700,000. Text that
                // cannot be parsed keeps the previous value.
                utcOffsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
                // keeps the previous offset when it cannot be parsed
            }
            weatherScroll.fullScroll(ScrollView.FOCUS_UP);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);

            currently = weatherEntity.getCurrently();
            timezoneId = weatherEntity.getTimezone();

            if (saveToDatabase) {
                // For a saved-to-database address the device's own offset wins. This is the raw
                // zone offset plus DST savings when now is in daylight time; for example, a UTC+1
                // zone in summer with a 1 h saving gives 7,200,000. The result is stored under
                // KEY_HOME_ADDRESS_OFFSET.
                final int offset = TimeZone.getDefault().getRawOffset()
                        + (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()) ? TimeZone.getDefault().getDSTSavings() : 0);
                if (utcOffsetMillis != offset) {
                    utcOffsetMillis = offset;
                }
                PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", utcOffsetMillis, getContext());
            }

            // Forecast times are in seconds and are multiplied by 1000 to get milliseconds. The
            // date line is the weekday abbreviation followed by the context-dependent date format,
            // both shifted by utcOffsetMillis.
            dateText.setText(TimeFormatter.formatTime(currently.getTime() * 1000, utcOffsetMillis, "EEE") + " " +
                    TimeFormatter.formatTime(currently.getTime() * 1000, utcOffsetMillis, getContext()));
            hourText.setText(TimeFormatter.formatTime(currently.getTime() * 1000, utcOffsetMillis, "HH:mm"));
            summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), getContext()));
            hourlyData = weatherEntity.getHourly().getData();
            dailyData = weatherEntity.getDaily().getData();
            // The first daily entry is treated as today and supplies the min and max temperatures
            // and sunrise and sunset. An empty daily list makes this get(0) throw.
            today = dailyData.get(0);

            // In 12-hour mode dots are removed from the formatted time, so a marker written like
            // "p.m." is shown as "pm".
            if (!isTimeFormat12h()) {
                sunriseText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000, utcOffsetMillis, "HH:mm"));
                tvSunset.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000, utcOffsetMillis, "HH:mm"));
            } else {
                sunriseText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000,
                        utcOffsetMillis, "hh:mm a").replaceAll("\\.", ""));
                tvSunset.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000,
                        utcOffsetMillis, "hh:mm a").replaceAll("\\.", ""));
            }

            // This overwrites the hourText set above with the current clock time at the location,
            // and sets the AM/PM view.
            updateTimeText();

            // Raw temperatures are Fahrenheit, since the F branch shows them unconverted. In
            // Celsius, rounded values from 1 to 9 get a leading zero (7 becomes "07"), while 0,
            // negatives and two-digit values do not (-3 stays "-3", 12 stays "12").
            if (isFahrenheitTemperature()) {
                temperatureText.setText("" + Math.round(currently.getTemperature()));
                minTempText.setText("" + Math.round(today.getTemperatureMin()));
                maxTempText.setText("" + Math.round(today.getTemperatureMax()));
                temperatureUnitText.setText("F");
            } else {
                if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10
                        & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                    temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                }

                minTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())));
                maxTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())));
                temperatureUnitText.setText("C");
            }

            // Raw wind speed is in mph. The kilometre setting further chooses m/s or km/h from a
            // preference; otherwise the mph value is only rounded, so 7.6 becomes "8".
            if (isKmDistance()) {
                if (WeatherUtils.isWindSpeedInMps(getContext())) {
                    windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.mphToMps(currently.getWindSpeed()))));
                    windSpeedUnitText.setText(R.string.distance_mpers);
                } else {
                    windSpeedText.setText("" + Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed())));
                    windSpeedUnitText.setText(R.string.distance_km);
                }
            } else {
                windSpeedText.setText("" + Math.round(currently.getWindSpeed()));
                windSpeedUnitText.setText(R.string.MPH);
            }

            // Cloud cover and humidity arrive as fractions and are shown as rounded percentages;
            // for example, 0.734 becomes "73%".
            tvCloudCover.setText(Math.round(currently.getCloudCover() * 100) + "%");
            weatherIcon.setImageResource(WeatherUtils.getIconResource(currently.getIcon()));

            humidityText.setText(Math.round(currently.getHumidity() * 100) + "%");
            // The mmHg value is shown in whatever form WeatherUtils.hpaToMmHg returns, while hPa
            // is rounded to a whole number.
            if (WeatherUtils.isPressureInMmHg(getContext())) {
                tvPressure.setText(WeatherUtils.hpaToMmHg(currently.getPressure()) + " " + getContext().getString(R.string.mmhg_str));
            } else {
                tvPressure.setText(Math.round(currently.getPressure()) + " " + getContext().getString(R.string.hpa_str));
            }

            if (isFahrenheitTemperature()) {
                apparentTempText.setText("" + Math.round(currently.getApparentTemperature()));
                tvDewPoint.setText("" + Math.round(currently.getDewPoint()));
            } else {
                apparentTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())));
                tvDewPoint.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
            }
            if (isKmDistance()) {
                // Raw precipitation is in inches. The millimetre value keeps up to six decimals
                // and drops trailing zeros, so 0.5 mm shows as "0.5 mm" and 0 as "0 mm". Inches
                // are printed as the raw double, for example "0.02 in".
                DecimalFormat df = new DecimalFormat("#.######");
                precipitationText.setText(String.valueOf(df.format(WeatherUtils.inchesToMillimeters(currently.getPrecipIntensity())) + " "
                        + getContext().getString(R.string.mm_str)));
            } else {
                precipitationText.setText(currently.getPrecipIntensity() + " in");
            }

            precipProbabilityText.setText(Math.round(currently.getPrecipProbability() * 100) + "%");
            uvIndexText.setText("" + currently.getUvIndex());

            // The label shows the snow text only when the precipitation type equals "snow",
            // ignoring case. Null or any other type gets the rain text, and an exception falls
            // back to the generic probability string.
            precipLabel = (TextView) rootView.findViewById(R.id.lbPreciProbability);

            try {

                if (currently.getPrecipType() != null && currently.getPrecipType().toLowerCase().equals("snow")) {

                    precipLabel.setText(snowChanceText);

                } else {
                    precipLabel.setText(rainChanceText);
                }

            } catch (Exception ex) {
                if (precipLabel != null) {
                    precipLabel.setText(R.string.precip_probability_str);
                }

            }

            // Rebuilding the hourly list also starts the line-chart pipeline, and rebuilding the
            // daily list recomputes the range bars, so both charts follow each render.
            setupHourlyList();
            setupDailyList();

            windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));
            precipTypeIcon.setImageResource(WeatherUtils.getIconResource(currently.getIcon()));
            mainActivity.setBackgroundRes(WeatherUtils.getBackgroundResource(currently.getIcon()));
            // A view keeps only the last touch listener set, so after updateUI the scroll view
            // asks the swipe layout not to intercept touches. addOnScrollChangedListener adds to
            // the listener from bindViews rather than replacing it.
            weatherScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });

            weatherScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    swipeRefreshLayout.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            weatherScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (weatherScroll.getScrollY() == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            });

        }
    }

    /**
     * Builds one range bar per day in the displayed unit. Celsius values are truncated to ints
     * before the difference is taken; Fahrenheit keeps doubles and truncates the difference. For
     * example, 75.6 °F − 60.2 °F gives 15. Every bar then gets the widest range as progressMax, so
     * lengths are comparable; with ranges 11, 15 and 9, all three get progressMax 15. Missing or
     * empty daily data draws nothing.
     */
    public void updateDailyBars() {
        if (weatherEntity == null || weatherEntity.getDaily() == null ||
                weatherEntity.getDaily().getData().isEmpty()) return;

        ArrayList<BarChartItem> barChartItemArrayList = new ArrayList<>();
        int barMaxDegree = 0;
        for (DataDay day : weatherEntity.getDaily().getData()) {
            double maxTemperature = day.getTemperatureMax();
            double minTemperature = day.getTemperatureMin();
            if (!isFahrenheitTemperature()) {
                maxTemperature = (int) WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax());
                minTemperature = (int) WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin());
            }
            if ((int) Math.abs(maxTemperature - minTemperature) > barMaxDegree) {
                barMaxDegree = (int) Math.abs(maxTemperature - minTemperature);
            }
            BarChartItem item = new BarChartItem(((int) Math.abs(maxTemperature - minTemperature)),
                    (int) minTemperature, (int) maxTemperature);
            barChartItemArrayList.add(item);
        }

        for (int i = 0; i < barChartItemArrayList.size(); i++) {
            barChartItemArrayList.get(i).progressMax = barMaxDegree;
        }
        showBarChart(barChartItemArrayList);
    }


    /**
     * A new adapter replaces the previous one on each call. On API 24 and up the list is made at
     * least 56 dp wide per day; eight days give 448 dp.
     */
    public void showBarChart(ArrayList<BarChartItem> itemTemperatureList) {
        BarChartAdapter barChartAdapter = new BarChartAdapter(getContext(), itemTemperatureList);
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        chartRecycler.setLayoutManager(horizontalLayoutManagaer);
        chartRecycler.setItemAnimator(new DefaultItemAnimator());

        chartRecycler.setAdapter(barChartAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            chartRecycler.setMinimumWidth(dailyData.size() *
                    UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    /**
     * The temperature list is built on the IO scheduler and drawn on the main thread. The
     * subscription is not stored, so each call starts an independent pipeline.
     */
    public void subscribeChartData() {
        createTemperatureSource()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createChartObserver());
    }

    /**
     * Sorts a copy so the caller's hour order is untouched. The axis runs from the lowest value
     * minus 5 to the highest plus 2, so values from 12 to 21 give an axis from 7 to 23. An empty
     * list leaves the axis unchanged.
     */
    private void setAxisRange(ArrayList<Integer> dataValues, YAxis yAxis) {
        ArrayList<Integer> sortDataValues = new ArrayList<>(dataValues);
        Collections.sort(sortDataValues);
        if (!sortDataValues.isEmpty()) {
            yAxis.setAxisMaximum(sortDataValues.get(sortDataValues.size() - 1) + 2);
            yAxis.setAxisMinimum(sortDataValues.get(0) - 5);
        }
    }

    /**
     * Ignores a missing chart or an empty list, which is what the source emits when there is no
     * entity. All interaction is turned off because the chart only decorates the hourly list. In
     * right-to-left layouts the values are reversed, so [10, 12, 15] is plotted as [15, 12, 10].
     */
    public void drawChart(ArrayList<Integer> dataValues) {
        if (hourlyChart == null || dataValues.isEmpty()) return;
        updateChartMargins();
        hourlyChart.getDescription().setEnabled(false);

        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);

        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);

        if (isRtl()) {
            ArrayList<Integer> arrayListTemp = new ArrayList<>();
            for (int i = dataValues.size() - 1; i >= 0; i--) {
                arrayListTemp.add(dataValues.get(i));
            }
            setChartData(arrayListTemp);
        } else {
            setChartData(dataValues);
        }
        hourlyChart.getLegend().setEnabled(false);

        XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setLabelRotationAngle(0);
        hourlyChart.getXAxis().setEnabled(false);
    }

    /**
     * Entries use the list index as x. If the chart already has a dataset, only its values are
     * swapped and the chart is notified, which keeps the existing styling. Otherwise a styled
     * dataset is created once: no circles, filled area, white value labels through
     * ChartValueFormatter, and a gradient fill on API 18 and up or plain white below it.
     */
    public void setChartData(ArrayList<Integer> dataValue) {

        YAxis yAxis = hourlyChart.getAxisLeft();
        setAxisRange(dataValue, yAxis);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setEnabled(false);
        hourlyChart.getAxisRight().setEnabled(false);

        ArrayList<Entry> arrayList = new ArrayList<>();
        for (int i = 0; i < dataValue.size(); i++) {
            arrayList.add(new Entry(i, dataValue.get(i), null));
        }

        if (hourlyChart.getData() != null && hourlyChart.getData().getDataSetCount() > 0) {
            ((LineDataSet) hourlyChart.getData().getDataSetByIndex(0)).setValues(arrayList);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else {

            LineDataSet dataSet = new LineDataSet(arrayList, "");
            dataSet.setDrawCircles(false);
            dataSet.setDrawFilled(true);

            dataSet.setColor(Color.parseColor("#ead709"));
            dataSet.setLineWidth(2f);

            dataSet.setValueTextSize(14f);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(new ChartValueFormatter(getContext()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                dataSet.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fade_white));
            } else {
                dataSet.setFillColor(Color.WHITE);
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);
            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);

            hourlyChart.setData(data);
        }
        hourlyChart.invalidate();
    }

    /**
     * The hourly temperatures are read from weatherEntity when the subscription runs on the IO
     * thread, not when this method is called. The Celsius path rounds the converted value rather
     * than the rounded Fahrenheit value; for example, 71.6 °F gives 72 in F and a rounded 22 in C.
     * Without an entity an empty list is still emitted and completed, unless the subscriber has
     * already disposed.
     */
    public Observable<ArrayList<Integer>> createTemperatureSource() {
        return Observable.create(new ObservableOnSubscribe<ArrayList<Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<Integer>> emitter) {
                ArrayList<Integer> arrayList = new ArrayList<>();
                if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {
                    for (DataHour dataHour : weatherEntity.getHourly().getData()) {
                        int temperature = (int) Math.round(dataHour.getTemperature());
                        if (isFahrenheitTemperature()) {
                            arrayList.add(temperature);
                        } else {
                            arrayList.add((int) Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getTemperature())));
                        }
                    }
                }
                if (!emitter.isDisposed()) {
                    emitter.onNext(arrayList);
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Only onNext acts: it hands the list to drawChart. Errors and completion are ignored, so a
     * failure leaves the previous chart on screen.
     */
    public Observer<ArrayList<Integer>> createChartObserver() {
        return new Observer<ArrayList<Integer>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<Integer> value) {
                drawChart(value);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Recreates the hourly adapter with the current offset, unit and format flags, and passes this
     * fragment as both the day-click and card-touch listener. It then starts the chart pipeline.
     * On API 24 and up it sets a minimum width of 70 dp per hour in 12-hour mode and 50 dp
     * otherwise; 49 hours at 50 dp give 2450 dp. Setup errors are logged and do not stop the
     * scroll step below.
     */
    public void setupHourlyList() {
        try {
            hourlyAdapter = new HourlyAdapter2(getContext(), hourlyData, utcOffsetMillis,
                    isFahrenheitTemperature(), isTimeFormat12h(), this, this);
            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourlyRecycler.setLayoutManager(horizontalLayoutManagaer);
            hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
            hourlyRecycler.setAdapter(hourlyAdapter);

            subscribeChartData();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isTimeFormat12h()) {
                    hourlyRecycler.setMinimumWidth(hourlyData.size() *
                            UtilsLib.convertDPtoPixel(getContext(), 70));
                } else {
                    hourlyRecycler.setMinimumWidth(hourlyData.size() *
                            UtilsLib.convertDPtoPixel(getContext(), 50));
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        try {
            final HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view24_hour);
            // In right-to-left layouts the scroller is moved to its right end 100 ms later, after
            // layout has had a chance to run. Errors there are ignored.
            if (isRtl()) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        } catch (Exception e) {

                        }
                    }
                }, 100L);

            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the layout direction from the current configuration, which needs a non-null context,
     * so it is only valid while the fragment is attached.
     */
    public boolean isRtl() {
        return getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Recreates the daily adapter with the location's timezone id, then rebuilds the range bars
     * from weatherEntity. Each day reserves 56 dp of minimum width, the same as the bar chart, and
     * right-to-left layouts are scrolled to the right end the same way as the hourly list.
     */
    public void setupDailyList() {
        try {
            dailyAdapter = new DailyAdapter(getContext(), dailyData, timezoneId, this);
            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dailyRecycler.setLayoutManager(horizontalLayoutManagaer);
            dailyRecycler.setItemAnimator(new DefaultItemAnimator());
            dailyRecycler.setAdapter(dailyAdapter);
            updateDailyBars();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dailyRecycler.setMinimumWidth(dailyData.size() *
                        UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        try {
            final HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view7_day);
            if (isRtl()) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        } catch (Exception e) {

                        }
                    }
                }, 100L);

            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onUnitsChanged() {
        super.onUnitsChanged();
        if (weatherEntity == null) return;

        if (isFahrenheitTemperature()) {
            apparentTempText.setText("" + Math.round(currently.getApparentTemperature()));
            tvDewPoint.setText("" + Math.round(currently.getDewPoint()));
            temperatureText.setText("" + Math.round(currently.getTemperature()));
            minTempText.setText("" + Math.round(today.getTemperatureMin()));
            maxTempText.setText("" + Math.round(today.getTemperatureMax()));
            temperatureUnitText.setText("F");
        } else {
            apparentTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())));
            tvDewPoint.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())));
            minTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())));
            maxTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())));
            temperatureUnitText.setText("C");
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10
                    & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            } else {
                temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            }
        }

        setupHourlyList();
        setupDailyList();
    }

    @Override
    public void onLocationChanged() {
        super.onLocationChanged();
        if (weatherEntity == null) return;
        if (isKmDistance()) {
            DecimalFormat df = new DecimalFormat("#.######");
            precipitationText.setText(String.valueOf(df.format(WeatherUtils.inchesToMillimeters(currently.getPrecipIntensity())) + " "
                    + getContext().getString(R.string.mm_str)));
            if (WeatherUtils.isWindSpeedInMps(getContext())) {
                windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.mphToMps(currently.getWindSpeed()))));
                windSpeedUnitText.setText(R.string.distance_mpers);
            } else {
                windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed()))));
                windSpeedUnitText.setText(R.string.distance_km);
            }
        } else {
            precipitationText.setText(currently.getPrecipIntensity() + " in");
            windSpeedText.setText(String.valueOf(Math.round(currently.getWindSpeed())));
            windSpeedUnitText.setText(R.string.MPH);
        }
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        if (timezoneId != null) {
            if (!isTimeFormat12h()) {
                sunriseText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000, utcOffsetMillis, "HH:mm"));
                tvSunset.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000, utcOffsetMillis, "HH:mm"));
            } else {
                sunriseText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000, utcOffsetMillis, "hh:mm a"));
                tvSunset.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000, utcOffsetMillis, "hh:mm a"));
            }

            updateTimeText();
            setupHourlyList();
        }
    }

    @Override
    public void onError(RequestType requestType, int statusCode, String message) {
        WeatherUtils.hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequest.setRequesting(false);
            mainActivity.setLoading(true);
            if (statusCode != -101) {
                mainActivity.setBackgroundRes(R.drawable.bg1);
            }

            swipeRefreshLayout.setRefreshing(false);
            if (!message.isEmpty()) {
                showToast(message);
            }
        }
        super.onError(requestType, statusCode, message);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        mainActivity.setBackgroundRes(R.drawable.bg1);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMoreHour:
                if (hourlyData.size() != 0) {
                    mainActivity.hourlyFragment = new HourlyWeatherFragment2();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putString("KEY_TIMEZONE", timezoneId);
                    bundle.putInt("KEY_OFFSET", utcOffsetMillis);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.hourlyFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourlyFragment, true);
                }
                break;
            case R.id.llMoreDay:
                if (hourlyData.size() != 0) {
                    mainActivity.dayFragment = new DayListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezoneId);

                    bundle.putInt("KEY_OFFSET", utcOffsetMillis);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dayFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dayFragment, true);
                }
                break;
            case R.id.tv_overlay_web_radar:
                if (getContext() instanceof MainActivity)
                    ((MainActivity) getContext()).openRadar();
                break;
            case R.id.btn_radar_address:
                if (getContext() instanceof MainActivity)
                    ((MainActivity) getContext()).openRadar();
                break;
        }
    }

    @Override
    public void onStop() {
        if (radarWebView != null && radarLoading) {
            radarWebView.stopLoading();
            radarWebView.clearCache(true);
            radarWebView.destroy();
        }
        stopped = true;
        radarLoading = false;
        super.onStop();
    }

    @Override
    public void onDayClick(View view, boolean isSummary) {
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.dayFragment = new DayListFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_DAY", dailyData);
                bundle.putString("KEY_TIMEZONE", timezoneId);
                bundle.putInt("KEY_OFFSET", utcOffsetMillis);
                bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.dayFragment.setArguments(bundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.dayFragment, true);
                break;
            case R.id.ll_hour:
                mainActivity.hourlyFragment = new HourlyWeatherFragment2();
                Bundle bundleHour = new Bundle();
                bundleHour.putSerializable("KEY_HOURLY", hourlyData);
                bundleHour.putString("KEY_TIMEZONE", timezoneId);

                bundleHour.putInt("KEY_OFFSET", utcOffsetMillis);
                bundleHour.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.hourlyFragment.setArguments(bundleHour);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.hourlyFragment, true);
                break;
        }
    }

    @Override
    public void onItemClick(View weekView, int dayPosition, boolean isToday) {
        switch (weekView.getId()) {
            case R.id.rl_day_of_week:
                try {
                    if (weatherEntity != null) {
                        String name = address.getFormatted_address();
                        double lat = address.getGeometry().getLocation().getLat();
                        double lng = address.getGeometry().getLocation().getLng();
                        long dateTime = weatherEntity.getDaily().getData().get(dayPosition).getTime();
                        mainActivity.hourlyWeatherFragment = HourlyWeatherFragment.newInstance(name, timezoneId, lat, lng, dateTime);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.hourlyWeatherFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                break;
        }
    }

    @Override
    public void onCardTouch(View view, int position) {
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.getSwipeContainer().requestDisallowInterceptTouchEvent(true);
                break;
            case R.id.ll_hour:
                mainActivity.getSwipeContainer().requestDisallowInterceptTouchEvent(true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void updateTimeText() {
        try {
            if (!isTimeFormat12h()) {
                hourText.setText(TimeFormatter.formatNow(utcOffsetMillis, "HH:mm"));
                timeTypeText.setVisibility(View.GONE);
            } else {
                hourText.setText(TimeFormatter.formatNow(utcOffsetMillis, "hh:mm"));
                timeTypeText.setText(TimeFormatter.formatNow(utcOffsetMillis, "a").replaceAll("\\.", ""));
                timeTypeText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }

    }

}
