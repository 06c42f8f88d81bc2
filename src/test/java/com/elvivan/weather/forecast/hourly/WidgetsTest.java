/*
 * Robolectric tests of the two home-screen widget providers. place registers the provider as a
 * receiver, binds a widget id and sends an update broadcast. The provider's views are read back
 * through ShadowAppWidgetManager, and the fetch service it starts is taken from the
 * started-services queue and run by hand in runService. Tests compare the rendered text with the
 * forecast cached in ApplicationModules, and check what each tap starts, address stepping for each
 * widget, the empty layout, stale data and failed requests. kind records the registered provider,
 * so removeWidgets can send it the disabled broadcast after each test.
 */
package com.elvivan.weather.forecast.hourly;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivan.weather.forecast.hourly.activities.SettingActivity;
import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.models.weather.DataHour;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.elvivan.weather.forecast.hourly.service.WidgetService;
import com.elvivan.weather.forecast.hourly.service.WidgetTransService;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.widgets.WidgetProvider;
import com.elvivan.weather.forecast.hourly.widgets.WidgetProviderTrans;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private static final String TORONTO = "Toronto, Ontario, Canada";
    private static final String PARIS = "Paris, France";
    private static final String LONDON = "London, United Kingdom";

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    /**
     * Null until the first place call; later calls reuse that registration, so each test places a
     * single provider class.
     */
    private Class<? extends AppWidgetProvider> kind;

    @Before
    public void setUp() {
        TestSupport.startServer();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void removeWidgets() throws Exception {
        if (kind != null) { // the launcher's notice when the last widget goes: the provider clears its state
            // Targeted with setClass, so only the provider registered by place receives it.
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, kind));
            TestSupport.idle();
        }
    }

    @Test
    public void transWidgetShowsWhatItsServiceFetchedAndOpensTheApp() throws Exception {
        save(TORONTO, 43.6532, -79.3832);
        save(PARIS, 48.8566, 2.3522);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        place(WidgetProviderTrans.class, 1);
        assertEquals("--", text(1, R.id.tv_summary_widget)); // nothing cached yet
        // The spinner shows while no forecast is cached.
        assertEquals(View.VISIBLE, view(1, R.id.iv_refresh_widget_animation).getVisibility());
        // The day label uses "EEE dd/MM/yyyy" in the default locale.
        assertEquals(new SimpleDateFormat("EEE dd/MM/yyyy").format(new Date()), text(1, R.id.tv_day_widget));
        assertTrue(text(1, R.id.tv_date_time).matches("\\d\\d:\\d\\d"));

        // The update queued WidgetTransService with Toronto, the first saved address, as
        // ADDRESS_ENTITY.
        Address asked = (Address) runService(WidgetTransService.class).getSerializableExtra("ADDRESS_ENTITY");
        assertEquals(TORONTO, asked.getFormatted_address());
        // Running the service fetches the forecast; the wait ends once the widget has redrawn with
        // it.
        TestSupport.waitFor(() -> !text(1, R.id.tv_summary_widget).equals("--"));
        WeatherEntity cached = ApplicationModules.getInstants().getWeatherData(app, 43.6532, -79.3832);
        assertEquals(TORONTO, text(1, R.id.tv_address_widget));
        // Celsius, because no Fahrenheit preference is stored in this test.
        assertEquals(celsius(cached.getCurrently().getTemperature()), text(1, R.id.tv_temperature_widget));
        assertTrue(text(1, R.id.tv_temperature_type).endsWith("C"));
        assertEquals(cached.getCurrently().getSummary(), text(1, R.id.tv_summary_widget));
        assertEquals(WeatherUtils.getIconResource(cached.getCurrently().getIcon()), icon(1));
        assertEquals(View.GONE, view(1, R.id.iv_refresh_widget_animation).getVisibility());

        // Tapping the whole widget opens SettingActivity, which forwards to MainActivity with the
        // shown address name as KEY_LOCATION_WIDGET; shown() relies on this extra.
        Intent settings = tap(1, R.id.ll_widget);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        SettingActivity opened = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        Intent main = shadowOf(opened).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(TORONTO, main.getStringExtra("KEY_LOCATION_WIDGET"));
    }

    @Test
    public void widgetShowsFahrenheitAnd12HoursAndRefreshShowsTheSpinnerUntilItsServiceAnswers() throws Exception {
        save(TORONTO, 43.6532, -79.3832);
        save(PARIS, 48.8566, 2.3522);
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", app);
        place(WidgetProvider.class, 1);
        runService(WidgetService.class);
        TestSupport.waitFor(() -> !text(1, R.id.tv_summary_widget).equals("--"));
        WeatherEntity cached = ApplicationModules.getInstants().getWeatherData(app, 43.6532, -79.3832);
        // In Fahrenheit, the cached value is only rounded.
        assertEquals(String.valueOf(Math.round(cached.getCurrently().getTemperature())), text(1, R.id.tv_temperature_widget));
        assertTrue(text(1, R.id.tv_temperature_type).endsWith("F"));
        assertTrue(text(1, R.id.tv_date_time), text(1, R.id.tv_date_time).matches("\\d\\d:\\d\\d [AP]M"));

        // Refresh shows the spinner until the service is run again.
        tap(1, R.id.iv_refresh_widget);
        assertEquals(View.VISIBLE, view(1, R.id.iv_refresh_widget_animation).getVisibility());
        runService(WidgetService.class);
        TestSupport.waitFor(() -> view(1, R.id.iv_refresh_widget_animation).getVisibility() == View.GONE);
        // Once the answer arrives, the refresh button is visible again.
        assertEquals(View.VISIBLE, view(1, R.id.iv_refresh_widget).getVisibility());
    }

    @Test
    public void nextAndPreviousStepAndWrapFromEachWidgetsSavedPosition() throws Exception {
        save(TORONTO, 43.6532, -79.3832);
        save(PARIS, 48.8566, 2.3522);
        save(LONDON, 51.5074, -0.1278);
        place(WidgetProviderTrans.class, 1);
        // A new widget starts at index 0.
        assertEquals(TORONTO, shown(1));
        // Previous from index 0 wraps to index 2, London.
        tap(1, R.id.iv_previous_widget);
        assertEquals(LONDON, shown(1));
        tap(1, R.id.iv_next_widget);
        assertEquals(TORONTO, shown(1));
        tap(1, R.id.iv_next_widget);
        assertEquals(PARIS, shown(1));
        place(WidgetProviderTrans.class, 2); // a new widget starts at the first address, the other keeps its own
        assertEquals(TORONTO, shown(2));
        assertEquals(PARIS, shown(1));
    }

    @Test
    public void withAutoDetectOnAndNoFixTheWidgetStepsThroughTheCurrentEntryAndShowsTheIpPlacesWeather() throws Exception {
        save(PARIS, 48.8566, 2.3522);
        // Auto-detect adds a current-location entry to the widget's cycle; Paris is the only saved
        // address.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        place(WidgetProviderTrans.class, 1);
        // The first update shows the current entry, next shows Paris, and the next wraps back to
        // the current entry.
        tap(1, R.id.iv_next_widget);
        assertEquals(PARIS, shown(1));
        tap(1, R.id.iv_next_widget); // back to the current location, not found yet
        assertEquals("--", text(1, R.id.tv_summary_widget));
        Address asked = (Address) runService(WidgetTransService.class).getSerializableExtra("ADDRESS_ENTITY");
        assertTrue(asked.isCurrentAddress && asked.getGeometry() == null); // so the service asks for the IP location
        TestSupport.waitFor(() -> !text(1, R.id.tv_summary_widget).equals("--"));
        // The service stored the place it found under KEY_OBJECT_ADDRESS; its coordinates locate
        // the cached forecast the widget must show.
        Address found = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, app);
        WeatherEntity cached = ApplicationModules.getInstants().getWeatherData(app,
                found.getGeometry().getLocation().getLat(), found.getGeometry().getLocation().getLng());
        assertEquals(found.getFormatted_address(), text(1, R.id.tv_address_widget));
        assertEquals(celsius(cached.getCurrently().getTemperature()), text(1, R.id.tv_temperature_widget));
    }

    @Test
    public void withoutAnyAddressTheEmptyLayoutOpensTheApp() throws Exception {
        // No address is saved, so the empty layout is drawn.
        place(WidgetProvider.class, 1);
        assertNotNull(view(1, R.id.ll_widget_empty));
        assertTrue(text(1, R.id.tv_time_widget_empty).matches("\\d\\d:\\d\\d"));
        assertEquals(SettingActivity.class.getName(), tap(1, R.id.ll_widget_empty).getComponent().getClassName());
    }

    @Test
    public void currentConditionsFromAnotherHourShowThisHoursEntryAndAskForNewData() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto")); // the widget uses the device zone
        try {
            save(TORONTO, 43.6532, -79.3832);
            // Uses the server's forecast JSON as the base of a cached entry.
            JsonObject json = TestSupport.get("/forecast?lat=43.6532&lng=-79.3832");
            long now = System.currentTimeMillis() / 1000;
            // Backdates the current conditions by 3 hours and sets an impossible 150°, so a widget
            // that showed them would be obvious.
            json.getAsJsonObject("currently").addProperty("time", now - 3 * 3600);
            json.getAsJsonObject("currently").addProperty("temperature", 150);
            WeatherEntity old = WeatherUtils.parseWeatherEntity(json.toString());
            // The update time is also 3 hours old, beyond the half-hour limit noted below.
            old.setUpdatedTime(System.currentTimeMillis() - 3 * 3600 * 1000L);
            ApplicationModules.getInstants().saveWeatherData(app, 43.6532, -79.3832, old);
            DataHour hour = null;
            for (DataHour h : old.getHourly().getData()) {
                // Integer division by 3600 compares hour buckets, so an entry at 10:00 and a now
                // of 10:59 match.
                if (h.getTime() / 3600 == now / 3600) {
                    hour = h;
                }
            }
            place(WidgetProviderTrans.class, 1);
            assertEquals(celsius(hour.getTemperature()), text(1, R.id.tv_temperature_widget));
            assertEquals(hour.getSummary(), text(1, R.id.tv_summary_widget));
            assertEquals(WeatherUtils.getIconResource(hour.getIcon()), icon(1));
            assertNotNull(shadowOf(app).getNextStartedService()); // older than half an hour

            shadowOf(app).clearStartedServices();
            // With no hourly entries, the widget must still start a service for new data.
            json.getAsJsonObject("hourly").add("data", new JsonArray()); // no entry for this hour
            ApplicationModules.getInstants().saveWeatherData(app, 43.6532, -79.3832, WeatherUtils.parseWeatherEntity(json.toString()));
            place(WidgetProviderTrans.class, 1);
            assertNotNull(shadowOf(app).getNextStartedService());
        } finally {
            // Restores the zone, which is global to the JVM, even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aFailedRequestClearsTheSpinner() throws Exception {
        save("Nowhere", 95.0, 10.0); // the stand-in answers 400 for these coordinates
        place(WidgetProviderTrans.class, 1);
        // The first run fails, and the spinner must clear anyway.
        runService(WidgetTransService.class);
        TestSupport.waitFor(() -> view(1, R.id.iv_refresh_widget_animation).getVisibility() == View.GONE);
        // Refresh shows the spinner again, and a second failure clears it again.
        tap(1, R.id.iv_refresh_widget);
        assertEquals(View.VISIBLE, view(1, R.id.iv_refresh_widget_animation).getVisibility());
        runService(WidgetTransService.class);
        TestSupport.waitFor(() -> view(1, R.id.iv_refresh_widget_animation).getVisibility() == View.GONE);
    }

    private void save(String name, double lat, double lng) {
        Preference.addDataBase(app, TestSupport.address(name, lat, lng));
    }

    private void place(Class<? extends AppWidgetProvider> provider, int id) throws Exception {
        if (kind == null) {
            // Robolectric registers manifest receivers only from a text manifest, which this build does not give it
            app.registerReceiver(provider.newInstance(), new IntentFilter(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
            kind = provider;
        }
        // EXTRA_APPWIDGET_IDS carries only this id, so other placed widgets keep their position.
        widgets.bindAppWidgetId(id, new ComponentName(app, provider));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        TestSupport.idle();
    }

    private Intent runService(Class<? extends Service> service) {
        // Takes the next queued service start and asserts its class before running it.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // Creates the service and calls onStartCommand with flags 0 and startId 1; the intent is
        // returned so callers can read its extras.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        return intent;
    }

    private View view(int id, int viewId) {
        return widgets.getViewFor(id).findViewById(viewId);
    }

    private String text(int id, int viewId) {
        return ((TextView) view(id, viewId)).getText().toString();
    }

    private int icon(int id) {
        // The drawable's source resource id is compared with WeatherUtils.getIconResource.
        return shadowOf(((ImageView) view(id, R.id.iv_weather_status_widget)).getDrawable()).getCreatedFromResId();
    }

    private Intent tap(int id, int viewId) throws Exception {
        view(id, viewId).performClick();
        TestSupport.idle();
        // Idles after the click, then returns whatever activity the click started.
        return shadowOf(app).getNextStartedActivity();
    }

    private String shown(int id) throws Exception {
        return tap(id, R.id.ll_widget).getStringExtra("KEY_LOCATION_WIDGET");
    }

    private static String celsius(double fahrenheit) {
        // Rounds the Fahrenheit value first, then converts: 68.6 becomes 69, and (69 − 32) × 5 / 9
        // = 20.56 gives "21", whereas converting 68.6 directly gives 20.
        return String.valueOf(Math.round((Math.round(fahrenheit) - 32) * 5 / 9.0));
    }
}
