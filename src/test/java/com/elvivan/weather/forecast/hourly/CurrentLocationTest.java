/*
 * Drives the current-location flow under Robolectric. A last known GPS location is set on the
 * shadowed LocationManager, LocationService is run, and then the FetchAddressIntentService it
 * starts is run. The test waits for a new broadcast carrying ACTION and reads the Address saved
 * under KEY_OBJECT_ADDRESS. AnsweringGeocoder replaces Geocoder for every test here and answers
 * with whatever its static list holds, so each test chooses between a geocoder result and an empty
 * one. setUp empties that shared list and grants the location permissions before each test.
 */
package com.elvivan.weather.forecast.hourly;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.Toolbar;

import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.service.FetchAddressIntentService;
import com.elvivan.weather.forecast.hourly.service.LocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CurrentLocationTest.AnsweringGeocoder.class)
public class CurrentLocationTest {
    /**
     * broadcasts() counts only broadcasts with this action, so one more of them means an address
     * lookup has finished.
     */
    private static final String ACTION = "com.droidteam.weather.location.service";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServer();
        // answer is static and outlives a single test, so without this clear one test's geocoder
        // results would reach the next.
        AnsweringGeocoder.answer.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void homeScreenStartsTheServiceAndShowsTheFoundAddressAsFirstPage() throws Exception {
        // The current-location page is switched on before the activity is built, so the toolbar
        // first shows the txt_current_location placeholder.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        setFix(48.8566, 2.3522);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(main.getString(R.string.txt_current_location), toolbar.getTitle().toString());

        // The home screen starts LocationService itself. nextStarted picks that intent out of the
        // started-services queue, and run executes it and the address fetch that follows.
        run(nextStarted(LocationService.class));
        assertEquals("Ile-de-France, France", awaitAddress().getFormatted_address());
        // The title is checked only after idling, because the found address reaches the toolbar
        // after the broadcast.
        TestSupport.idle();
        assertEquals("Ile-de-France, France", toolbar.getTitle().toString());
        // The saved Address keeps the location's latitude, 48.8566, to within 1e-4.
        Address saved = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, app);
        assertEquals(48.8566, saved.getGeometry().getLocation().getLat(), 1e-4);
    }

    @Test
    public void formatAddressGivesRegionAndCountryOrTheFullAddress() throws Exception {
        assertEquals("Ontario, Canada", locate(43.6532, -79.3832));
        assertEquals("Mexico", locate(19.4326, -99.1332)); // the stand-in knows no region there
        // With KEY_SHOW_FULL_ADDRESS on, the whole address is returned: three parts here instead
        // of the region and country pair.
        PreferenceHelper.saveBooleanSPR("KEY_SHOW_FULL_ADDRESS", true, app);
        assertEquals("London, England, United Kingdom", locate(51.5074, -0.1278));
    }

    @Test
    public void addressComesFromGeocoderThenTheCachedPlaceThenTheServer() throws Exception {
        // The geocoder address has four lines, and the expected short form is its last two, "Geo
        // Region, Geo Country".
        android.location.Address found = new android.location.Address(Locale.US);
        String[] lines = {"1 Main St", "Springfield", "Geo Region", "Geo Country"};
        for (int i = 0; i < lines.length; i++) {
            found.setAddressLine(i, lines[i]);
        }
        AnsweringGeocoder.answer.add(found);
        assertEquals("Geo Region, Geo Country", locate(43.6532, -79.3832));

        // The geocoder now answers nothing, yet the same coordinates still give the earlier
        // geocoder result, so the place kept from the last lookup wins over the server.
        AnsweringGeocoder.answer.clear();
        assertEquals("Geo Region, Geo Country", locate(43.6532, -79.3832)); // the server would say Ontario
        // A different place with no kept result falls through to the server's answer.
        assertEquals("Berlin, Germany", locate(52.52, 13.405));

        android.location.Address oneLine = new android.location.Address(Locale.US);
        oneLine.setAddressLine(0, "1 Main St, Springfield, Geo Country"); // the whole address in line 0
        AnsweringGeocoder.answer.add(oneLine);
        PreferenceHelper.saveBooleanSPR("KEY_SHOW_FULL_ADDRESS", true, app);
        assertEquals("1 Main St, Springfield, Geo Country", locate(48.8566, 2.3522));
    }

    /** Android's Geocoder answering what the test sets (no geocoding backend in a test). */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * This list is shared by all calls. getFromLocation returns a copy of it and ignores lat,
         * lng and max, so every lookup gets the same answer whatever the coordinates or limit.
         */
        static final List<android.location.Address> answer = new ArrayList<>();

        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            return new ArrayList<>(answer);
        }
    }

    /**
     * Runs the whole lookup for one place using a plain service intent, not one started by an
     * activity, and returns the formatted address read from preferences.
     */
    private String locate(double lat, double lng) throws Exception {
        setFix(lat, lng);
        run(new Intent(app, LocationService.class));
        return awaitAddress().getFormatted_address();
    }

    /**
     * Only the GPS provider receives a last known location, and it is timestamped with the current
     * clock.
     */
    private void setFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    // Runs LocationService, then the FetchAddressIntentService it starts, as Android would.
    private void run(Intent locationIntent) throws Exception {
        // startCommand(0, 1) passes flags 0 and start id 1. The address service can be run only
        // after LocationService has queued its start intent.
        Robolectric.buildService(LocationService.class, locationIntent).create().startCommand(0, 1);
        Intent fetch = nextStarted(FetchAddressIntentService.class);
        Robolectric.buildService(FetchAddressIntentService.class, fetch).create().startCommand(0, 1);
    }

    /**
     * Polls through TestSupport.waitFor, draining the started-services queue until an intent for
     * the requested class turns up. Intents of other classes met before it are taken off the
     * queue. The one-element array lets the lambda hand its result back out.
     */
    private Intent nextStarted(final Class<?> service) throws Exception {
        final Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            for (Intent i = shadowOf(app).getNextStartedService(); i != null && found[0] == null;
                 i = shadowOf(app).getNextStartedService()) {
                if (service.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Address awaitAddress() throws Exception {
        // The count is taken when this method is called, so the wait ends only on a broadcast sent
        // after that point. The address itself is read back from preferences, not from the
        // broadcast.
        final int before = broadcasts();
        TestSupport.waitFor(() -> broadcasts() > before);
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, app);
    }

    private int broadcasts() {
        int n = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            n += ACTION.equals(sent.getAction()) ? 1 : 0;
        }
        return n;
    }
}
