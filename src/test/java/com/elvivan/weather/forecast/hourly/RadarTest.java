/*
 * Robolectric tests that drive the radar screen from start to finish. setUp seeds two saved
 * addresses and the unit preferences. Each test then builds RadarActivity from an intent whose
 * ADDRESS_ID is "lat,lng" text, and checks the URL loaded into its WebView. That URL points at the
 * local server on port 8765 and carries the radar type, coordinates, temperature unit and speed
 * unit as query parameters. The start, click and menuItem helpers all idle the main looper, so
 * posted view updates land before the assertions read them.
 */
package com.elvivan.weather.forecast.hourly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvivan.weather.forecast.hourly.activities.MyLocationActivity;
import com.elvivan.weather.forecast.hourly.activities.radar.RadarActivity;
import com.elvivan.weather.forecast.hourly.adapter.DayPagerAdapter;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {
    private static final String TORONTO = "Toronto, Ontario, Canada";
    private static final String PARIS = "Paris, France";
    /**
     * Prefix of every expected URL. The type name follows "type=" directly, so checks use
     * startsWith up to "width=" and leave the size parameters unchecked.
     */
    private static final String RADAR = "http://127.0.0.1:8765/radar?type=";

    /**
     * Reassigned by start() and read by every other helper, so start() must run before any of
     * them.
     */
    private RadarActivity radar;

    @Before
    public void setUp() {
        TestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // Insert order fixes the indices the wrap checks rely on: Toronto is index 0 and Paris
        // index 1.
        Preference.addDataBase(app, TestSupport.address(TORONTO, 43.6532, -79.3832));
        Preference.addDataBase(app, TestSupport.address(PARIS, 48.8566, 2.3522));
        // what the settings screen stores on Done
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        // Celsius and kilometres, which give "unit=C&speed=Kmh" in the first expected URL.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", app);
        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", app);
    }

    @Test
    public void homeRadarButtonOpensTheShownAddressAndBackShowsTheLastOne() throws Exception {
        // setup() runs the activity through create, start and resume, so the pager and its pages
        // exist.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Passing false skips the smooth scroll, so the page change takes effect at once.
        pager.setCurrentItem(2, false); // Paris
        TestSupport.idle();
        ((DayPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.btn_radar_address).performClick();
        // The shadow records started intents; the radar button must send the shown page's
        // coordinates as "lat,lng".
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("48.8566,2.3522", open.getStringExtra("ADDRESS_ID"));

        // The radar screen is built from the very intent the home button sent.
        start(open);
        // No radar type is stored yet, so TEMPERATURE is the default. url() is also the assertion
        // message, so a failure prints the URL that was actually loaded.
        assertTrue(url(), url().startsWith(RADAR + "TEMPERATURE&lat=48.8566&lng=2.3522&unit=C&speed=Kmh&width="));
        assertEquals(PARIS, text(R.id.tv_address_radar));
        assertEquals("Temperature", text(R.id.tv_type_radar));
        assertEquals("° C", text(R.id.tv_type_temperate_radar));
        // The chart button toggles the temperature legend: the first click makes it INVISIBLE
        // rather than GONE, and the second click shows it again.
        click(R.id.btn_menu_chart_radar);
        assertEquals(View.INVISIBLE, radar.findViewById(R.id.view_temperature_radar).getVisibility());
        click(R.id.btn_menu_chart_radar);
        assertEquals(View.VISIBLE, radar.findViewById(R.id.view_temperature_radar).getVisibility());

        click(R.id.btn_drop_menu_radar);
        // The selected type's label is black and the others are white; row 0 is Temperature and
        // row 2 is Wind, as in the types array of the third test.
        assertEquals(radar.getResources().getColor(R.color.black), menuItem(0).getCurrentTextColor()); // the default type
        assertEquals(radar.getResources().getColor(R.color.white), menuItem(2).getCurrentTextColor());
        ((View) menuItem(2).getParent()).performClick(); // Wind
        // Lets the row's click handling finish before the stored type and the URL are read.
        TestSupport.idle();
        // The choice is persisted, so a later radar screen would open on Wind.
        assertEquals("WIND", PreferenceHelper.getRadarType(radar));
        assertTrue(url(), url().startsWith(RADAR + "WIND&lat=48.8566"));
        assertEquals("Wind", text(R.id.tv_type_radar));
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());

        // From Paris at index 1 of 2, next goes to index 0, Toronto, and the type stays Wind.
        click(R.id.iv_next_radar); // wraps from the last address to the first
        assertTrue(url(), url().startsWith(RADAR + "WIND&lat=43.6532&lng=-79.3832"));
        // Back sets RESULT_OK with the name of the address last shown, not the one that was
        // opened.
        radar.onBackPressed();
        ShadowActivity shadow = shadowOf(radar);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(TORONTO, shadow.getResultIntent().getStringExtra("ADDRESS_NAME"));
        // The two activities were built separately, so the result is handed over by hand; the home
        // pager then moves to Toronto's page, item 1.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadow.getResultIntent());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void addressesWrapAndTheAddressListAndDrawerRowsLeadOn() throws Exception {
        // Opens straight on Paris; start() supplies the target class, so the intent needs only the
        // extra.
        start(new Intent().putExtra("ADDRESS_ID", "48.8566,2.3522"));
        // From index 1 (Paris), previous goes to index 0 (Toronto).
        click(R.id.iv_previous_radar);
        assertTrue(url(), url().contains("lat=43.6532"));
        click(R.id.iv_previous_radar); // wraps from the first address to the last
        // Index 0 minus one lands on the last index, 1, so Paris is shown again.
        assertTrue(url(), url().contains("lat=48.8566"));
        assertEquals(PARIS, text(R.id.tv_address_radar));

        // Tapping the address title opens the saved-locations list.
        click(R.id.tv_address_radar);
        Intent list = shadowOf(radar).getNextStartedActivity();
        assertEquals(MyLocationActivity.class.getName(), list.getComponent().getClassName());
        MyLocationActivity locations = Robolectric.buildActivity(MyLocationActivity.class, list).setup().get();
        RecyclerView rows = locations.findViewById(R.id.rv_my_location);
        // Row 0 is Toronto; the click sets the list's result intent, which receiveResult passes
        // back below.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_my_location).performClick();
        shadowOf(radar).receiveResult(list, Activity.RESULT_OK, shadowOf(locations).getResultIntent());
        // The radar screen takes the returned address and reloads the WebView for it.
        assertEquals(TORONTO, text(R.id.tv_address_radar));
        assertTrue(url(), url().contains("lat=43.6532"));

        click(R.id.btn_menu_radar);
        DrawerLayout drawer = radar.findViewById(R.id.drawer_layout_radar);
        for (int i = 0; i < 10 && !drawer.isDrawerOpen(GravityCompat.START); i++) { // frames run the slide
            // Drawing into a throwaway 10x10 bitmap triggers a frame. Ten tries bound the loop,
            // and the assertion below reports a drawer that never opens.
            radar.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
            TestSupport.idle();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The drawer's location row also opens the saved-locations list.
        click(R.id.llLocation);
        assertEquals(MyLocationActivity.class.getName(), shadowOf(radar).getNextStartedActivity().getComponent().getClassName());
        // Moves to Paris first, so the home row's result shows a reset to the first address rather
        // than the one on screen.
        click(R.id.iv_next_radar);
        click(R.id.llHome); // home shows the first address
        // Home finishes the radar screen and returns a result instead of starting a new activity.
        assertTrue(radar.isFinishing());
        assertEquals(TORONTO, shadowOf(radar).getResultIntent().getStringExtra("ADDRESS_NAME"));
    }

    @Test
    public void defaultTypeUnitChangesAndEveryTypeGiveTheStandInsRadarPage() throws Exception {
        // setUp stored Celsius, so the toggle below switches to Fahrenheit.
        start(new Intent().putExtra("ADDRESS_ID", "43.6532,-79.3832"));
        assertEquals("Temperature", text(R.id.tv_type_radar)); // no type stored yet
        click(R.id.tgTemperature); // °F in the drawer's settings
        // One toggle flips the stored flag and reloads the page at once with unit=F.
        assertTrue(url(), url().startsWith(RADAR + "TEMPERATURE&lat=43.6532&lng=-79.3832&unit=F&speed=Kmh"));
        assertEquals("° F", text(R.id.tv_type_temperate_radar));

        // The order must match the drop-down rows, because i is both the row position and the
        // index of the expected type.
        String[] types = {"TEMPERATURE", "RAIN", "WIND", "CLOUDS", "PRESSURE", "WAVES"};
        for (int i = 0; i < types.length; i++) {
            // The menu is reopened each round because a selection closes it.
            click(R.id.btn_drop_menu_radar);
            ((View) menuItem(i).getParent()).performClick();
            TestSupport.idle();
            assertTrue(url(), url().startsWith(RADAR + types[i] + "&lat=43.6532&lng=-79.3832&unit=F&speed=Kmh"));
            // A 200 answer for every type shows that each URL the app builds is accepted by the
            // server.
            assertEquals(200, status(url()));
        }
        click(R.id.tgDistance); // miles: the waves page shows wind speeds
        // Only the speed parameter changes, from Kmh to Mph; the type stays WAVES.
        assertTrue(url(), url().startsWith(RADAR + "WAVES&lat=43.6532&lng=-79.3832&unit=F&speed=Mph"));

        click(R.id.btn_drop_menu_radar);
        ConnectivityManager cm = (ConnectivityManager) radar.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, picking Rain must be refused: a toast appears and the stored
        // type stays WAVES.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((View) menuItem(1).getParent()).performClick();
        assertEquals(radar.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals("WAVES", PreferenceHelper.getRadarType(radar));
    }

    private void start(Intent intent) throws Exception {
        // Sets the class explicitly, so callers can pass bare intents; idling afterwards lets the
        // first page load run.
        radar = Robolectric.buildActivity(RadarActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), RadarActivity.class))
                .setup().get();
        TestSupport.idle();
    }

    private void click(int id) throws Exception {
        radar.findViewById(id).performClick();
        TestSupport.idle();
    }

    private String text(int id) {
        return ((TextView) radar.findViewById(id)).getText().toString();
    }

    /**
     * Returns only the most recent loadUrl, so each check sees the latest reload.
     */
    private String url() {
        return shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
    }

    /**
     * Idles first so the RecyclerView lays out its rows; findViewHolderForAdapterPosition gives
     * null for a row that has not been laid out.
     */
    private TextView menuItem(int position) throws Exception {
        TestSupport.idle();
        RecyclerView menu = radar.findViewById(R.id.rv_drop_menu);
        return menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_type_map_radar);
    }

    private static int status(String url) throws Exception { // the stand-in checks type, units and size
        // A plain GET whose status code is read and whose body is not consumed.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }
}
