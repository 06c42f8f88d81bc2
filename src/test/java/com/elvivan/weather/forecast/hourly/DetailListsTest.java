/*
 * Covers the "more hours" and "more days" lists reached from a home page, and
 * WeatherDetailsAdapter used on its own. openHome goes through SettingActivity's Done with Toronto
 * saved and °F preset, then builds MainActivity from the intent Done started and moves to
 * Toronto's page. The first test checks row counts, the temperature shown before and after the
 * drawer's unit toggle, the drawer lock, and Up. The second builds Paris adapters in daily and
 * hourly modes and checks which parts of a row are shown and how its dates are formatted.
 */
package com.elvivan.weather.forecast.hourly;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvivan.weather.forecast.hourly.activities.SettingActivity;
import com.elvivan.weather.forecast.hourly.adapter.DayPagerAdapter;
import com.elvivan.weather.forecast.hourly.adapter.WeatherDetailsAdapter;
import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.fragments.DayListFragment;
import com.elvivan.weather.forecast.hourly.fragments.HourlyWeatherFragment2;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailListsTest {

    @Test
    public void moreHoursAndMoreDaysListEveryEntryAndUpReturnsHome() throws Exception {
        final MainActivity main = openHome();
        // Page 2 is Toronto's. The fragment is taken from the pager's adapter so its views can be
        // clicked directly.
        Fragment page = ((DayPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter()).getItem(2);
        WeatherEntity shown = ApplicationModules.getInstants().getWeatherData(main, 43.6532, -79.3832);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        // llMoreHour opens HourlyWeatherFragment2 in fragment_container.
        page.getView().findViewById(R.id.llMoreHour).performClick();
        TestSupport.idle();
        ListView hours = details(main, HourlyWeatherFragment2.class).findViewById(R.id.lvHour);
        assertTrue(hours.getAdapter() instanceof WeatherDetailsAdapter);
        // One row per hourly entry, with nothing filtered out.
        assertEquals(shown.getHourly().getData().size(), hours.getAdapter().getCount());
        double first = shown.getHourly().getData().get(0).getTemperature();
        // The row rounds the °F value; for example, 71.6 shows as "72".
        assertEquals(String.valueOf(Math.round(first)), text(firstRow(hours), R.id.tvTemperature)); // °F, as chosen
        // The drawer stays locked closed while a details list is open.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));

        // °F -> °C in the drawer re-renders the open list
        ((ToggleButton) main.findViewById(R.id.navigation_drawer).findViewById(R.id.tgTemperature)).performClick();
        TestSupport.idle();
        // After the toggle, the same row gives °C = (F − 32) × 5 / 9; for example, 71.6 becomes
        // 22.
        assertEquals(String.valueOf(Math.round((first - 32) * 5 / 9)), text(firstRow(hours), R.id.tvTemperature));

        // Up on toolbar_hourly empties the back stack, unlocks the drawer and restores the place
        // title.
        TestSupport.up((ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.toolbar_hourly));
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals("Toronto, Ontario, Canada", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());

        // llMoreDay opens DayListFragment on the same home page.
        page.getView().findViewById(R.id.llMoreDay).performClick();
        TestSupport.idle();
        ListView days = details(main, DayListFragment.class).findViewById(R.id.lvDay);
        assertEquals(shown.getDaily().getData().size(), days.getAdapter().getCount());
        // The daily maximum is shown in °C, because the unit switched above still applies.
        long max = Math.round((shown.getDaily().getData().get(0).getTemperatureMax() - 32) * 5 / 9);
        assertEquals(String.valueOf(max), text(firstRow(days), R.id.tvMaxTemperature));
        // The daily list closes through its own toolbar, toolbar_daily.
        TestSupport.up((ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.toolbar_daily));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void theModeChoosesTheListAndTheRowAndADayIsDatedInItsPlacesZone() throws Exception {
        TestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // Paris's forecast is parsed from the JSON string through WeatherUtils, the same way the
        // app reads it.
        WeatherEntity paris = WeatherUtils.parseWeatherEntity(TestSupport.get("/forecast?lat=48.8566&lng=2.3522").toString());
        // The parent is only for inflating rows in getView; it is never attached to a window.
        FrameLayout parent = new FrameLayout(app);

        // as DayListFragment: no hourly list; from the first home page the offset is the device's (here 0), not Paris'
        WeatherDetailsAdapter daily = new WeatherDetailsAdapter(app, null, new ArrayList<Object>(paris.getDaily().getData()),
                paris.getTimezone(), 0, WeatherConstants.MODE_DAILY, false, true, false);
        // In daily mode the hourly list is null, and the count follows the daily entries.
        assertEquals(paris.getDaily().getData().size(), daily.getCount());
        View row = daily.getView(0, null, parent);
        assertEquals(View.GONE, row.findViewById(R.id.llTemperature).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.llMinMaxTemperature).getVisibility());
        // The date is expected in Paris's zone even though the offset passed is 0, so the row
        // dates days by the timezone name.
        ZonedDateTime today = Instant.ofEpochSecond(paris.getDaily().getData().get(0).getTime()).atZone(ZoneId.of(paris.getTimezone()));
        assertEquals(DateTimeFormatter.ofPattern("MMM dd", Locale.getDefault()).format(today), text(row, R.id.tvTimeHour));
        assertEquals(DateTimeFormatter.ofPattern("EEEE", Locale.getDefault()).format(today), text(row, R.id.tvDateHourly));

        // In hourly mode the daily list is null, and the offset is 3600000 ms, one hour.
        WeatherDetailsAdapter hourly = new WeatherDetailsAdapter(app, new ArrayList<Object>(paris.getHourly().getData()), null,
                paris.getTimezone(), 3600000, WeatherConstants.MODE_HOURLY, false, true, false);
        assertEquals(paris.getHourly().getData().size(), hourly.getCount());
        row = hourly.getView(0, null, parent);
        // The mode decides the row layout: a single temperature for hours, a minimum and maximum
        // pair for days.
        assertEquals(View.VISIBLE, row.findViewById(R.id.llTemperature).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.llMinMaxTemperature).getVisibility());
        assertEquals("C", text(row, R.id.tvTypeTemperature));
    }

    // Settings' Done with a saved address, then that address's home page once its forecast is in
    private static MainActivity openHome() throws Exception {
        TestSupport.startServer();
        Preference.addDataBase(RuntimeEnvironment.getApplication(), TestSupport.address("Toronto, Ontario, Canada", 43.6532, -79.3832));
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Done is pressed only once the °F toggle has been preset.
        TestSupport.waitFor(() -> ((ToggleButton) settings.findViewById(R.id.tgTemperature_setting)).isChecked());
        settings.findViewById(R.id.tvDone).performClick();
        // Done starts MainActivity, and that intent is reused so the home screen opens the way
        // Done sends it.
        Intent next = shadowOf(settings).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2, false); // page 1 is the current location
        // Returns only after Toronto's forecast is cached and the main looper is idle, so every
        // page view is filled.
        TestSupport.waitFor(() -> ApplicationModules.getInstants().getWeatherData(main, 43.6532, -79.3832) != null);
        TestSupport.idle();
        return main;
    }

    private static View details(MainActivity main, Class<?> type) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Fails the test if the fragment on top is not of the expected type.
        assertTrue(type.isInstance(shown));
        return shown.getView();
    }

    private static View firstRow(ListView list) {
        // Builds a fresh row from the adapter's current data instead of reading a ListView child,
        // so it works even when the list has not been laid out.
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

}
