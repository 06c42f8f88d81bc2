/*
 * Tests SettingActivity as the launcher. In one test, after a first Done, a launch carrying
 * KEY_LOCATION_WIDGET finishes the settings screen and opens MainActivity at that address. In the
 * other, every option is set on the settings screen and Done is pressed. The test then checks the
 * four alarms scheduled, the lock-screen service started, and that MainActivity's drawer toggles
 * match the choices made, including after an unlock broadcast. ZONE is put back after each test
 * because the second one moves the clock.
 */
package com.elvivan.weather.forecast.hourly;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ToggleButton;

import com.elvivan.weather.forecast.hourly.activities.SettingActivity;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.service.AlarmService;
import com.elvivan.weather.forecast.hourly.service.NotificationService;
import com.elvivan.weather.forecast.hourly.service.ServiceLockScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private static final TimeZone ZONE = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreTheClock() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void laterLaunchFromAWidgetGoesStraightToItsAddress() throws Exception {
        TestSupport.startServer();
        Preference.addDataBase(app, TestSupport.address("Toronto, Ontario, Canada", 43.6532, -79.3832));
        Preference.addDataBase(app, TestSupport.address("Paris, Ile-de-France, France", 48.8566, 2.3522));
        // A first Done with both addresses saved comes before the widget launch. The activity it
        // started is cleared so that the next started activity checked is the launcher's.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.tvDone).performClick();
        shadowOf(app).clearNextStartedActivities();

        // the widget opens the launcher with its address
        SettingActivity launcher = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("KEY_LOCATION_WIDGET", "Paris, Ile-de-France, France")).setup().get();
        // With a widget address, the launcher finishes itself instead of showing the settings.
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Paris, Ile-de-France, France", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void doneKeepsEveryChoiceForItsReadersAndSchedulesTheNotifications() throws Exception {
        TestSupport.startServer();
        // Makes the overlay permission check pass before the lock-screen toggle is used.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        final SettingActivity settings = screen.get();
        final ToggleButton fahrenheit = settings.findViewById(R.id.tgTemperature_setting);
        // United States: °F and miles are preset
        TestSupport.waitFor(fahrenheit::isChecked);
        assertFalse(((ToggleButton) settings.findViewById(R.id.tgDistance_setting)).isChecked());
        fahrenheit.performClick(); // the user's °C stays when the screen comes back
        // Pausing and resuming the screen must not reset the unit the user picked to the preset.
        screen.pause().resume();
        TestSupport.idle();
        assertFalse(fahrenheit.isChecked());
        // Back to °F, so the drawer is expected to show Fahrenheit on.
        fahrenheit.performClick();
        TestSupport.clock(23, 0); // every daily hour is past today
        // Turns on the time format, lock screen, daily notification and ongoing notification
        // options before Done.
        settings.findViewById(R.id.tg_format_time_setting).performClick();
        settings.findViewById(R.id.tgLock_settings).performClick();
        settings.findViewById(R.id.tgNotifi_settings).performClick();
        settings.findViewById(R.id.tg_notifi_second_settings).performClick();
        settings.findViewById(R.id.tvDone).performClick();

        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        List<Integer> dailyHours = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(AlarmService.class.getName())) {
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
                // Each daily alarm lies in the future, on the next day, because the clock was set
                // to 23:00.
                assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
                dailyHours.add(intent.getIntExtra("HOUR_OF_DAY", -1));
            } else {
                // Any alarm that is not a daily one must be NotificationService repeating every
                // half hour.
                assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
                assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
            }
        }
        // Four alarms: three daily ones and one half-hourly one.
        assertEquals(4, alarms.size());
        assertTrue(dailyHours.containsAll(Arrays.asList(6, 12, 18)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Opening MainActivity starts ServiceLockScreen first.
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService()); // the drawer's two readers of each key agree
        // These five drawer toggles must reflect options turned on in the settings, while distance
        // stays off.
        int[] on = {R.id.tgTemperature, R.id.tg_time_format_menu, R.id.tg_lock_screen, R.id.tg_alarm, R.id.tg_notifi_ongoing};
        for (int id : on) {
            assertTrue(toggle(main, id).isChecked());
        }
        assertFalse(toggle(main, R.id.tgDistance).isChecked());
        // after an unlock the drawer reads the lock screen and daily notification keys as strings
        app.sendBroadcast(new Intent("com.elvivan.weather.forecast.hourly.unlock"));
        TestSupport.idle();
        assertTrue(toggle(main, R.id.tg_lock_screen).isChecked());
        assertTrue(toggle(main, R.id.tg_alarm).isChecked());
    }

    private static ToggleButton toggle(MainActivity main, int id) {
        return main.findViewById(id);
    }
}
