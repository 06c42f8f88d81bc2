/*
 * Shows a full-screen weather view drawn over other apps as a lock screen. onCreate inflates the
 * layout and, once overlay permission is available, adds it to the window manager. It then binds
 * the last saved weather from preferences and refreshes it for the first saved address. Each of
 * the two pager pages allows one swipe direction. Finishing a swipe, or tapping several buttons,
 * dismisses the view by stopping the service and calling onDestroy, which removes both windows.
 * Fresh weather arrives in onSuccess and is saved per coordinate pair, and loadWeather checks
 * that data against a 15-minute age limit.
 */
package com.elvivan.weather.forecast.hourly.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.elvivan.weather.forecast.hourly.MainActivity;
import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.adapter.LockScreenPagerAdapter;
import com.elvivan.weather.forecast.hourly.utils.AppActions;
import com.elvivan.weather.forecast.hourly.utils.ImageCache;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.elvivan.weather.forecast.hourly.network.BaseApplication;
import com.elvivan.weather.forecast.hourly.network.RequestListener;
import com.elvivan.weather.forecast.hourly.network.RequestType;
import com.elvivan.weather.forecast.hourly.network.WeatherRequester;
import com.elvivan.weather.forecast.hourly.weather.CirclePageIndicatorLockScreen;
import com.elvivan.weather.forecast.hourly.weather.ClickHandler;
import com.elvivan.weather.forecast.hourly.weather.DayClickListener;
import com.elvivan.weather.forecast.hourly.weather.kenburnsview.KenBurnsView;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class LockScreen extends Service implements
        Response.ErrorListener, LockScreenPagerAdapter.LockScreenCallback,
        RequestListener, DayClickListener, ClickHandler {

    private Context context;
    /**
     * overlayView is a plain zero-size window added before lockView. lockView holds the inflated
     * lock layout; onDestroy removes both windows.
     */
    private View overlayView, lockView;
    private WindowManager windowManager;
    private WeatherEntity weatherEntity;
    private KenBurnsView backgroundImage;
    private SwipeRefreshLayout refreshLayout;
    private ViewPager viewPager;
    private LockScreenPagerAdapter pagerAdapter;
    private CirclePageIndicatorLockScreen pageIndicator;
    private ImageCache imageCache;
    /**
     * Replaced by the first saved address in loadWeather. Until then it is an empty instance, not
     * null.
     */
    private Address address = new Address();
    private SwipeLayout swipeLayout;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On Android M and later, a missing overlay permission opens the system settings screen for
     * this package as a new task and returns false, which makes onCreate stop the service.
     * Otherwise the overlay is shown at once and true is returned. Below M no check is made.
     */
    public boolean checkOverlayPermission() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return false;
            } else {
                showOverlay();
                return true;
            }
        } else {
            showOverlay();
            return true;
        }
    }
    /**
     * Adds two windows: first a zero-size, non-focusable overlayView, then the full-screen
     * lockView. Both flag sets include FLAG_NOT_TOUCH_MODAL, so touches outside a window's bounds
     * go to the windows behind it.
     */
    public void showOverlay() {

        WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(overlayView, overlayParams);

        WindowManager.LayoutParams lockParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        // lockView must already be inflated; onCreate does this before checkOverlayPermission
        // calls here.
        windowManager.addView(lockView, lockParams);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        imageCache = new ImageCache(context);
        overlayView = new View(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Inflated with a null parent because it becomes the root of its own window.
        lockView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_lock_screen, null);

        // Views are bound only after the overlay has been added. The cached entity is bound before
        // loadWeather so something is on screen while the network request runs.
        if (checkOverlayPermission()) {
            initViews();
            // Reads the last weather entity kept in preferences. A null result binds the pager
            // with no data.
            weatherEntity = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", new TypeToken<WeatherEntity>() {}.getType(), context);
            bindWeather(weatherEntity);
            loadWeather();

            int currentapiVersion = Build.VERSION.SDK_INT;
            // API 11 to 13 only dims the system bars. API 14 and later hide the navigation bar and
            // lay out full screen in sticky immersive mode.
            if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB && currentapiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else {
            // Without overlay permission no views are bound and the service ends.
            stopSelf();
        }
    }

    private void initViews() {

        swipeLayout = (SwipeLayout) lockView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = (SwipeRefreshLayout) lockView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = (ViewPager) lockView.findViewById(R.id.viewpager_lock_screen);
        backgroundImage = (KenBurnsView) lockView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = (CirclePageIndicatorLockScreen) lockView.findViewById(R.id.indicator_lock);

        // The indicator radius is in pixels, so 5 dp is scaled by density; a density of 2.0 gives
        // 10 px.
        float density = getResources().getDisplayMetrics().density;
        pageIndicator.setRadius(5 * density);

        // The pull gesture is turned off; the layout serves only for its spinner, which
        // loadWeather and the request callbacks toggle.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWeather();
            }
        });

        // Returning true consumes every touch, so tapping the indicator cannot change pages.
        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        enableLeftSwipe();
    }

    /**
     * Page 0 setup: a left-edge pull-out drag on img_background, with every other direction off.
     */
    private void enableLeftSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    /**
     * Mirror of enableLeftSwipe for page 1, where only the right edge drags.
     */
    private void enableRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    /**
     * Pages other than 0 and 1 keep whichever swipe direction was set last.
     */
    private void onPageChanged() {
        if (viewPager.getCurrentItem() == 0) {
            enableLeftSwipe();
        } else if (viewPager.getCurrentItem() == 1) {
            enableRightSwipe();
        }
    }

    /**
     * Uses the first saved address, keeping the previous one if the list is null or empty. With a
     * network, stored data younger than 900000 ms (15 minutes) is reused. For example, data
     * updated 10 minutes ago stops the spinner and is bound, while data 20 minutes old, or none at
     * all, starts an hourly LOCK_WEATHER request. That request is answered in onSuccess or the
     * error callbacks. With no network a toast is shown; then, as without a located address, the
     * spinner stops.
     */
    private void loadWeather() {
        refreshLayout.setRefreshing(true);
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (addressList != null && !addressList.isEmpty()) {
            address = addressList.get(0);
        }

        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();

            if (WeatherUtils.isNetworkAvailable(this)) {
                weatherEntity = ApplicationModules.getInstants().getWeatherData(this, lat, lng);
                if (weatherEntity != null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 900000L) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    refreshLayout.setRefreshing(false);
                    pagerAdapter.unregisterTimeTick();
                    pagerAdapter = null;
                    bindWeather(weatherEntity);
                } else {
                    new WeatherRequester(RequestType.LOCK_WEATHER, this).getWeatherDataHourly(lat, lng, 0);
                }
            } else {
                Toast.makeText(this, getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                refreshLayout.setRefreshing(false);
            }
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Rate, share and unlock each dismiss the lock screen first. Rate and share then run their
     * action from the service context.
     */
    @Override
    public void onDayClick(View view, boolean isLongClick) {
        final Intent intent;
        switch (view.getId()) {
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                AppActions.rateApp(context);
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                AppActions.shareApp(context);
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
            // The done button dismisses only while the KEY_LOCK_SCREEN preference is false, and in
            // that case also broadcasts the unlock action. When the preference is true, the tap
            // does nothing.
            case R.id.tvDoneLock:
                if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    stopSelf();
                    onDestroy();
                    sendBroadcast(new Intent("com.elvivan.weather.forecast.hourly.unlock"));
                }
                break;
            // If the app's process is not running, its launch intent is started. If it is running
            // but BaseApplication.isAppActive() is false, the existing MainActivity is finished
            // and relaunched in a cleared task. Otherwise nothing is launched. The lock screen is
            // dismissed in every case.
            case R.id.iv_camera_lock:
                if (!WeatherUtils.isAppRunning(context, "com.elvivan.weather.forecast.hourly")) {
                    intent = getPackageManager().getLaunchIntentForPackage("com.elvivan.weather.forecast.hourly");
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else if (!BaseApplication.isAppActive()) {
                    MainActivity.getInstance().finish();
                    intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                stopSelf();
                onDestroy();
                break;
            default:
                break;
        }
    }

    /**
     * Removing the windows can throw if they were never added or were already removed, for
     * instance when onDestroy runs a second time after a direct call. Each step has its own try so
     * the second step still runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (lockView != null && windowManager != null)
                windowManager.removeView(lockView);
            if (overlayView != null && windowManager != null)
                windowManager.removeView(overlayView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // pagerAdapter is null when overlay permission was missing, so this call throws and
            // the exception is logged.
            pagerAdapter.unregisterTimeTick();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Stops the spinner and parses the response. A non-null entity is stamped with the current
     * time, labelled with the current address, saved under that address's coordinates and bound.
     * The stamp is what loadWeather's 15-minute age check compares against on later loads.
     */
    @Override
    public void onSuccess(RequestType type, String response, String dataKey) {
        if (type.equals(RequestType.LOCK_WEATHER)) {
            refreshLayout.setRefreshing(false);
            weatherEntity = WeatherUtils.parseWeatherEntity(response);

            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null){
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(this, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), weatherEntity);
                }
                pagerAdapter.unregisterTimeTick();
                pagerAdapter = null;
                bindWeather(weatherEntity);
            }
            refreshLayout.setRefreshing(false);
        }
    }

    // ==============================================================================
    // START - BIND UI
    // ==============================================================================

    private void bindWeather(WeatherEntity w) {
        if (w != null) {
            // The background image is picked from the icon of the current conditions.
            backgroundImage.setImageResource(WeatherUtils.getBackgroundResource(w.getCurrently().getIcon()));

            String place = w.getAddressFormatted();
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this, w, place,this, this, this, imageCache, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        } else {
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this,null, null,this, this, this, imageCache, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        }
        pagerAdapter.notifyDataSetChanged();
        // Selecting a page switches the enabled swipe edge through onPageChanged.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

            @Override
            public void onStartOpen(SwipeLayout layout) {

            }


            @Override
            public void onOpen(SwipeLayout layout) {
                // A fully opened swipe dismisses the lock screen.
                dismissLockScreen();

            }


            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {

                // Restores full opacity when a partial swipe snaps back.
                viewPager.setAlpha(1f);

            }


            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                // Fade the pages out as the layout is swiped away
                viewPager.setAlpha((float) (300 - Math.abs(leftOffset)) / 300);

            }


            @Override
            public void onHandRelease(SwipeLayout layout, float fractionX, float fractionY) {

            }
        });

    }


    // ==============================================================================
    // END - BIND UI
    // ==============================================================================


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Network errors only stop the spinner and leave the last bound weather on screen.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(RequestType type, int errorCode, String errorMessage) {
        // Request errors of any type are handled the same way, by stopping the spinner.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void requestDisallowIntercept() {
        // Tells the pager's parents not to intercept the current touch stream, so the gesture
        // stays with the pager's content.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void dismissLockScreen() {
        // Used by the swipe listener. stopSelf asks the system to end the service, while the
        // direct onDestroy call removes the window straight away.
        stopSelf();
        onDestroy();
    }
}
