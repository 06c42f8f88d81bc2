/*
 * Robolectric test that goes from the settings screen to the home screen and flips the drawer's
 * temperature, distance and time-format toggles. Each toggle must write its preference string and
 * re-render the current page from the cached forecast. The temperature toggle must also start
 * NotificationService again. Expected numbers are computed from the cached WeatherEntity, whose
 * values the helpers convert from Fahrenheit and miles per hour.
 */
package com.elvivan.weather.forecast.hourly;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvivan.weather.forecast.hourly.activities.SettingActivity;
import com.elvivan.weather.forecast.hourly.adapter.DayPagerAdapter;
import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.elvivan.weather.forecast.hourly.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnitsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerTogglesSaveReRenderTheHomePageAndRestartTheOngoingNotification() throws Exception {
        TestSupport.startServer();
        Preference.addDataBase(app, TestSupport.address("Toronto, Ontario, Canada", 43.6532, -79.3832));
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings toggles fill in after loading; a checked Fahrenheit toggle shows they are
        // ready, and the home page below starts in F.
        TestSupport.waitFor(() -> ((ToggleButton) settings.findViewById(R.id.tgTemperature_setting)).isChecked());
        // Turns on the second notification option, so a restart of the notification service can be
        // observed later.
        settings.findViewById(R.id.tg_notifi_second_settings).performClick();
        settings.findViewById(R.id.tvDone).performClick();
        // Done starts MainActivity, and building it from that intent keeps its extras.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        TestSupport.waitFor(() -> ApplicationModules.getInstants().getWeatherData(main, 43.6532, -79.3832) != null);
        TestSupport.idle();
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(main, 43.6532, -79.3832);
        assertEquals("F", text(main, R.id.tvTypeTemperature));
        // Empties the started-services queue, so the assertion after the toggle sees only the
        // service it started.
        shadowOf(app).clearStartedServices();

        main.findViewById(R.id.tgTemperature).performClick();
        assertEquals("false", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", app));
        assertEquals("C", text(main, R.id.tvTypeTemperature));
        // For example, 68°F gives (68 − 32) × 5 / 9 = 20.
        assertEquals(celsius(weather.getCurrently().getTemperature()), Integer.parseInt(text(main, R.id.tvTemperature)));
        assertEquals(celsius(weather.getDaily().getData().get(0).getTemperatureMax()), Integer.parseInt(text(main, R.id.tvMaxTemperature)));
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        main.findViewById(R.id.tgDistance).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_KM_DISTANCE", app));
        assertEquals(app.getString(R.string.distance_km), text(main, R.id.tvSpeed));
        // For example, 10 mph × 1.609344 = 16.09, shown as 16.
        assertEquals(Math.round(weather.getCurrently().getWindSpeed() * 1.609344), Integer.parseInt(text(main, R.id.tvWindSpeed)));

        main.findViewById(R.id.tg_time_format_menu).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", app));
        assertEquals(View.VISIBLE, page(main).findViewById(R.id.tv_type_time).getVisibility());
        // 12-hour format looks like "06:42 AM".
        assertTrue(text(main, R.id.tvSunrise).matches("\\d\\d:\\d\\d [AP]M"));

        // the current location's page, with no forecast yet, shows no made-up values
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // Empty text, not zero, for every value.
        assertEquals("", text(main, R.id.tvTemperature));
        assertEquals("", text(main, R.id.tvWindSpeed));
    }

    private static long celsius(double fahrenheit) {
        // Converts first and rounds last, so 68.6°F gives 20.33, which rounds to 20.
        return Math.round((fahrenheit - 32) * 5 / 9);
    }

    private static View page(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        return ((DayPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) page(main).findViewById(id)).getText().toString();
    }
}
