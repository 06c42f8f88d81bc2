/*
 * Tapping a day in the home page's 7-day list opens HourlyWeatherFragment, which fetches that
 * day's hours and caches them under latitude, longitude and the day's timestamp. The test compares
 * the shown hours with the JSON TestSupport.get returns for the same query. It repeats this for
 * New York on the same date, which shows that the cache key includes the place. It then cuts the
 * network: a cached day still opens, and an uncached day only raises a toast. The helpers find the
 * fragment in fragment_container and check its list and progress bar.
 */
package com.elvivan.weather.forecast.hourly;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivan.weather.forecast.hourly.adapter.DayPagerAdapter;
import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.fragments.HourlyWeatherFragment;
import com.elvivan.weather.forecast.hourly.models.weather.DataHour;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DayHoursTest {

    @Test
    public void aTappedDayShowsItsHoursAskedOnceThenKept() throws Exception {
        final MainActivity main = TestSupport.openHome();
        WeatherEntity shown = ApplicationModules.getInstants().getWeatherData(main, 43.6532, -79.3832);
        // The second daily entry's time, in epoch seconds, is used both as the cache key and as
        // the request's time parameter.
        final long day = shown.getDaily().getData().get(1).getTime();

        tapDay(main, 1); // asks the stand-in for that date; the answer is kept under the place and date (the request's extra)
        TestSupport.waitFor(() -> ApplicationModules.getInstants().getHourlyWeatherData(main, 43.6532, -79.3832, day) != null);
        TestSupport.idle();
        JsonArray asked = TestSupport.get("/forecast?lat=43.6532&lng=-79.3832&time=" + day).getAsJsonObject("hourly").getAsJsonArray("data");
        // The list must hold exactly as many rows as the JSON's hourly data, with the progress bar
        // hidden.
        ListView hours = shownHours(main, asked.size());
        assertEquals(asked.get(0).getAsJsonObject().get("time").getAsLong(), ((DataHour) hours.getAdapter().getItem(0)).getTime());
        // The header date is the day at the forecast's own offset; the offset string, in hours,
        // becomes seconds, so "-5" gives −18000.
        String date = DateTimeFormatter.ofPattern("MMM dd", Locale.getDefault())
                .format(Instant.ofEpochSecond(day).atOffset(ZoneOffset.ofTotalSeconds((int) (Float.parseFloat(shown.getOffset()) * 3600))));
        assertEquals(main.getString(R.string.title_hourly_weather) + " " + date, text(main, R.id.tv_hourly_time));
        // Up closes the details so the next tap starts again from the home page.
        TestSupport.up((ViewGroup) details(main).findViewById(R.id.toolbar_hourly));

        // New York shares Toronto's time zone, so its day has the same date: its own hours are asked for and kept
        Preference.addDataBase(main, TestSupport.address("New York, New York, United States", 40.7128, -74.006));
        main.reloadAddresses("New York, New York, United States");
        TestSupport.waitFor(() -> ApplicationModules.getInstants().getWeatherData(main, 40.7128, -74.006) != null);
        TestSupport.idle();
        // The same timestamp for New York's second day means the cache can tell the two entries
        // apart only by place.
        assertEquals(day, ApplicationModules.getInstants().getWeatherData(main, 40.7128, -74.006).getDaily().getData().get(1).getTime());
        tapDay(main, 1);
        TestSupport.waitFor(() -> ApplicationModules.getInstants().getHourlyWeatherData(main, 40.7128, -74.006, day) != null);
        TestSupport.idle();
        JsonArray askedHere = TestSupport.get("/forecast?lat=40.7128&lng=-74.006&time=" + day).getAsJsonObject("hourly").getAsJsonArray("data");
        // Comparing the first hour's temperature catches New York being shown Toronto's kept
        // hours, as long as the two temperatures differ.
        assertEquals(askedHere.get(0).getAsJsonObject().get("temperature").getAsDouble(),
                ((DataHour) shownHours(main, askedHere.size()).getAdapter().getItem(0)).getTemperature(), 0.001);
        TestSupport.up((ViewGroup) details(main).findViewById(R.id.toolbar_hourly));

        // without network: the day kept before is found again by its place and date, another day shows the toast
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapDay(main, 1);
        shownHours(main, asked.size());
        TestSupport.up((ViewGroup) details(main).findViewById(R.id.toolbar_hourly));
        // Day 2 was never fetched, so with no network there is nothing to show except the toast.
        tapDay(main, 2);
        assertEquals(main.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, details(main).findViewById(R.id.progressBar).getVisibility());
    }

    // taps a day in the home page's 7-day row
    private static void tapDay(MainActivity main, int position) throws Exception {
        // Uses the current pager page's fragment. The row has to be laid out already, because
        // findViewHolderForAdapterPosition returns null otherwise.
        ViewPager pager = main.findViewById(R.id.view_pager);
        Fragment page = ((DayPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        RecyclerView days = page.getView().findViewById(R.id.rvDay);
        days.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_day_of_week).performClick();
        TestSupport.idle();
    }

    private static View details(MainActivity main) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Fails the test if anything other than the hourly details fragment is on top.
        assertTrue(shown instanceof HourlyWeatherFragment);
        return shown.getView();
    }

    private static ListView shownHours(MainActivity main, int count) {
        ListView hours = details(main).findViewById(R.id.lvHour);
        assertEquals(count, hours.getAdapter().getCount());
        assertEquals(View.GONE, details(main).findViewById(R.id.progressBar).getVisibility());
        return hours;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) details(main).findViewById(id)).getText().toString();
    }
}
