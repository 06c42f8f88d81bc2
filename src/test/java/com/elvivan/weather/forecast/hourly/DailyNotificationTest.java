/*
 * Checks the daily weather notification. The drawer toggle schedules three repeating AlarmService
 * alarms, and running AlarmService posts notification 1100 with the place and its current
 * temperature. saved() sets up a remembered Toronto address and the temperature unit, cache()
 * plants a forecast of a chosen age, and TestSupport.clock sets the time of day. ZONE is put back
 * after each test in case a test changed the default time zone.
 */
package com.elvivan.weather.forecast.hourly;

import android.app.*;
import android.content.*;
import android.widget.ToggleButton;

import com.elvivan.weather.forecast.hourly.database.*;
import com.elvivan.weather.forecast.hourly.models.weather.Currently;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.elvivan.weather.forecast.hourly.service.AlarmService;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import static com.elvivan.weather.forecast.hourly.TestSupport.clock;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyNotificationTest {

    /**
     * Captured once when the class loads, before any test can change the default zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private static final String TORONTO = "Toronto, Ontario, Canada";
    private static final double LAT = 43.6532, LNG = -79.3832;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreTheClock() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void drawerToggleSchedulesSixTwelveEighteenAndTheAlarmNotifies() throws Exception {
        saved("true");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The forecast for the saved place must be cached first, because the notification text is
        // checked against it further down.
        TestSupport.waitFor(() -> ApplicationModules.getInstants().getWeatherData(app, LAT, LNG) != null);
        ToggleButton daily = main.findViewById(R.id.tg_alarm);
        // At 19:00 all three daily hours have already passed today, so each alarm has to fall on
        // the next day.
        clock(19, 0);
        daily.performClick();
        assertEquals(3, alarms().size());
        Intent six = null;
        for (ScheduledAlarm alarm : alarms()) {
            // Request codes map to hours: (111 − 110) × 6 = 6, (112 − 110) × 6 = 12, (113 − 110) ×
            // 6 = 18.
            int hour = (shadowOf(alarm.operation).getRequestCode() - 110) * 6; // 111, 112, 113
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmService.class.getName(), intent.getComponent().getClassName());
            assertEquals(hour, intent.getIntExtra("HOUR_OF_DAY", -1));
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
            assertTrue(at.after(Calendar.getInstance())); // tomorrow's, not one past today
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            six = hour == 6 ? intent : six;
        }

        // 06:02 falls within the first minutes of hour 6, so running the saved 6 o'clock intent
        // posts a notification.
        clock(6, 2);
        Notification posted = run(six);
        Currently now = ApplicationModules.getInstants().getWeatherData(app, LAT, LNG).getCurrently();
        assertEquals(TORONTO, shadowOf(posted).getContentTitle());
        // In °F the text is the rounded temperature followed by the translated summary in
        // parentheses; for example, 71.6 gives "72°F (…)".
        assertEquals(Math.round(now.getTemperature()) + "°F (" + WeatherUtils.translateSummary(now.getSummary(), app) + ")",
                shadowOf(posted).getContentText());

        // A second click cancels all three alarms.
        daily.performClick();
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void notifiesInTheFirstMinutesOfItsHourFromAFreshCacheOrTheServer() throws Exception {
        saved("false");
        // A fresh forecast at 212 °F. Fahrenheit is off, so it shows as (212 − 32) × 5 / 9 = 100
        // °C.
        cache(0);
        clock(12, 2);
        // At 12:02 an alarm for hour 6 posts nothing because the hour does not match.
        assertNull(run(alarm(6)));
        clock(12, 30);
        // At 12:30 the 12 o'clock alarm is too far into its hour and posts nothing.
        assertNull(run(alarm(12)));
        clock(12, 2);
        assertEquals("100°C", temperature(run(alarm(12))));
        // A forecast 20 minutes old is not used, so the server's temperature replaces 100°C, and
        // the test waits for that change.
        cache(20);
        run(alarm(12));
        TestSupport.waitFor(() -> !temperature(notification()).equals("100°C")); // the server's
    }

    @Test
    public void withoutNotificationPermissionTheTogglesOnlySaySo() {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        saved("false");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The daily toggle cannot be clicked at all. The ongoing toggle only shows the toast and
        // schedules no alarm.
        assertFalse(main.findViewById(R.id.tg_alarm).isClickable());
        main.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertEquals(app.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        assertTrue(alarms().isEmpty());
    }

    private void saved(String fahrenheit) {
        TestSupport.startServer();
        // The remembered Toronto address is stored before any activity reads the saved addresses.
        // The unit key is stored as the string "true" or "false".
        Preference.addDataBase(app, TestSupport.address(TORONTO, LAT, LNG));
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", fahrenheit, app);
    }

    // a cached forecast of 100 °C, this many minutes old
    private void cache(int minutes) throws Exception {
        // Toronto's forecast JSON is fetched with TestSupport.get, and its current temperature is
        // overwritten before Gson parses it.
        JsonObject json = TestSupport.get("/forecast?lat=" + LAT + "&lng=" + LNG);
        json.getAsJsonObject("currently").addProperty("temperature", 212);
        WeatherEntity weather = new Gson().fromJson(json, WeatherEntity.class);
        // The 60000L literal keeps minutes × 60000 in long arithmetic.
        weather.setUpdatedTime(System.currentTimeMillis() - minutes * 60000L);
        ApplicationModules.getInstants().saveWeatherData(app, LAT, LNG, weather);
    }

    private Intent alarm(int hour) {
        return new Intent(app, AlarmService.class).putExtra("HOUR_OF_DAY", hour);
    }

    private Notification run(Intent intent) throws Exception {
        AlarmService service = Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1).get();
        // The notification is read only once the service has stopped itself. It is null when
        // nothing was posted.
        TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
        return notification();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1100);
    }

    private static String temperature(Notification notification) {
        // Takes the first space-separated token; for example, "100°C (…)" gives "100°C".
        return shadowOf(notification).getContentText().toString().split(" ")[0];
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }
}
