/*
 * Robolectric test of the first start. With the local server running and a saved Toronto address,
 * Done on the settings screen must open MainActivity. That address's page must then show the
 * server's current temperature, and the toolbar must show the address name. TestSupport supplies
 * the server, the address, the waiting and the looper idling.
 */
package com.elvivan.weather.forecast.hourly;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvivan.weather.forecast.hourly.activities.SettingActivity;
import com.elvivan.weather.forecast.hourly.adapter.DayPagerAdapter;
import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void doneOpensHomeWithTheServersForecastForASavedAddress() throws Exception {
        TestSupport.startServer();
        // Saves the address before SettingActivity starts, so the home pager has a page for it.
        Preference.addDataBase(RuntimeEnvironment.getApplication(), TestSupport.address("Toronto, Ontario, Canada", 43.6532, -79.3832));

        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // the stand-in's IP location is in the United States: °F is preset
        TestSupport.waitFor(() -> ((ToggleButton) settings.findViewById(R.id.tgTemperature_setting)).isChecked());
        settings.findViewById(R.id.tvDone).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(2, false); // page 1 is the current location, page 2 the saved address
        // Waits until the forecast for these coordinates is stored, then idles so the page can
        // show it.
        TestSupport.waitFor(() -> ApplicationModules.getInstants().getWeatherData(main, 43.6532, -79.3832) != null);
        TestSupport.idle();

        WeatherEntity shown = ApplicationModules.getInstants().getWeatherData(main, 43.6532, -79.3832);
        assertNotNull(shown);
        // Asks the server directly for the same coordinates to get the expected current
        // temperature.
        JsonObject computed = TestSupport.get("/forecast?lat=43.6532&lng=-79.3832").getAsJsonObject("currently");
        // The stored temperature may differ from the server's by up to 0.5.
        assertEquals(computed.get("temperature").getAsDouble(), shown.getCurrently().getTemperature(), 0.5);
        Fragment page = ((DayPagerAdapter) pager.getAdapter()).getItem(2);
        TextView temperature = page.getView().findViewById(R.id.tvTemperature);
        // The label shows the rounded temperature with no unit; for example, 21.6 is shown as
        // "22".
        assertEquals(String.valueOf(Math.round(shown.getCurrently().getTemperature())), temperature.getText().toString());
        assertEquals("Toronto, Ontario, Canada", ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getTitle());
    }
}
