/*
 * Robolectric tests that tap the share, rate, more apps and mail entries on the home screen, the
 * radar screen and the lock screen window, then check the intents they start. Each result is read
 * with next, which pops the application's next started intent, so each check must follow exactly
 * one tap, in order. Drawer rows go through row and settle because the drawer's slide must be
 * stepped by hand. Lock screen checks read the windows that the LockScreen service added.
 */
package com.elvivan.weather.forecast.hourly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.elvivan.weather.forecast.hourly.activities.radar.RadarActivity;
import com.elvivan.weather.forecast.hourly.adapter.DayPagerAdapter;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.elvivan.weather.forecast.hourly.service.LockScreen;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActionsTest {

    /**
     * The package name expected in store links and in the share text.
     */
    private static final String PKG = "com.elvivan.weather.forecast.hourly";

    @Test
    public void homeDrawerRowsAndIconsStartShareRateMoreAppsAndMails() throws Exception {
        MainActivity main = TestSupport.openHome();
        assertRows(main, (DrawerLayout) main.findViewById(R.id.drawer_layout), main.findViewById(R.id.navigation_drawer));

        // Takes the first pager page's fragment and uses its view to reach the home share and rate
        // icons.
        Fragment page = ((DayPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter()).getItem(0);
        page.getView().findViewById(R.id.iv_share_home).performClick();
        assertShare(next());
        page.getView().findViewById(R.id.iv_rate_home).performClick();
        assertView("market://details?id=" + PKG, next());
    }

    @Test
    public void radarDrawerRowsStartTheSameActions() throws Exception {
        MainActivity main = TestSupport.openHome();
        main.findViewById(R.id.navigation_drawer).findViewById(R.id.llWeatherRadar).performClick();
        // The radar row only starts an intent, so the activity is built from that intent and set
        // up here.
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        assertRows(radar, (DrawerLayout) radar.findViewById(R.id.drawer_layout_radar), radar.findViewById(R.id.fr_navigation_menu_radar));
    }

    @Test
    public void lockScreenShareAndRateRemoveTheWindowAndStartInANewTask() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        TestSupport.openHome();
        // Waits until the home screen has stored a weather entry before any lock screen is
        // created.
        TestSupport.waitFor(() -> PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", WeatherEntity.class, app) != null);
        // Overlay permission is granted so the service can add its lock window.
        ShadowSettings.setCanDrawOverlays(true);
        for (int button : new int[]{R.id.iv_share_details_lock, R.id.iv_rate_details_lock}) {
            // A new service is built for each button because each click removes the lock window.
            LockScreen service = Robolectric.buildService(LockScreen.class).create().get();
            // The last view added to the window manager is taken as the lock screen.
            View lock = windows(service).get(windows(service).size() - 1);
            TestSupport.idle();
            lock.findViewById(button).performClick();
            assertFalse(windows(service).contains(lock));
            Intent started = next();
            // The intent is started from outside an activity, so it must carry
            // FLAG_ACTIVITY_NEW_TASK.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            if (button == R.id.iv_share_details_lock) {
                assertShare(started);
            } else {
                assertView("market://details?id=" + PKG, started);
            }
        }
    }

    // share, rate, more apps, feedback, report a problem
    private static void assertRows(Activity activity, DrawerLayout drawer, View rows) throws Exception {
        assertShare(row(drawer, rows, R.id.llShare));
        assertView("market://details?id=" + PKG, row(drawer, rows, R.id.llRate));
        assertView("market://search?q=pub:" + WeatherConstants.PUBLISHER, row(drawer, rows, R.id.llMoreApp));
        assertMail(activity, R.string.feedback_mail_sub_str, R.string.feedback_hint_str, row(drawer, rows, R.id.llfeedback));
        assertMail(activity, R.string.report_incorrect_st, R.string.report_hint_str, row(drawer, rows, R.id.llReportProblem));
    }

    private static List<View> windows(Context context) {
        // Reads the list of views added through the shadowed window manager of the given context.
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    // opens the drawer, taps the row: the drawer closes and the row's intent is started
    private static Intent row(DrawerLayout drawer, View rows, int id) throws Exception {
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        // Checks that the drawer really opened before the tap, so the later closed check shows
        // that the row closed it.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        rows.findViewById(id).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return next();
    }

    // runs the drawer's slide (Robolectric draws no frames to drive it)
    private static void settle(DrawerLayout drawer) {
        // 40 steps of 16 ms give the slide about 640 ms of looper time.
        for (int i = 0; i < 40; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static Intent next() {
        // Returns null when nothing was started, which makes the following assertions fail.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertShare(Intent intent) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        // The share text must be the Play Store web link for the package.
        assertEquals("https://play.google.com/store/apps/details?id=" + PKG, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Compares the whole data URI string, scheme included.
        assertEquals(uri, intent.getData().toString());
    }

    private static void assertMail(Activity activity, int subject, int body, Intent intent) {
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:" + WeatherConstants.SUPPORT_MAIL, intent.getData().toString());
        assertArrayEquals(new String[]{WeatherConstants.SUPPORT_MAIL}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String sent = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        // The subject must start with the screen's subject string and end with the version code
        // string; the text between them is not checked.
        assertTrue(sent, sent.startsWith(activity.getString(subject)) && sent.endsWith(activity.getString(R.string.version_code)));
        assertEquals(activity.getString(body), intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
