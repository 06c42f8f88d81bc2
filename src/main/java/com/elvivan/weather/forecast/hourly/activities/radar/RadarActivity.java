/*
 * Shows a weather radar map for one of the user's saved addresses in a WebView, with banner ads, a
 * navigation drawer, a radar-type drop menu and arrows to step through addresses. The activity is
 * the view half of a presenter pair: RadarPresenter picks the address, builds the radar URL and
 * calls back into loadRadarUrl, onAddressChanged, showSettings and setNavigationVisible. Screen
 * size minus banner and action bar is written into static fields of RadarTypeTitles before radar
 * loads. Leaving the screen returns the shown address name, plus a marker when the address list
 * was edited, to the caller.
 */
package com.elvivan.weather.forecast.hourly.activities.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.activities.MyLocationActivity;
import com.elvivan.weather.forecast.hourly.activities.radar.views.DropMenuView;
import com.elvivan.weather.forecast.hourly.activities.radar.views.TemperatureRadarView;
import com.elvivan.weather.forecast.hourly.base.BaseActivity;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.fragments.NavigationDrawerFragment2;
import com.elvivan.weather.forecast.hourly.models.AppSettings;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.models.radar.RadarType;
import com.elvivan.weather.forecast.hourly.utils.BannerHelper;
import com.elvivan.weather.forecast.hourly.utils.DisplayUtils;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.utils.NavigationMenu.NavigationItem;
import com.elvivan.weather.forecast.hourly.utils.radar.RadarTypeProvider;
import com.elvivan.weather.forecast.hourly.utils.radar.RadarTypeTitles;
import com.elvivan.weather.forecast.hourly.utils.radar.RadarTypeTitles.RadarTypeEnum;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;
import com.utility.DebugLog;
import com.utility.UtilsLib;

@SuppressLint("SetJavaScriptEnabled")
public class RadarActivity extends BaseActivity implements View.OnClickListener, RadarView {

    private FrameLayout navigationMenuContainer;
    private LinearLayout adsContainer;
    private RelativeLayout progressLayout;
    private WebView webView;
    private TextView progressText;
    private TextView addressText;
    private TextView typeText;
    private ImageView switchWeatherButton;
    private ImageView forecastButton;
    private ImageView reloadButton;
    private ImageView closeRadarButton;
    private ImageView dropMenuButton;
    private ImageView nextRadarButton;
    private ImageView previousRadarButton;
    private ViewGroup menuButton;
    private ViewGroup dropMenuRadarButton;
    private boolean dropMenuOpen = false;
    private boolean ready = false;
    private boolean addressListChanged = false;
    private String formattedAddress = "";
    private String addressId = "";
    private NavigationDrawerFragment2 navigationMenuFragment;
    private FrameLayout dropMenuContainer;
    private FrameLayout temperatureContainer;
    private TemperatureRadarView temperatureView;
    private DropMenuView dropMenuView;
    private RelativeLayout changePageLayout;
    private DrawerLayout drawerLayout;
    private int currentAdsMargin = 0;
    private Context context;
    private RadarPresenter presenter;
    private Handler timeoutHandler;
    // Stops a page load that has not finished in time
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (webView != null) {
                webView.stopLoading();
                progressLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_map);
        context = this;
        // Must run before the presenter is built, because the presenter takes addressId as its
        // starting key.
        readIntentExtras();
        presenter = new RadarPresenter(context, addressId);
        // The view is attached before bindViews because bindViews can call updateMapSize, which
        // may ask the presenter to refresh.
        presenter.attachView(this);
        bindViews();
        setupBannerAd();
        // Runs last because it calls back into view methods that use the views bound above.
        presenter.selectAddressByLocation();

    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("ADDRESS_ID")) {
                // An empty addressId, the default when the extra is absent, makes the presenter
                // start at the first saved address.
                addressId = getIntent().getStringExtra("ADDRESS_ID");
            }
        }
    }

    private void bindViews() {
        navigationMenuContainer = (FrameLayout) findViewById(R.id.fr_navigation_menu_radar);
        adsContainer = (LinearLayout) findViewById(R.id.ll_ads_radar);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        progressText = (TextView) findViewById(R.id.tv_progress);
        switchWeatherButton = (ImageView) findViewById(R.id.iv_switch_weather);
        forecastButton = (ImageView) findViewById(R.id.fab_weather_forecast);
        reloadButton = (ImageView) findViewById(R.id.btn_radar_reload);
        closeRadarButton = (ImageView) findViewById(R.id.iv_close_radar);
        dropMenuButton = (ImageView) findViewById(R.id.iv_drop_menu);
        nextRadarButton = (ImageView) findViewById(R.id.iv_next_radar);
        previousRadarButton = (ImageView) findViewById(R.id.iv_previous_radar);
        webView = (WebView) findViewById(R.id.web_view_radar);
        addressText = (TextView) findViewById(R.id.tv_address_radar);
        typeText = (TextView) findViewById(R.id.tv_type_radar);
        dropMenuRadarButton = (ViewGroup) findViewById(R.id.btn_drop_menu_radar);
        menuButton = (ViewGroup) findViewById(R.id.btn_menu_radar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_radar);
        changePageLayout = (RelativeLayout) findViewById(R.id.fr_change_page);
        forecastButton.setVisibility(View.GONE);

        menuButton.setOnClickListener(this);
        dropMenuRadarButton.setOnClickListener(this);
        nextRadarButton.setOnClickListener(this);
        previousRadarButton.setOnClickListener(this);
        switchWeatherButton.setOnClickListener(this);
        forecastButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        addressText.setOnClickListener(this);

        dropMenuContainer = (FrameLayout) findViewById(R.id.fr_drop_menu_radar);
        temperatureContainer = (FrameLayout) findViewById(R.id.fr_temperature_radar);
        // Pro builds show the floating forecast button and no temperature panel, and size the map
        // as if no banner were present.
        if (RadarTypeProvider.IS_PRO_VERSION) {
            updateMapSize(0);
            showFabLayout();
        } else {
            temperatureContainer.setVisibility(View.VISIBLE);

        }
        typeText.setText(RadarTypeTitles.getTitle(context, PreferenceHelper.getRadarType(context)));
        navigationMenuFragment = NavigationDrawerFragment2.newInstance();
        WeatherUtils.addFragment(getSupportFragmentManager(), "TAG_NAVIGATION_MENU", navigationMenuFragment, R.id.fr_navigation_menu_radar);
        // The activity handles drawer selections itself through onItemSelected.
        navigationMenuFragment.setListener(this);

    }

    public void setupBannerAd() {
        // No banner is requested while offline, so the map keeps the size set in bindViews.
        if (UtilsLib.isNetworkConnect(context)) {
            WeatherConstants.mAdView = BannerHelper.createBannerAd(getActivityContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // updateMapSize runs before currentAdsMargin is updated, so it can see that
                    // the margin changed and refresh the radar.
                    updateMapSize(0);
                    currentAdsMargin = 0;
                    if (WeatherConstants.mAdView != null) {
                        WeatherConstants.mAdView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Example: starting from a margin of 0, a loaded ad calls updateMapSize(50),
                    // which differs from currentAdsMargin 0 and triggers one refresh; later loads
                    // with the margin already 50 do not refresh again.
                    updateMapSize(50);
                    currentAdsMargin = 50;
                    if (WeatherConstants.mAdView != null) {
                        WeatherConstants.mAdView.setVisibility(View.VISIBLE);
                    }
                }
            });
            BannerHelper.addBannerToContainer(adsContainer, WeatherConstants.mAdView);
        }
    }

    /**
     * Computes the free map area in dp from screen size minus a reserved band of 56 dp plus the ad
     * margin, and minus the action bar height. The result is stored in shared static fields, and
     * the radar is reloaded only when the margin differs from the one last applied.
     */
    private void updateMapSize(int adsMarginSize) {
        int adBannerHeight = UtilsLib.convertDPtoPixel(context, 56 + adsMarginSize);
        int actionBarHeight = DisplayUtils.getActionBarHeight(context);
        int displayWidth = DisplayUtils.getScreenWidth(context);
        int displayHeight = DisplayUtils.getScreenHeight(context) - (adBannerHeight + actionBarHeight);
        RadarTypeTitles.mapWidth = (int) UtilsLib.convertPixelsToDp(context, displayWidth);
        RadarTypeTitles.mapHeight = (int) UtilsLib.convertPixelsToDp(context, displayHeight);
        // Compares against the margin already in effect, so calls with an unchanged margin, such
        // as updateMapSize(0) from bindViews, skip the reload.
        if (currentAdsMargin != adsMarginSize) {
            presenter.refreshRadar();
        }
    }

    private void showFabLayout() {
        temperatureContainer.setVisibility(View.GONE);
        switchWeatherButton.setVisibility(View.GONE);
        forecastButton.setVisibility(View.VISIBLE);
        // Centers the previous and next arrows vertically once the temperature panel is hidden.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) changePageLayout.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        changePageLayout.setLayoutParams(params);
    }

    @Override
    public void onTouchChanged() {
        super.onTouchChanged();
        // An empty stored radar type counts as temperature here, so the default type is also
        // refreshed on a touch change.
        if (PreferenceHelper.getRadarType(context).isEmpty()
                || PreferenceHelper.getRadarType(context).equals(RadarTypeEnum.TEMPERATURE.toString())) {
            presenter.refreshRadar();
        }
    }

    @Override
    public void onLocationChanged() {
        super.onLocationChanged();
        // Only the wind, pressure, clouds and waves radar types reload on a location change; other
        // types keep the current page.
        if (PreferenceHelper.getRadarType(context).equals(RadarTypeEnum.WIND.toString())
                || PreferenceHelper.getRadarType(context).equals(RadarTypeEnum.PRESSURE.toString())
                || PreferenceHelper.getRadarType(context).equals(RadarTypeEnum.CLOUDS.toString())
                || PreferenceHelper.getRadarType(context).equals(RadarTypeEnum.WAVES.toString())) {
            presenter.refreshRadar();
        }
    }

    /*RadarView implements*/
    @Override
    public void onAddressChanged(Address address) {
        // The name is kept so finishWithResult can return it to the caller.
        formattedAddress = address.getFormatted_address();
        addressText.setText(formattedAddress);
        typeText.setText(RadarTypeTitles.getTitle(context, PreferenceHelper.getRadarType(context)));

    }

    @Override
    public void loadRadarUrl(String url) {
        // The client setup is repeated on every load, and each new client replaces the previous
        // one.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (RadarTypeProvider.IS_PRO_VERSION) {
            // In pro builds the argument is HTML markup rather than an address, so it is loaded as
            // page data with an empty base URL.
            webView.loadDataWithBaseURL("", url, "text/html", "UTF-8", null);
            webView.getSettings().setAppCacheEnabled(true);
        } else {
            // In other builds the argument is a real address, and zoom controls are turned on for
            // the map page.
            webView.loadUrl(url);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setAllowContentAccess(true);

        }
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                try {
                    // Failures while updating the percentage label are ignored so a late progress
                    // callback cannot crash the activity.
                    progressText.setText(progress + "%");
                } catch (Exception e) {
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.loge("url: " + url);
                // The WebView is hidden during loading and the progress overlay shown;
                // onPageFinished swaps them back.
                webView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                startTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    progressLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    // The handler is created lazily, so a page can finish before startTimeout ever
                    // ran.
                    if (timeoutHandler == null) {
                        timeoutHandler = new Handler();
                    }
                    timeoutHandler.removeCallbacks(timeoutTask);
                } catch (Exception e) {
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

    }

    /**
     * Restarts a 90 second watchdog (90000 ms); removing any pending task first keeps only one
     * timeout active per load.
     */
    private void startTimeout() {
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        timeoutHandler.removeCallbacks(timeoutTask);
        timeoutHandler.postDelayed(timeoutTask, 90000L);
    }

    @Override
    public void onRadarTypeChanged(RadarType type) {
        // Clears the flag because the drop menu is hidden below, so the next toggle opens it
        // again.
        dropMenuOpen = false;

        typeText.setText(type.title);
        // refreshRadar reads the radar type from preferences, not from the type passed in here.
        presenter.refreshRadar();
        hideDropMenu();
    }

    /**
     * Called by the presenter on every unit load, which happens on each radar refresh, so the
     * temperature panel is rebuilt each time.
     */
    @Override
    public void showSettings(AppSettings settings) {
        if (temperatureContainer != null) {
            temperatureContainer.removeAllViews();
            temperatureView = new TemperatureRadarView(getActivityContext(), this, settings);
            temperatureContainer.addView(temperatureView);
        }
    }

    @Override
    public void setNavigationVisible(boolean visible) {
        // The presenter shows the arrows only when more than one address is saved.
        if (visible) {
            nextRadarButton.setVisibility(View.VISIBLE);
            previousRadarButton.setVisibility(View.VISIBLE);
        } else {
            nextRadarButton.setVisibility(View.GONE);
            previousRadarButton.setVisibility(View.GONE);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu_radar:
                drawerLayout.openDrawer(GravityCompat.START);
                break;

            case R.id.tv_address_radar:
                // Request code 110 is shared with the drawer's location manager item and is
                // handled in onActivityResult.
                startActivityForResult(new Intent(context, MyLocationActivity.class), 110);
                break;
           
            case R.id.btn_drop_menu_radar:
                toggleDropMenu();
                break;
            case R.id.iv_previous_radar:
                // Previous, next and both return-to-forecast buttons need a connection; reload
                // does not check one.
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                } else {
                    presenter.previousAddress();
                }
                break;
            case R.id.iv_next_radar:
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                } else {
                    presenter.nextAddress();
                }

                break;
            case R.id.iv_switch_weather:
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                } else {
                    finishWithResult();
                }

                break;
            case R.id.fab_weather_forecast:
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                } else {
                    finishWithResult();
                }

                break;

            case R.id.btn_radar_reload:
                presenter.refreshRadar();
                hideDropMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the shown address name to the caller and adds a marker extra only if the address
     * list was changed while this screen was open.
     */
    public void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ADDRESS_NAME", formattedAddress);
        if (addressListChanged) {
            returnIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
        }
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onItemSelected(NavigationItem item) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        if (item != null) {
            if (item == NavigationItem.HOME) {
                // Home returns the first saved address name rather than the one currently on the
                // map.
                formattedAddress = presenter.getFirstAddressName();
                finishWithResult();
            } else if (item == NavigationItem.MANAGER_LOCATION) {
                startActivityForResult(new Intent(context, MyLocationActivity.class), 110);
            } else if (item == NavigationItem.WEATHER_FORECAST) {
                finishWithResult();
            }
        }
    }

    /**
     * Only opening checks the network; closing always works, even offline.
     */
    private void toggleDropMenu() {
        if (!dropMenuOpen)
            if (!UtilsLib.isNetworkConnect(context)) {
                UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                return;
            }
        // The flag flips only after the network check passes, so a failed open leaves the menu
        // closed.
        dropMenuOpen = !dropMenuOpen;
        if (dropMenuOpen) {
            showDropMenu();
        } else {
            hideDropMenu();
        }
    }

    private void showDropMenu() {
        dropMenuContainer.setVisibility(View.VISIBLE);
        closeRadarButton.setVisibility(View.VISIBLE);
        dropMenuButton.setVisibility(View.GONE);
        temperatureContainer.setVisibility(View.GONE);
        if (dropMenuContainer != null) {
            // A fresh DropMenuView is built on every open; hideDropMenu removes all children, so
            // views do not pile up.
            dropMenuView = new DropMenuView(getActivityContext(), this);
            dropMenuContainer.addView(dropMenuView);
        }
    }

    private void hideDropMenu() {
        dropMenuContainer.removeAllViews();
        dropMenuContainer.setVisibility(View.GONE);
        closeRadarButton.setVisibility(View.GONE);
        // The temperature panel comes back only outside pro builds, matching the layout chosen in
        // bindViews.
        if (!RadarTypeProvider.IS_PRO_VERSION) {
            temperatureContainer.setVisibility(View.VISIBLE);
        }
        dropMenuButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 110) {
                // When the list was edited, the address already on screen is found again by name,
                // since its position in the list may have moved.
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    addressListChanged = true;
                    presenter.selectAddressByName(formattedAddress);
                    WeatherUtils.notifyAddressListChanged(this);
                }
                if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                    // This local shadows the field, so the field still holds the currently shown
                    // address until the presenter reports the new one.
                    String formattedAddress = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                    presenter.selectAddressByName(formattedAddress);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a second back leaves the screen with a result.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finishWithResult();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The pending timeout is removed first so it cannot run against the WebView after it
            // is destroyed.
            if (timeoutHandler != null)
                timeoutHandler.removeCallbacks(timeoutTask);
            // Clears the shared static banner reference held in WeatherConstants.
            WeatherConstants.mAdView = null;
            webView.stopLoading();
            // The presenter is detached before the WebView is destroyed, and errors are swallowed
            // so super.onDestroy always runs.
            presenter.detachView();
            webView.destroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

}
