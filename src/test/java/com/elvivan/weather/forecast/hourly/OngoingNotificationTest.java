/*
 * Tests the ongoing temperature notification. The drawer toggle schedules a half-hour repeating
 * alarm for NotificationService and also starts it. run builds such a service, waits until it
 * stops itself and returns what it posted under id 1122. level stores a fresh forecast at a chosen
 * temperature and reads the icon level. saved() fixes Celsius and 24-hour time; the tests switch
 * these to check the °F icon and the AM/PM clock.
 */
package com.elvivan.weather.forecast.hourly;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.*;

import com.elvivan.weather.forecast.hourly.database.*;
import com.elvivan.weather.forecast.hourly.models.weather.Currently;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.elvivan.weather.forecast.hourly.service.NotificationService;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OngoingNotificationTest {

    private static final String TORONTO = "Toronto, Ontario, Canada";
    private static final double LAT = 43.6532, LNG = -79.3832;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerToggleRunsTheServiceAndAUnitChangeRestartsIt() throws Exception {
        saved();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen's own load fills the store, and the expected text is built from that
        // same forecast.
        TestSupport.waitFor(() -> ApplicationModules.getInstants().getWeatherData(app, LAT, LNG) != null);
        Currently now = ApplicationModules.getInstants().getWeatherData(app, LAT, LNG).getCurrently();
        // The translated summary follows the temperature in parentheses.
        String summary = " (" + WeatherUtils.translateSummary(now.getSummary(), app) + ")";
        ToggleButton ongoing = main.findViewById(R.id.tg_notifi_ongoing);
        ongoing.performClick();
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(1, alarms().size());
        // Request code 0 and the target service identify the alarm's PendingIntent.
        assertEquals(0, shadowOf(alarm.operation).getRequestCode());
        assertEquals(NotificationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());

        // The toggle also starts the service at once, without waiting for the alarm.
        Notification posted = run(shadowOf(app).getNextStartedService());
        long celsius = Math.round(WeatherUtils.fahrenheitToCelsius(now.getTemperature()));
        assertEquals(R.drawable.temp_image_c, posted.icon);
        // The icon level is the whole °C value. Below zero it is 60 minus that value, so -1 °C
        // gives 61.
        assertEquals(celsius < 0 ? 60 - celsius : celsius, posted.iconLevel);
        View shown = posted.contentView.apply(app, null);
        assertEquals(celsius + "°C" + summary, text(shown, R.id.tv_temperature_second));
        assertEquals(TORONTO, text(shown, R.id.tv_address_second));
        // A 24-hour clock, as saved() sets it.
        assertTrue(text(shown, R.id.tv_time_system).matches("\\d\\d:\\d\\d"));

        // Changing the unit cancels the notification and starts the service again, which posts a
        // °F icon and text.
        main.findViewById(R.id.tgTemperature).performClick();
        assertNull(notification());
        posted = run(shadowOf(app).getNextStartedService());
        assertEquals(R.drawable.temp_image_f, posted.icon);
        // In °F the shown value is the stored temperature rounded, with no conversion.
        assertEquals(Math.round(now.getTemperature()) + "°F" + summary, text(posted.contentView.apply(app, null), R.id.tv_temperature_second));

        // Turning the toggle off cancels the alarm and removes the notification.
        ongoing.performClick();
        assertTrue(alarms().isEmpty());
        assertNull(notification());
    }

    @Test
    public void negativeTemperaturesTakeLevelsPastThePositivesAndNoAddressRemoves() throws Exception {
        saved();
        // Turned on directly in preferences, so no home screen or alarm is involved.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", app);
        // 32 °F is 0 °C, which gives level 0.
        assertEquals(0, level(32));
        // (30.2 − 32) × 5/9 = −1, and 60 − (−1) = 61.
        assertEquals(61, level(30.2)); // -1 °C
        assertEquals(75, level(5)); // -15 °C
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        // In °F the level is the °F value itself, and negatives count from 140: -1 gives 141 and
        // -10 gives 150.
        assertEquals(50, level(50));
        assertEquals(141, level(-1));
        assertEquals(150, level(-10));
        // The 12-hour setting gives a time followed by AM or PM.
        assertTrue(text(notification().contentView.apply(app, null), R.id.tv_time_system).matches("\\d\\d:\\d\\d [AP]M"));

        // After the only saved place is removed, the run ends with no notification under 1122,
        // although one was posted before.
        Preference.removeDataBase(app, 0);
        assertNull(run(new Intent(app, NotificationService.class)));
    }

    /**
     * Toronto is the only place, with the Fahrenheit and 12-hour settings stored as "false".
     */
    private void saved() {
        TestSupport.startServer();
        Preference.addDataBase(app, TestSupport.address(TORONTO, LAT, LNG));
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", app);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", app);
    }

    // the icon level for a fresh cached forecast at this temperature (°F)
    private int level(double fahrenheit) throws Exception {
        JsonObject json = TestSupport.get("/forecast?lat=" + LAT + "&lng=" + LNG);
        json.getAsJsonObject("currently").addProperty("temperature", fahrenheit);
        // Stamped with the current time, so the cached forecast is fresh.
        WeatherEntity weather = new Gson().fromJson(json, WeatherEntity.class);
        weather.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.getInstants().saveWeatherData(app, LAT, LNG, weather);
        // Runs the service once and returns the icon level of the notification it left.
        return run(new Intent(app, NotificationService.class)).iconLevel;
    }

    private Notification run(Intent intent) throws Exception {
        assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1.
        NotificationService service = Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1).get();
        // The service works asynchronously; it is done once it has stopped itself.
        TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
        return notification();
    }

    private Notification notification() {
        // Null when no notification with id 1122 is posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1122);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }
}
