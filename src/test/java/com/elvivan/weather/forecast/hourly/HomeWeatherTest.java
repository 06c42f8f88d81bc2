/*
 * Drives the home screen, MainActivity, under Robolectric and checks what its day pager shows.
 * Three places and the unit are saved before each test. Each test then builds MainActivity and
 * moves through pages, caches, broadcasts or child screens. Most checks go through assertShows,
 * which waits until ApplicationModules holds a forecast for a page's coordinates and then compares
 * the toolbar title and the current page's temperature with it. Child screens are built by hand
 * from the intent the home screen started, and their result is handed back through back.
 */
package com.elvivan.weather.forecast.hourly;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivan.weather.forecast.hourly.activities.MyLocationActivity;
import com.elvivan.weather.forecast.hourly.activities.radar.RadarActivity;
import com.elvivan.weather.forecast.hourly.adapter.DayPagerAdapter;
import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeWeatherTest {
    /**
     * Formatted addresses; each is also the toolbar title expected when its page is shown.
     */
    private static final String TORONTO = "Toronto, Ontario, Canada";
    private static final String PARIS = "Paris, Ile-de-France, France";
    private static final String LONDON = "London, England, United Kingdom";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void savedPlaces() {
        // Started first so that forecast requests from the activities each test builds can be
        // answered.
        TestSupport.startServer();
        // Saved in this order, which is the page order: Toronto is the first place and London the
        // last.
        Preference.addDataBase(app, TestSupport.address(TORONTO, 43.6532, -79.3832));
        Preference.addDataBase(app, TestSupport.address(PARIS, 48.8566, 2.3522));
        Preference.addDataBase(app, TestSupport.address(LONDON, 51.5074, -0.1278));
        // Stored as the string "true". With it, a page shows the forecast temperature rounded and
        // unconverted, which is what assertShows compares.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
    }

    @Test
    public void pagesLoopAndEachShowsItsOwnAddressesForecast() throws Exception {
        // setup() takes the activity through create, start and resume, so the pager and its
        // adapter exist at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount()); // three places and the two mirror pages
        // The pager opens on page 1, the first real place.
        assertShows(main, TORONTO, 43.6532, -79.3832);
        // Pages map as 0 mirror of London, 1 Toronto, 2 Paris, 3 London, 4 mirror of Toronto.
        swipe(pager, 2);
        assertShows(main, PARIS, 48.8566, 2.3522);
        swipe(pager, 1);
        swipe(pager, 0); // swiping back past the first place lands on the last
        assertEquals(3, pager.getCurrentItem());
        assertShows(main, LONDON, 51.5074, -0.1278);
        swipe(pager, 4); // and past the last on the first
        assertEquals(1, pager.getCurrentItem());
        assertShows(main, TORONTO, 43.6532, -79.3832);
    }

    @Test
    public void forecastsYoungerThan15MinutesComeFromTheCacheAndPullToRefreshAsksForOlderOnes() throws Exception {
        // Toronto's forecast is 5 minutes old and Paris's 20, one on each side of the 15-minute
        // limit in the test's name. Each carries its own marker temperature, so a replaced
        // forecast is visible.
        cache(43.6532, -79.3832, 123, 5);
        cache(48.8566, 2.3522, 124, 20);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        // 123 proves that Toronto's page used the cached forecast.
        assertEquals("123", text(main, R.id.tvTemperature));
        pullToRefresh(main);
        assertEquals("123", text(main, R.id.tvTemperature)); // no request: the marker stays

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        TestSupport.idle();
        // After a jump to Paris with no animation, the page still shows its 20-minute-old cached
        // marker. The pull below is what replaces it.
        assertEquals("124", text(main, R.id.tvTemperature));
        pullToRefresh(main);
        assertShows(main, PARIS, 48.8566, 2.3522);
        // The delta of 1 allows for the page rounding the temperature to a whole number.
        assertEquals(TestSupport.get("/forecast?lat=48.8566&lng=2.3522").getAsJsonObject("currently")
                .get("temperature").getAsDouble(), Double.parseDouble(text(main, R.id.tvTemperature)), 1);
    }

    @Test
    public void withoutNetworkAToastSaysSo() throws Exception {
        // A null active network makes the device look offline to anything that asks
        // ConnectivityManager.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        assertEquals(app.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCurrentLocationBroadcastAndTheWidgetShowTheirAddress() throws Exception {
        // With the current-location setting on and the widget extra naming Paris, the home screen
        // opens on Paris.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("KEY_LOCATION_WIDGET", PARIS)).setup().get();
        assertShows(main, PARIS, 48.8566, 2.3522);

        // LocationService saves the place it found and tells the app
        String newYork = "New York, New York, United States";
        PreferenceHelper.saveObjectSPR(TestSupport.address(newYork, 40.7128, -74.006), "KEY_OBJECT_ADDRESS", app);
        // This action makes the home screen rebuild its pages with the new place added.
        app.sendBroadcast(new Intent("com.droidteam.weather.location.service"));
        TestSupport.idle();
        // the rebuild keeps Paris shown: London, the mirror page the pager starts on, is never asked for
        assertNull(ApplicationModules.getInstants().getWeatherData(main, 51.5074, -0.1278));
        // The main background must come from Paris's current icon, which shows that the rebuilt
        // pager reloaded the shown place.
        assertEquals(WeatherUtils.getBackgroundResource(ApplicationModules.getInstants().getWeatherData(main, 48.8566, 2.3522)
                .getCurrently().getIcon()), shadowOf(((ImageView) main.findViewById(R.id.iv_main_background)).getDrawable())
                .getCreatedFromResId());
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Page 1 now holds the current location, ahead of the saved places. Three places, the
        // current one and two mirror pages make six in all.
        pager.setCurrentItem(1, false);
        assertShows(main, newYork, 40.7128, -74.006);
        assertEquals(6, pager.getAdapter().getCount());
    }

    @Test
    public void theAddressPickedInLocationsOrRadarIsShown() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The drawer's location row starts MyLocationActivity; its intent is taken and used to
        // build that screen by hand.
        main.findViewById(R.id.llLocation).performClick();
        Intent toLocations = shadowOf(main).getNextStartedActivity();
        // Pausing matches the lifecycle when another screen covers the home screen, so that back()
        // can resume it.
        controller.pause();
        MyLocationActivity locations = Robolectric.buildActivity(MyLocationActivity.class, toLocations).setup().get();
        // Row 2 is London, the third saved place. Clicking it picks that place and finishes the
        // screen.
        TestSupport.idle();
        ((RecyclerView) locations.findViewById(R.id.rv_my_location)).findViewHolderForAdapterPosition(2)
                .itemView.findViewById(R.id.ll_my_location).performClick();
        back(controller, toLocations, locations);
        assertShows(main, LONDON, 51.5074, -0.1278);

        main.findViewById(R.id.llWeatherRadar).performClick();
        Intent toRadar = shadowOf(main).getNextStartedActivity();
        controller.pause();
        // Built from the intent that the drawer's radar row started.
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, toRadar).setup().get();
        radar.findViewById(R.id.iv_next_radar).performClick(); // London -> Toronto
        // The forecast button finishes the radar screen with the place it shows, Toronto after the
        // one step.
        radar.findViewById(R.id.fab_weather_forecast).performClick();
        back(controller, toRadar, radar);
        assertShows(main, TORONTO, 43.6532, -79.3832);
    }

    // The started activity has finished: its result goes to the home screen, which comes back
    private static void back(ActivityController<MainActivity> home, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        // Delivers the finished screen's result code and intent to the home screen, then resumes
        // it as after a real return.
        shadowOf(home.get()).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        home.resume();
    }

    /**
     * Waits because forecasts load asynchronously, then idles so the page binds the data before
     * the title and temperature are read.
     */
    private void assertShows(final MainActivity main, String name, final double lat, final double lng) throws Exception {
        TestSupport.waitFor(() -> ApplicationModules.getInstants().getWeatherData(main, lat, lng) != null);
        TestSupport.idle();
        WeatherEntity shown = ApplicationModules.getInstants().getWeatherData(main, lat, lng);
        assertEquals(name, ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        // The text is the forecast temperature rounded, so 71.6 shows as "72".
        assertEquals(String.valueOf(Math.round(shown.getCurrently().getTemperature())), text(main, R.id.tvTemperature));
    }

    // A swipe: the pager scrolls over the frames of the display, then settles
    private static void swipe(ViewPager pager, int page) {
        pager.setCurrentItem(page, true);
        // Forty steps of 20 ms give the scroller 800 ms of main-looper time. computeScroll moves
        // the pager after each step, so it settles on the target page.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
    }

    private static String text(MainActivity main, int id) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Reads from the fragment the adapter returns for the current position, so the value is
        // the visible page's text.
        Fragment page = ((DayPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /**
     * Calls the current page's refresh listener directly, as a pull gesture would, then idles
     * twice.
     */
    private static void pullToRefresh(MainActivity main) throws Exception {
        ViewPager pager = main.findViewById(R.id.view_pager);
        ((SwipeRefreshLayout.OnRefreshListener) ((DayPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).onRefresh();
        TestSupport.idle();
        TestSupport.idle();
    }

    // A forecast of the stand-in, kept minutesOld ago, whose temperature is a marker
    private void cache(double lat, double lng, int marker, int minutesOld) throws Exception {
        // Starts from the JSON that TestSupport.get returns for the same path, so the entity is
        // complete, and overwrites only the current temperature.
        JsonObject json = TestSupport.get("/forecast?lat=" + lat + "&lng=" + lng);
        json.getAsJsonObject("currently").addProperty("temperature", marker);
        WeatherEntity entity = WeatherUtils.parseWeatherEntity(json.toString());
        // Backdating updatedTime sets the forecast's age; 20 minutes means now minus 1,200,000 ms.
        entity.setUpdatedTime(System.currentTimeMillis() - minutesOld * 60 * 1000L);
        // Saved under its coordinates in the same store that assertShows reads.
        ApplicationModules.getInstants().saveWeatherData(app, lat, lng, entity);
    }
}
