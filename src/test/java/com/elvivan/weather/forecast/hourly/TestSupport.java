package com.elvivan.weather.forecast.hourly;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.models.location.Geometry;
import com.elvivan.weather.forecast.hourly.models.location.Location;
import com.elvivan.weather.forecast.hourly.standin.StandInServer;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server once, and waits for the app's background work. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        WeatherConstants.touchEvents.reset();
        WeatherConstants.locationEvents.reset();
        WeatherConstants.dismissEvents.reset();
        try {
            StandInServer.start(8765);
        } catch (IOException alreadyServing) {
            // started by an earlier test of this run
        }
    }

    /** Runs the main looper and lets real time pass until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    public static void idle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The home screen with Toronto saved, once its forecast is in. */
    public static MainActivity openHome() throws Exception {
        startServer();
        Preference.addDataBase(RuntimeEnvironment.getApplication(), address("Toronto, Ontario, Canada", 43.6532, -79.3832));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ApplicationModules.getInstants().getWeatherData(main, 43.6532, -79.3832) != null);
        idle();
        return main;
    }

    /** Taps the up arrow of a detail list's toolbar. */
    public static void up(ViewGroup toolbar) throws Exception {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    // the app reads the hour in the device's zone: shift the zone so that it is now hour:minute there
    public static void clock(int hour, int minute) {
        long offset = ((hour * 60 + minute) * 60000L - System.currentTimeMillis() % 86400000L) % 86400000L;
        offset += offset >= 43200000L ? -86400000L : offset < -43200000L ? 86400000L : 0;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    public static Address address(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    public static JsonObject get(String path) throws IOException {
        try (InputStreamReader in = new InputStreamReader(new URL("http://127.0.0.1:8765" + path).openStream(), "UTF-8")) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }
}
