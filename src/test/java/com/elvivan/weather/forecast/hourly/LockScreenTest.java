/*
 * Exercises the weather lock screen: turning it on from the home drawer, the settings screen or
 * its own dialog, showing it on screen-on, and dismissing it. A toggle stores KEY_LOCK_SCREEN,
 * starts ServiceLockScreen and leaves one SCREEN_ON receiver registered. On screen-on,
 * ReceiverLockScreen stops LockScreen and may start it again; the created LockScreen service adds
 * a view to the window manager. Helpers read this state back: locked reads the setting,
 * screenOnReceivers counts receivers, show builds LockScreen from an intent, and lockWindow finds
 * its view by id.
 */
package com.elvivan.weather.forecast.hourly;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.*;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;

import com.elvivan.weather.forecast.hourly.activities.SettingActivity;
import com.elvivan.weather.forecast.hourly.database.*;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.elvivan.weather.forecast.hourly.service.*;
import com.elvivan.weather.forecast.hourly.utils.LockScreenManager;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private static final String TORONTO = "Toronto, Ontario, Canada";
    /**
     * Toronto's coordinates, under which cache stores forecasts and the lock screen looks them up.
     */
    private static final double LAT = 43.6532, LNG = -79.3832;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopTheManager() {
        LockScreenManager.getInstance().stop(app); // a singleton: it outlives the test's application
    }

    @Test
    public void drawerToggleThenScreenOnShowsTheHomeForecastUntilUnlocked() throws Exception {
        saved();
        MainActivity main = home();
        // Waits until the home screen has stored its home forecast in preferences; the lock window
        // shows that forecast later.
        TestSupport.waitFor(() -> !PreferenceHelper.getStringKey("KEY_ADD_DATABASE_WEATHER", app).isEmpty());
        // Allows drawing over other apps before the toggle, so the toggle turns the lock screen on
        // instead of asking for the permission.
        ShadowSettings.setCanDrawOverlays(true);
        main.findViewById(R.id.tg_lock_screen).performClick();
        assertTrue(locked());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ServiceLockScreen.class.getName(), service.getComponent().getClassName());
        // Counted before ServiceLockScreen is created, so the toggle alone leaves one receiver
        // registered.
        assertEquals(1, screenOnReceivers());
        ServiceController<ServiceLockScreen> keeper = Robolectric.buildService(ServiceLockScreen.class, service).create();
        assertEquals(1, screenOnReceivers()); // the manager was started once

        // Screen-on makes the receiver start LockScreen; show() builds that started service and
        // returns its window.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        View window = show(shadowOf(app).getNextStartedService());
        // Two pages; the dismiss test swipes from page 0 and from page 1.
        assertEquals(2, ((ViewPager) window.findViewById(R.id.viewpager_lock_screen)).getChildCount());
        WeatherEntity home = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", WeatherEntity.class, app);
        // The window shows the stored °F temperature converted to whole °C: 71.6 °F gives 22.
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(home.getCurrently().getTemperature())), temperature(window));
        assertEquals(TORONTO, ((TextView) window.findViewById(R.id.tv_address_lock)).getText().toString());

        View bar = window.findViewById(R.id.iv_unlock);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // Drags along the unlock bar at its vertical centre, from 20 px inside its left end to 5
        // px before its right end, in window coordinates.
        drag(window, at[0] + 20, at[0] + bar.getWidth() - 5, at[1] + bar.getHeight() / 2f);
        // Sliding the bar all the way removes the window from the window manager.
        assertNull(lockWindow());
        assertEquals(0, ((ViewGroup) window).getChildAt(1).getTranslationX(), 0); // the bar's thumb slid, not the screen
        keeper.destroy();
        // Destroying ServiceLockScreen unregisters the screen-on receiver.
        assertEquals(0, screenOnReceivers());
    }

    @Test
    public void withoutOverlayPermissionTheToggleOnlyAsksForIt() {
        saved();
        MainActivity main = home();
        main.findViewById(R.id.tg_lock_screen).performClick();
        // When overlays are not allowed, the toggle opens the system overlay-permission screen for
        // a result with request code 1102 and changes nothing else.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(1102, asked.requestCode);
        // The setting stays empty because the toggle never wrote it.
        assertEquals("", PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", app));
        assertEquals(0, screenOnReceivers());
        assertNull(shadowOf(app).getNextStartedService()); // the home screen starts no lock screen while it is off
    }

    @Test
    public void firstRunToggleThenScreenOnShowsIt() {
        TestSupport.startServer();
        Preference.addDataBase(app, TestSupport.address(TORONTO, LAT, LNG));
        ShadowSettings.setCanDrawOverlays(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tgLock_settings).performClick();
        settings.findViewById(R.id.tvDone).performClick();
        // MainActivity is built from the intent that Done started. Because the setting is on, it
        // starts ServiceLockScreen.
        Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ServiceLockScreen.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ServiceLockScreen.class, service).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNotNull(show(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void settingsDialogDoneAndTheTurnOffQuestion() throws Exception {
        saved();
        // A fresh 100 °C forecast. cache also allows overlays, so the drawer toggle below turns
        // the lock screen on.
        cache(0);
        MainActivity main = home();
        ToggleButton drawerLock = main.findViewById(R.id.tg_lock_screen);
        drawerLock.performClick();
        // Built from a plain LockScreen intent, the same service that screen-on starts.
        View window = show(new Intent(app, LockScreen.class));
        window.findViewById(R.id.iv_setting_lock).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.tg_notifi_screen_menu).performClick();
        // Turning notifications on in the dialog schedules three alarms at once.
        assertEquals(3, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        settings.findViewById(R.id.tvDoneLock).performClick();
        idle();
        // Done copies the notification choice to the home drawer's alarm toggle.
        assertTrue(((ToggleButton) main.findViewById(R.id.tg_alarm)).isChecked());
        assertSame(window, lockWindow()); // still on

        // Clicking the drawer toggle while the lock screen is on asks before turning it off.
        drawerLock.performClick();
        answer(AlertDialog.BUTTON_NEGATIVE); // keep
        assertTrue(drawerLock.isChecked() && locked());

        window.findViewById(R.id.iv_setting_lock).performClick();
        // Turning the lock screen off in the dialog takes effect before Done: the setting clears
        // and ServiceLockScreen is stopped.
        settings.findViewById(R.id.tg_lock_screen_menu).performClick();
        assertFalse(locked());
        assertEquals(ServiceLockScreen.class.getName(), stopped());
        // Done then removes the window and unchecks the drawer toggle.
        settings.findViewById(R.id.tvDoneLock).performClick();
        idle();
        assertNull(lockWindow());
        assertFalse(drawerLock.isChecked());

        drawerLock.performClick();
        assertTrue(locked());
        assertEquals(1, screenOnReceivers()); // a second enable
        drawerLock.performClick();
        answer(AlertDialog.BUTTON_POSITIVE); // turn off
        assertFalse(locked());
        assertEquals(ServiceLockScreen.class.getName(), stopped());
    }

    @Test
    public void screenOnShowsItOnlyWithNetworkNoCallAndTheSettingOn() {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // With READ_PHONE_STATE granted, the receiver can read the call state.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(screenOnShows());
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(screenOnShows());
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(screenOnShows());
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(screenOnShows()); // the call is not known without the permission
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, app);
        assertFalse(screenOnShows());
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // No active network also keeps the lock screen from showing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(screenOnShows());
    }

    @Test
    public void refreshesAnOldForecastAndASwipeFromThePagesEdgeDismisses() throws Exception {
        saved();
        for (int page = 0; page < 2; page++) {
            cache(page * 20); // 0, then 20 minutes old
            PreferenceHelper.saveStringSPR("KEY_ADD_DATABASE_WEATHER", "", app); // the place's stored forecast alone
            View window = show(new Intent(app, LockScreen.class));
            // Page 0 gets the fresh forecast and page 1 the 20-minute-old one.
            if (page == 0) {
                TestSupport.idle();
                assertEquals(100, temperature(window)); // shown at once, not asked for again
            } else {
                TestSupport.waitFor(() -> temperature(window) != 100); // refreshed from the server
            }
            ViewPager pager = window.findViewById(R.id.viewpager_lock_screen);
            // from sits near the right on page 0 and near the left on page 1. On page 0 the first
            // drag goes from 0.8 w to 0.2 w, toward page 1. The second goes from 0.2 w to 0.8 w,
            // out past the first page.
            float w = window.getWidth(), from = page == 0 ? w * 0.8f : w * 0.2f;
            // Reset before each drag, because the previous drag may have moved the pager.
            pager.setCurrentItem(page, false);
            drag(window, from, w - from, 200); // away from this page's edge
            assertSame(window, lockWindow());
            pager.setCurrentItem(page, false);
            drag(window, w - from, from, 200);
            assertNull(lockWindow());
            assertTrue(windows().isEmpty()); // its zero-size overlay window too
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View offline = show(new Intent(app, LockScreen.class));
        // Offline, the lock screen does not start refreshing.
        assertFalse(((SwipeRefreshLayout) offline.findViewById(R.id.swipe_refresh_lock_screen)).isRefreshing());
    }

    /**
     * Saves Toronto as the only place and stores KEY_REMEMBER as "true", before any screen is
     * built.
     */
    private void saved() {
        TestSupport.startServer();
        Preference.addDataBase(app, TestSupport.address(TORONTO, LAT, LNG));
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
    }

    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // a home forecast of 100 °C, this many minutes old, and leave to draw over other apps
    private void cache(int minutes) throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        JsonObject json = TestSupport.get("/forecast?lat=" + LAT + "&lng=" + LNG);
        // 212 °F is 100 °C, the value the lock window's temperature shows.
        json.getAsJsonObject("currently").addProperty("temperature", 212);
        // Parsed straight from the JSON tree with plain Gson.
        WeatherEntity weather = new Gson().fromJson(json, WeatherEntity.class);
        weather.setUpdatedTime(System.currentTimeMillis() - minutes * 60000L);
        ApplicationModules.getInstants().saveWeatherData(app, LAT, LNG, weather);
        // Also stored as the home forecast. The refresh test clears it so that only the place's
        // forecast is left.
        PreferenceHelper.saveObjectSPR(weather, "KEY_ADD_DATABASE_WEATHER", app);
    }

    private boolean locked() {
        return PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app);
    }

    /**
     * Checks that the intent targets LockScreen, creates that service and idles so it can add its
     * view. Returns null if no lock window was added.
     */
    private View show(Intent intent) {
        assertEquals(LockScreen.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(LockScreen.class, intent).create();
        idle();
        return lockWindow();
    }

    private List<View> windows() {
        WindowManager manager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Every view currently added to the window manager, as the shadow records it.
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    /**
     * The lock window is the added view with id view_main_lock_screen; null when none is attached.
     */
    private View lockWindow() {
        for (View view : windows()) {
            if (view.getId() == R.id.view_main_lock_screen) {
                return view;
            }
        }
        return null;
    }

    private static int temperature(View window) {
        return Integer.parseInt(((TextView) window.findViewById(R.id.tv_temperature_lock)).getText().toString());
    }

    /**
     * Class name of the next stopped service, in the order the services were stopped.
     */
    private String stopped() {
        return shadowOf(app).getNextStoppedService().getComponent().getClassName();
    }

    private int screenOnReceivers() {
        return shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).size();
    }

    /**
     * Clears the started services and runs ReceiverLockScreen directly. The receiver must stop
     * LockScreen every time; the result is whether it then started a service again.
     */
    private boolean screenOnShows() {
        shadowOf(app).clearStartedServices();
        new ReceiverLockScreen().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(LockScreen.class.getName(), stopped());
        return shadowOf(app).getNextStartedService() != null;
    }

    /**
     * Clicks a button of the latest AlertDialog, which must be showing, then idles so the dialog's
     * action runs.
     */
    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * DOWN, ten equal moves 20 ms apart, then UP. From 100 to 200 the moves land at 110, 120 and
     * so on up to 200, and UP comes at 220 ms.
     */
    private static void drag(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    /**
     * Runs everything already queued on the main looper without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
