/*
 * First-run settings screen whose toggles fill a Settings object that is written to shared
 * preferences when Done is tapped. Once the remember flag saved by Done is set, onCreate forwards
 * straight to MainActivity and builds no listeners. On a fresh start a location lookup runs, and a
 * CURRENT_LOCATION_IP reply reaching onSuccess presets the temperature and distance toggles from
 * the country code. Done also schedules or cancels three daily alarms and a half-hourly
 * notification alarm, resets the shared event counters and closes the screen.
 */
package com.elvivan.weather.forecast.hourly.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.elvivan.weather.forecast.hourly.MainActivity;
import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.utils.CountryCodes;
import com.elvivan.weather.forecast.hourly.utils.ImageCache;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.LocationNetwork;
import com.elvivan.weather.forecast.hourly.models.Settings;
import com.elvivan.weather.forecast.hourly.network.LocationDetector;
import com.elvivan.weather.forecast.hourly.network.RequestType;
import com.elvivan.weather.forecast.hourly.service.AlarmService;
import com.elvivan.weather.forecast.hourly.service.NotificationService;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;

import java.util.Calendar;

public class SettingActivity extends BaseActivity {
    /**
     * Holds the choices until Done; each toggle listener writes one field, and onSuccess and
     * onActivityResult change fields through setChecked.
     */
    private Settings settings = new Settings();
    /**
     * Used here only to ask whether notifications are allowed, which decides whether the
     * notification toggles are clickable and whether Done touches alarms.
     */
    private ImageCache notificationHelper;
    /**
     * Kept as fields because onSuccess and onActivityResult change these toggles after onCreate
     * returns.
     */
    private ToggleButton temperatureToggle,distanceToggle,timeFormatToggle,lockScreenToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // redirectIfRemembered returns true after it has already started MainActivity and called
        // finish, so none of the setup below runs then.
        if (!redirectIfRemembered()) {
            // Passes this activity as the target of the lookup, whose reply is handled by the
            // CURRENT_LOCATION_IP case in onSuccess.
            new LocationDetector(SettingActivity.this).detectLocation(this);
            notificationHelper = new ImageCache(this.getActivityContext());
            TextView done = (TextView) findViewById(R.id.tvDone);
            distanceToggle = (ToggleButton) findViewById(R.id.tgDistance_setting);
            temperatureToggle = (ToggleButton) findViewById(R.id.tgTemperature_setting);
            timeFormatToggle = (ToggleButton) findViewById(R.id.tg_format_time_setting);
            lockScreenToggle = (ToggleButton) findViewById(R.id.tgLock_settings);
            final ToggleButton dailyNotificationToggle = (ToggleButton) findViewById(R.id.tgNotifi_settings);
            final ToggleButton ongoingNotificationToggle = (ToggleButton) findViewById(R.id.tg_notifi_second_settings);
            assert temperatureToggle != null;
            temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.isTemperatureF = isChecked;
                }
            });
            assert distanceToggle != null;
            distanceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.isDistanceKm = isChecked;
                }
            });
            assert timeFormatToggle != null;
            timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.isTimeFormat12 = isChecked;
                }
            });
            lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The permission is requested only when missing; the toggle stays on meanwhile
                    // and onActivityResult unchecks it if the permission is still absent.
                    if (isChecked && !WeatherUtils.hasLockScreenPermission(SettingActivity.this)) {
                        WeatherUtils.requestLockScreenPermission(SettingActivity.this);
                    }
                    settings.isLockScreen = isChecked;
                }
            });
            dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.isDailyNotification = isChecked;
                }
            });
            ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.isOngoingNotification = isChecked;
                }
            });

            // With notifications blocked the two notification toggles cannot be changed by
            // tapping, so their fields keep whatever value Settings starts with.
            if (notificationHelper.areNotificationsEnabled()) {
                dailyNotificationToggle.setClickable(true);
                ongoingNotificationToggle.setClickable(true);
            } else {
                dailyNotificationToggle.setClickable(false);
                ongoingNotificationToggle.setClickable(false);
            }

            assert done != null;
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MainActivity is started before the preferences are written; everything below
                    // still runs within this same click.
                    Intent returnIntent = new Intent(getActivityContext(), MainActivity.class);
                    startActivity(returnIntent);

                    overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);

                    // Some flags are stored as the strings "true"/"false" and others as booleans,
                    // so each must be read back with the matching getter; KEY_REMEMBER is the
                    // string redirectIfRemembered parses on the next launch.
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, SettingActivity.this.getActivityContext());
                    PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", BaseActivity.getInstance());
                    PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", SettingActivity.this.getActivityContext());
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", settings.isTimeFormat12+"", BaseActivity.getInstance());
                    PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", settings.isDistanceKm+"", BaseActivity.getInstance());
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", settings.isTemperatureF+"", BaseActivity.getInstance());
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, SettingActivity.this.getActivityContext());
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", settings.isDailyNotification+"", SettingActivity.this.getActivityContext());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, SettingActivity.this.getActivityContext());
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, SettingActivity.this.getActivityContext());
                    // Alarms and the ongoing notification change only when notifications are
                    // allowed; otherwise each of the two blocks shows the same toast and leaves
                    // existing alarms as they were.
                    if(notificationHelper.areNotificationsEnabled()){
                        if(settings.isDailyNotification){
                            scheduleDailyAlarms();
                        } else {
                            cancelDailyAlarms();
                        }
                    }
                    else {
                        Toast.makeText(SettingActivity.this.getActivityContext(),R.string.txt_enable_notification,Toast.LENGTH_LONG).show();
                    }
                    if(notificationHelper.areNotificationsEnabled()){
                        if(settings.isOngoingNotification){
                            startOngoingNotification();
                        } else {
                            stopOngoingNotification();
                        }
                    }
                    else {
                        Toast.makeText(SettingActivity.this.getActivityContext(),R.string.txt_enable_notification,Toast.LENGTH_LONG).show();
                    }

                    WeatherConstants.locationEvents.reset();
                    WeatherConstants.touchEvents.reset();
                    WeatherConstants.dismissEvents.reset();

                    SettingActivity.this.finish();
                }
            });
        }

    }

    public boolean redirectIfRemembered() {
        // Boolean.parseBoolean yields false for null or any text other than "true" ignoring case,
        // so a first launch takes the else branch.
        boolean remember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", SettingActivity.this));
        if (remember) {
            Intent returnIntent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TOP, plus NO_ANIMATION and overridePendingTransition(0, 0), make
            // the hop to MainActivity without a visible transition.
            returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A KEY_LOCATION_WIDGET value in the launch extras is copied over, with KEY_HAS_WIDGET
            // set to true beside it.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                returnIntent.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                returnIntent.putExtra("KEY_HAS_WIDGET", true);
            }
            returnIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(returnIntent);
            overridePendingTransition(0, 0);
            finish();
        } else {
            WeatherUtils.prepareFirstLaunch(SettingActivity.this.getActivityContext());
        }
        return remember;
    }

    @Override
    public void onSuccess(RequestType requestType, String result, String tag) {
        super.onSuccess(requestType,result,tag);
        switch (requestType) {
            case CURRENT_LOCATION_IP:
                // A plain text check before parsing; replies without country_code leave both
                // toggles unchanged.
                if (result.contains("country_code")) {
                    try {
                        JsonObject jsonObject = new Gson().fromJson(result, JsonObject.class);
                        Gson gson = new Gson();
                        LocationNetwork location = gson.fromJson(jsonObject, new TypeToken<LocationNetwork>() {
                        }.getType());
                        String code = location.country_code;

                        // A code in fahrenheitCountries turns Fahrenheit on; any other code leaves
                        // toggle and field as they were. setChecked fires the toggle listener when
                        // the state changes, which writes the same value again.
                        boolean fah = true;
                        for (int i = 0; i < CountryCodes.fahrenheitCountries.length; i++) {
                            if (CountryCodes.fahrenheitCountries[i].equals(code)) {
                                settings.isTemperatureF = fah;
                                temperatureToggle.setChecked(fah);
                                break;
                            }
                        }
                        // A code in mileCountries sets isDistanceKm to false; others keep the
                        // current value, so a code in both lists ends with Fahrenheit on and km
                        // off.
                        boolean km = false;
                        for (int i = 0; i < CountryCodes.mileCountries.length; i++) {
                            if (CountryCodes.mileCountries[i].equals(code)) {
                                settings.isDistanceKm = km;
                                distanceToggle.setChecked(km);
                                break;
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }
                break;
            default:
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void startOngoingNotification(){
        Intent intent = new Intent(getActivityContext(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pintent = PendingIntent.getService(getActivityContext(), 0,intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // First trigger is now, then every half hour, waking the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, pintent);
    }

    private void stopOngoingNotification(){
        Intent intent = new Intent(getActivityContext(), NotificationService.class);
        AlarmManager am = (AlarmManager) getActivityContext().getSystemService(ALARM_SERVICE);
        // Builds the PendingIntent from the same service intent and request code 0 that
        // startOngoingNotification uses, so it targets that alarm.
        am.cancel(PendingIntent.getService(getActivityContext(), 0,intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    private  void scheduleDailyAlarms()
    {
        // Request codes 111 to 113 keep the three PendingIntents distinct, since intent matching
        // ignores the differing HOUR_OF_DAY extra; cancelDailyAlarms relies on the same codes.
        scheduleDailyAlarm(111, 6, 0,0 );
        scheduleDailyAlarm(112, 12, 0,0);
        scheduleDailyAlarm(113, 18, 0,0);
    }
    private  void scheduleDailyAlarm (int id, int hour, int min, int sec)
    {
        Intent intent = new Intent(getActivityContext(), AlarmService.class);
        // Passes the slot's hour to AlarmService.
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(SettingActivity.this, id,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // Only hour, minute and second are set, so today's date and the current milliseconds carry
        // over into the trigger time.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        // A time already past today moves to tomorrow. Example: at 14:30 the 12:00 slot becomes
        // 12:00 tomorrow, while the 18:00 slot stays today.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Repeats every INTERVAL_DAY from that first trigger, waking the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
    private void cancelDailyAlarms() {
        // The intent lacks the HOUR_OF_DAY extra, which does not matter because extras are ignored
        // when matching; the request codes must stay in step with scheduleDailyAlarms.
        Intent intent = new Intent(SettingActivity.this, AlarmService.class);
        AlarmManager am = (AlarmManager) getActivityContext().getSystemService(ALARM_SERVICE);
        am.cancel(PendingIntent.getService(SettingActivity.this, 111,
                intent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(SettingActivity.this, 112,
                intent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(SettingActivity.this, 113,
                intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1102: result of the lock screen permission request
        if (requestCode == 1102 && !WeatherUtils.hasLockScreenPermission(SettingActivity.this)) {
            // setChecked(false) fires the lock toggle listener, which sets settings.isLockScreen
            // back to false without requesting the permission again.
            lockScreenToggle.setChecked(false);
        }
        // The superclass then forwards the result to every attached fragment.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected synchronized void finishOnce() {
        super.finishOnce();
        finish();
    }
}
