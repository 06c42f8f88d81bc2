/*
 * Drawer menu that routes taps to a NavigationListener and manages the settings toggles for
 * temperature, distance and time format, lock screen, daily notifications and an ongoing
 * notification. initViews sets each toggle's starting state from preferences (when KEY_REMEMBER is
 * "true") or from a stored Settings object, and only then attaches the listeners. The listeners
 * save choices through PreferenceHelper and set or cancel AlarmManager alarms for
 * NotificationService and AlarmService. Turning the lock screen on or off involves the toggle
 * listener, a confirm dialog, onActivityResult and a broadcast receiver, which share
 * suppressLockScreenCallback to mark changes made in code. The receiver is registered in
 * onCreateView and unregistered in onDestroy.
 */
package com.elvivan.weather.forecast.hourly.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.elvivan.lib.MailUtils;
import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.Settings;
import com.elvivan.weather.forecast.hourly.service.AlarmService;
import com.elvivan.weather.forecast.hourly.service.NotificationService;
import com.elvivan.weather.forecast.hourly.service.ServiceLockScreen;
import com.elvivan.weather.forecast.hourly.utils.AppActions;
import com.elvivan.weather.forecast.hourly.utils.ImageCache;
import com.elvivan.weather.forecast.hourly.utils.LockScreenManager;
import com.elvivan.weather.forecast.hourly.utils.NavigationMenu;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;
import com.elvivan.weather.forecast.hourly.widgets.WidgetProvider;
import com.elvivan.weather.forecast.hourly.widgets.WidgetProviderTrans;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.Calendar;

public class NavigationDrawerFragment2 extends BaseWeatherFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Receives drawer selections; while null, navigateTo does nothing.
     */
    private NavigationListener listener;
    /**
     * Queried through areNotificationsEnabled before any notification toggle acts; created in
     * onCreate, so it exists before initViews uses it.
     */
    private ImageCache notificationChecker;

    private ToggleButton lockScreenToggle;

    private ToggleButton dailyNotificationToggle;
    private ToggleButton ongoingNotificationToggle;

    /**
     * Flag set while restoring lock-screen state programmatically, so the
     * toggle listener skips that change.
     */
    private boolean suppressLockScreenCallback = false;

    /**
     * On each unlock broadcast, re-reads the lock-screen and daily-notification preferences into
     * their toggles. setChecked only calls a listener when the state changes, so the flag is
     * cleared here as well for the unchanged case. The daily toggle is set without the flag, so if
     * its state flips its listener schedules or cancels the daily alarms.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            suppressLockScreenCallback = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            suppressLockScreenCallback = false;
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));

        }
    };

    public static NavigationDrawerFragment2 newInstance() {
        Bundle args = new Bundle();
        NavigationDrawerFragment2 fragment = new NavigationDrawerFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(NavigationListener listener) {
        this.listener = listener;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationChecker = new ImageCache(getActivity());
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        initViews();

        // Registration errors are swallowed; the drawer still works, only without unlock updates.
        try {
            getActivity().registerReceiver(unlockReceiver, new IntentFilter("com.elvivan.weather.forecast.hourly.unlock"));
        } catch (Exception e) {}
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs on every resume. A toggle whose state differs from the stored value fires its
        // listener here, which can schedule or cancel alarms and, for the lock toggle, open the
        // turn-off dialog or a permission request.
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
    }

    public void initViews() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        // If the package lookup fails, the version text keeps its layout default.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (Exception e) {
        }
        LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);

        LinearLayout llRemoveAds = (LinearLayout) rootView.findViewById(R.id.llRemoveAds);
        LinearLayout llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        ToggleButton tgTemperature = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        ToggleButton tgDistance = (ToggleButton) rootView.findViewById(R.id.tgDistance);
        ToggleButton tg24_12 = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        LinearLayout llfeedback= (LinearLayout) rootView.findViewById(R.id.llfeedback);
        LinearLayout llReport= (LinearLayout) rootView.findViewById(R.id.llReportProblem);
        llfeedback.setOnClickListener(this);
        llReport.setOnClickListener(this);

        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llRemoveAds.setOnClickListener(this);
        // Remove-ads and radar rows are wired for clicks but start hidden, so their onClick cases
        // run only if the rows are made visible.
        llRemoveAds.setVisibility(View.GONE);
        llWeatherRadar.setOnClickListener(this);
        llWeatherRadar.setVisibility(View.GONE);

        // Falls back to a default Settings when none is stored, so the non-remember branch below
        // always has values.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), getActivity());
        if (settings == null) {
            settings = new Settings();
        }
        // Fixed for this view's lifetime and captured by the unit listeners. When false, the
        // temperature, distance and time toggles still flip on screen but save nothing and notify
        // no one.
        final boolean rememberSettings = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));
        // Notification permission decides whether the daily toggle accepts taps. The checked
        // states set here are overwritten by either branch below.
        if (notificationChecker.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }
        if (rememberSettings) {
            tg24_12.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            tgTemperature.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            tgDistance.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
            dailyNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", getActivity()));
            ongoingNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", getActivity())));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            tg24_12.setChecked(settings.isTimeFormat12);
            tgTemperature.setChecked(settings.isTemperatureF);
            tgDistance.setChecked(settings.isDistanceKm);
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }
        // Listeners are attached only after every toggle above has its starting state, so
        // restoring state saves nothing and schedules nothing.
        tgTemperature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());
                    }
                    // The ongoing notification is cancelled and set up again, which also starts
                    // NotificationService at once with the new unit.
                    if (ongoingNotificationToggle.isChecked()) {
                        cancelOngoingNotification();
                        scheduleOngoingNotification();
                    }
                    WeatherConstants.temperatureUnitListener.notifyChanged();
                }
            }
        });
        tgDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "false", getActivity());
                    }
                    WeatherConstants.distanceUnitListener.notifyChanged();
                }
            }
        });
        tg24_12.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
                    }
                    WeatherConstants.timeFormatListener.notifyChanged();
                    // Widgets reload their flipper data so shown times change format. The ongoing
                    // notification is set up again, which restarts the service.
                    refreshWidgets();
                    if (ongoingNotificationToggle.isChecked()) {
                        scheduleOngoingNotification();
                    }
                }
            }
        });
        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag marks a change made in code: consume it and return, so restoring state
                // neither saves again nor reopens the dialog.
                if (suppressLockScreenCallback) {
                    suppressLockScreenCallback = false;
                    return;
                }
                // Turning off is not saved here; showLockScreenOffDialog decides. Turning on saves
                // at once only if permission is already held. Otherwise saving waits for
                // onActivityResult to find the permission granted.
                if (!isChecked) {
                    showLockScreenOffDialog();
                } else if (WeatherUtils.hasLockScreenPermission(getActivity())) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                    enableLockScreen();
                } else {
                    WeatherUtils.requestLockScreenPermission(getActivity());
                }
            }
        });


        dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With notifications disabled only a toast shows. The toggle keeps its new checked
                // state, but no alarm or preference changes.
                if (notificationChecker.areNotificationsEnabled()) {
                    if (isChecked) {
                        scheduleDailyAlarms();

                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notificationChecker.areNotificationsEnabled()) {
                    if (isChecked) {
                        scheduleOngoingNotification();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                    } else {
                        cancelOngoingNotification();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());

                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Tells every placed instance of both widget providers that the data behind
     * adapter_view_flipper changed.
     */
    private void refreshWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getActivity(), WidgetProvider.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.adapter_view_flipper);
        int[] transWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getActivity(), WidgetProviderTrans.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(transWidgetIds, R.id.adapter_view_flipper);
    }

    /**
     * ServiceLockScreen is started on every call, but LockScreenManager is started only when it is
     * not already running.
     */
    private void enableLockScreen() {
        Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent service = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(service);
        if (!LockScreenManager.getInstance().isRunning(getActivity())) {
            LockScreenManager.getInstance().start(getActivity());
        }
    }


    /**
     * Confirms turning off the lock screen. Turning off stops the
     * lock-screen service and clears the saved state; keeping it restores
     * the toggle.
     */
    private void showLockScreenOffDialog() {
        // Back and outside taps cannot dismiss the dialog, so one of the two buttons always
        // settles the toggle.
        new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .content(R.string.txt_off_lock_screen)
                .positiveText(R.string.txt_turn_off)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getActivity().stopService(
                                new Intent(getActivity(), ServiceLockScreen.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                    }
                })
                .negativeText(R.string.txt_keep)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The toggle is unchecked at this point, so setChecked(true) fires the
                        // listener, which consumes the flag and returns without saving.
                        suppressLockScreenCallback = true;
                        lockScreenToggle.setChecked(true);
                    }
                })
                .build()
                .show();
    }

    /**
     * Fires at once and then every half hour, and the service is also started directly so the
     * notification appears without waiting. Request code 0 must match cancelOngoingNotification's
     * so the cancel finds this alarm.
     */
    private void scheduleOngoingNotification() {
        Intent in = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(getActivity(), 0, in, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pi);
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    /**
     * Builds an equal intent under request code 0 so AlarmManager.cancel matches the alarm set
     * above, then removes the notification with id 1122.
     */
    private void cancelOngoingNotification() {
        Intent in = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(getActivity(), 0, in, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.cancel(pi);
        NotificationManagerCompat.from(getActivity()).cancel(1122);

    }

    /**
     * Cancels first so re-enabling starts from a clean set, then sets three daily repeating alarms
     * at 6:00, 12:00 and 18:00 under request codes 111, 112 and 113.
     */
    private void scheduleDailyAlarms() {
        cancelDailyAlarms();
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12, 0, 0);
        scheduleAlarm(113, 18, 0, 0);
    }



    /**
     * Each call needs its own request code so the three alarms are separate pending intents; the
     * hour is passed as the HOUR_OF_DAY extra. If that time has already passed today, the first
     * trigger moves to tomorrow. At 14:30, hour 12 gives 12:00 tomorrow, while hour 18 gives 18:00
     * today.
     */
    private void scheduleAlarm(int requestCode, int alarmHour, int alarmMin, int alarmSec) {
        Intent in = new Intent(getActivity(), AlarmService.class);
        in.putExtra("HOUR_OF_DAY", alarmHour);
        AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(getActivity(), requestCode, in, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar alarmCal = Calendar.getInstance();
        alarmCal.set(Calendar.HOUR_OF_DAY, alarmHour);
        alarmCal.set(Calendar.MINUTE, alarmMin);
        alarmCal.set(Calendar.SECOND, alarmSec);
        if (alarmCal.before(Calendar.getInstance())) {
            alarmCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, alarmCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }

    /**
     * Rebuilds the three pending intents with the request codes scheduleAlarm uses. The
     * HOUR_OF_DAY extra is left out because intent matching ignores extras.
     */
    private void cancelDailyAlarms() {
        Intent in = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(getActivity(), 111, in, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.cancel(pi);
        pi = PendingIntent.getService(getActivity(), 112, in, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.cancel(pi);
        pi = PendingIntent.getService(getActivity(), 113, in, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.cancel(pi);

    }


    /**
     * Passes the item to the listener when one is set. Taps that run an action rather than open a
     * screen pass null.
     */
    private void navigateTo(NavigationMenu.NavigationItem item) {
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to super. For 1102 the permission is checked again. If it
        // is missing, a toast shows and the toggle is reset under the suppress flag. If it is
        // present, the state is saved and the lock screen started.
        if (requestCode == 1102) {
            if (!WeatherUtils.hasLockScreenPermission(getActivity())) {
                UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));
                suppressLockScreenCallback = true;
                lockScreenToggle.setChecked(false);
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                enableLockScreen();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregister errors are swallowed, for example when registration in onCreateView had
        // failed.
        try {
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        // Screen rows navigate. The other rows first pass null to the listener and then run their
        // action.
        switch (view.getId()) {
            case R.id.llLocation:
                navigateTo(NavigationMenu.NavigationItem.MANAGER_LOCATION);
                break;
            case R.id.llHome:
                navigateTo(NavigationMenu.NavigationItem.HOME);
                break;
            case R.id.llWeatherRadar:
                navigateTo(NavigationMenu.NavigationItem.WEATHER_FORECAST);
                break;
            case R.id.llRemoveAds:
                navigateTo(null);
                showGetProDialog();
                break;
            case R.id.llRate:
                navigateTo(null);
                AppActions.rateApp(getActivity());
                break;
            case R.id.llMoreApp:
                navigateTo(null);
                AppActions.openMoreApps(getActivity());
                break;
            case R.id.llfeedback: {
                navigateTo(null);
                // Subject is the feedback subject string, " sampleapp" and the version_code string
                // joined with no other separator.
                String sub = getString(R.string.feedback_mail_sub_str)+" sampleapp"+getString(R.string.version_code);
                String msg = getString(R.string.feedback_hint_str);

                MailUtils.sendFeedback(getContext(), WeatherConstants.SUPPORT_MAIL, sub, msg);
            }
            break;

            case R.id.llReportProblem: {
                navigateTo(null);
                String sub = getString(R.string.report_incorrect_st)+" sampleapp"+getString(R.string.version_code);
                String msg = getString(R.string.report_hint_str);
                MailUtils.sendFeedback(getContext(), WeatherConstants.SUPPORT_MAIL, sub, msg);
            }
            break;
            case R.id.llShare:
                navigateTo(null);
                AppActions.shareApp(getActivity());
                break;
        }
    }

    /**
     * Implemented by the host to receive drawer selections; the item may be null.
     */
    public interface NavigationListener {
        void onItemSelected(NavigationMenu.NavigationItem navigationItem);
    }
    /**
     * Both OK and No thanks store GET_PRO_APP_VERSION_DISABLE as true, and OK also calls
     * AppActions.openProVersion; Later stores nothing.
     */
    public void showGetProDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_get_pro_version_title)
                .neutralText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                        AppActions.openProVersion(getContext());
                    }
                }).negativeText(getString(R.string.lbl_no_thanks))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);

                    }
                })
                .build()
                .show();
    }
}
