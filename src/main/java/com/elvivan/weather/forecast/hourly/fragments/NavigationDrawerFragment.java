/*
 * Builds the navigation drawer: rows that close the drawer and open screens or app actions, and
 * toggles for temperature unit, distance unit, time format, lock screen, a daily alarm and an
 * ongoing notification. Each toggle starts from stored preferences or the stored Settings object.
 * Its listener writes the new value back, notifies the matching WeatherConstants listener, and
 * starts or cancels AlarmManager schedules and services. The host must be a MainActivity
 * implementing NavigationDrawerCallbacks, and setUpDrawer must run before drawer rows or menu
 * items are used. The ignoreToggleChanges flag links code that sets the lock screen toggle with
 * that toggle's listener, so changes made from code are not handled as taps.
 */
package com.elvivan.weather.forecast.hourly.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.elvivan.weather.forecast.hourly.MainActivity;
import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.Settings;
import com.elvivan.weather.forecast.hourly.service.AlarmService;
import com.elvivan.weather.forecast.hourly.service.NotificationService;
import com.elvivan.weather.forecast.hourly.service.ServiceLockScreen;
import com.elvivan.weather.forecast.hourly.utils.AppActions;
import com.elvivan.weather.forecast.hourly.utils.ImageCache;
import com.elvivan.weather.forecast.hourly.utils.LockScreenManager;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.weather.LockScreenListener;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;
import com.elvivan.weather.forecast.hourly.widgets.WidgetProvider;
import com.elvivan.weather.forecast.hourly.widgets.WidgetProviderTrans;
import com.utility.SharedPreference;

import java.util.Calendar;

/**
 * Drawer fragment that also acts as a LockScreenListener, so other code can push lock screen state
 * into its toggle through onLockSettingChanged.
 */
public class NavigationDrawerFragment extends BaseWeatherFragment
        implements View.OnClickListener, LockScreenListener {

    /**
     * The drawer fields are static, so every instance shares the last values set by setUpDrawer;
     * closeDrawer and selectItem check drawerLayout for null, but the location row and
     * onOptionsItemSelected use these fields directly.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    private static ActionBarDrawerToggle drawerToggle;
    private NavigationDrawerCallbacks callbacks;
    /**
     * Read in onCreate and set to true the first time the drawer settles open; it is stored under
     * "navigation_drawer_learned" in the default shared preferences.
     */
    private boolean userLearnedDrawer;
    private ToggleButton toggleTemperature;
    private ToggleButton toggleTimeFormat;
    private ToggleButton toggleDistance;
    private ToggleButton toggleLockScreen;
    private ToggleButton toggleNotifiOngoing;
    private ToggleButton toggleAlarm;
    /**
     * Defaults to 1, the position the home row selects; it is saved in onSaveInstanceState and
     * restored in onCreate.
     */
    private int selectedPosition = 1;
    private View rootView;
    private MainActivity hostActivity;
    /**
     * Only its areNotificationsEnabled result is used, and it gates both the daily alarm toggle and
     * the ongoing notification toggle.
     */
    private ImageCache notificationHelper;
    // Set while the lock screen toggle is changed from code, so its listener skips that change.
    private boolean ignoreToggleChanges = false;
    private String lockSource;
    /**
     * The lock toggle listener and the turn-off dialog call this listener without a null check, so
     * setLockScreenListener must run before either can fire.
     */
    private LockScreenListener lockScreenListener;

    public void setLockScreenListener(LockScreenListener lockScreenListener) {
        this.lockScreenListener = lockScreenListener;
    }

    /**
     * Registered in onCreate for the unlock action and reloads the lock screen and daily alarm
     * toggles from preferences. The flag is raised first so the lock toggle's listener takes the
     * change as coming from code and does not show the off dialog or ask for permission.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ignoreToggleChanges = true;
            toggleLockScreen.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", getActivity())));
            ignoreToggleChanges = false;
            toggleAlarm.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION"
                    , getActivity())));
        }
    };

    /**
     * Re-reads three toggles on every resume so changes made while the fragment was hidden, such
     * as a granted permission, show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only the lock toggle listener reads this flag, so the alarm and ongoing toggles still
        // run their listeners here whenever the stored value differs from what they show.
        ignoreToggleChanges = true;
        toggleAlarm.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION"
                , getActivity())));
        toggleNotifiOngoing.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING"
                , getActivity()));
        toggleLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        // Cleared here as well because the lock listener runs, and clears the flag, only when the
        // checked state actually changes; without this an unchanged toggle would leave the flag
        // raised and swallow the next real tap.
        ignoreToggleChanges = false;
    }

    /**
     * Runs before onCreateView, so hostActivity and notificationHelper are ready by the time
     * setupViews uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationHelper = new ImageCache(getContext());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userLearnedDrawer = sp.getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        // The cast fails unless the host is a MainActivity; the receiver is registered on that
        // activity here and unregistered in onDestroy, so the two calls stay paired.
        hostActivity = (MainActivity) getActivity();
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.elvivan.weather.forecast.hourly.unlock"));
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        hostActivity.unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    /**
     * rootView must be assigned before setupViews, which looks up every view through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        setHasOptionsMenu(true);
        setupViews();

        // Hands this instance to MainActivity each time the view is created.
        hostActivity.setNavigationDrawerFragment(this);

        return rootView;
    }

    /**
     * Binds the rows to onClick and fills the toggles before attaching their listeners, so the
     * initial setChecked calls do not run any listener logic.
     */
    public void setupViews() {
        TextView mTxtVersion = (TextView) rootView.findViewById(R.id.tv_version);
        // If the package lookup fails, the exception is swallowed and the version label keeps its
        // layout text.
        try {

            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            mTxtVersion.setText(getResources().getString(R.string.app_version) + " " + pInfo.versionName);

        } catch (Exception e) {

        }
        LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llfeedback = (LinearLayout) rootView.findViewById(R.id.llfeedback);
        LinearLayout llReportProblem = (LinearLayout) rootView.findViewById(R.id.llReportProblem);
        LinearLayout llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout llRemoveAds = (LinearLayout) rootView.findViewById(R.id.llRemoveAds);
        LinearLayout llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);

        toggleTemperature = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        toggleDistance = (ToggleButton) rootView.findViewById(R.id.tgDistance);
        toggleTimeFormat = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        toggleLockScreen = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        toggleAlarm = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        toggleNotifiOngoing = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llfeedback.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llRemoveAds.setOnClickListener(this);

        // The remove-ads row keeps its click listener but is hidden here.
        llRemoveAds.setVisibility(View.GONE);

        llWeatherRadar.setOnClickListener(this);

        // A missing stored object falls back to the defaults of a new Settings.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS",
                new TypeToken<Settings>() {
                }.getType(), getContext());

        if (settings == null) {
            settings = new Settings();
        }

        // Picks where the toggles load from and is also captured by the three unit listeners,
        // which save and notify only when it is true. Boolean.parseBoolean gives true only for
        // "true" in any case, so a missing value or "yes" gives false; the toggles then show
        // Settings fields and unit taps are neither saved nor broadcast.
        final boolean rememberSettings = Boolean
                .parseBoolean(PreferenceHelper
                        .getStringKey("KEY_REMEMBER", getActivity()));
        // When notifications are disabled, the alarm toggle cannot be tapped and the ongoing
        // toggle starts unchecked; the remember branch below may overwrite that checked state.
        if (notificationHelper.areNotificationsEnabled()) {
            toggleAlarm.setClickable(true);
            toggleNotifiOngoing.setChecked(true);
        } else {
            toggleAlarm.setClickable(false);
            toggleNotifiOngoing.setChecked(false);
        }
        if (rememberSettings) {
            toggleTimeFormat.setChecked(Boolean
                    .parseBoolean(PreferenceHelper
                            .getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            toggleTemperature.setChecked(Boolean
                    .parseBoolean(PreferenceHelper
                            .getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            toggleDistance.setChecked(Boolean
                    .parseBoolean(PreferenceHelper
                            .getStringKey("KEY_KM_DISTANCE", getActivity())));
            toggleAlarm.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION"
                    , getActivity()));
            toggleNotifiOngoing.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey
                    ("KEY_NOTIFICATION_ONGOING", getActivity())));
            toggleLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN"
                    , getActivity()));
        } else {
            toggleTimeFormat.setChecked(settings.isTimeFormat12);
            toggleTemperature.setChecked(settings.isTemperatureF);
            toggleDistance.setChecked(settings.isDistanceKm);
            toggleAlarm.setChecked(settings.isDailyNotification);
            toggleNotifiOngoing.setChecked(settings.isOngoingNotification);
            toggleLockScreen.setChecked(settings.isLockScreen);
        }

        // Saves the Fahrenheit choice as the string "true" or "false", because startup reads it
        // back with getStringKey and parseBoolean.
        toggleTemperature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true"
                                , getActivity());

                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false"
                                , getActivity());
                    }
                    // When the ongoing notification is on, it is restarted: the cancel removes the
                    // half-hour alarm and notification 1122, and the schedule sets a new alarm and
                    // runs the service at once.
                    if (toggleNotifiOngoing.isChecked()) {
                        cancelNotifications();
                        scheduleNotifications();
                    }
                    WeatherConstants.temperatureUnitListener.notifyChanged();

                }
            }
        });

        toggleDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true",
                                getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "false",
                                getActivity());
                    }
                    // Listeners registered on distanceUnitListener are told after the new value is
                    // saved, so they read the updated preference.
                    WeatherConstants.distanceUnitListener.notifyChanged();
                }
            }
        });

        // Besides saving and notifying, a time format change refreshes both widget types and
        // re-runs scheduleNotifications, whose FLAG_CANCEL_CURRENT replaces any pending half-hour
        // alarm.
        toggleTimeFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true",
                                getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false",
                                getActivity());
                    }
                    WeatherConstants.timeFormatListener.notifyChanged();
                    updateWidgets();
                    if (toggleNotifiOngoing.isChecked()) {
                        scheduleNotifications();
                    }
                }
            }
        });
        // The first call after a code change only clears the flag. Turning off only opens the
        // confirm dialog and saves nothing until the user confirms. Turning on saves and starts
        // the lock screen when permission is held; otherwise it only requests permission, saves
        // nothing and leaves the toggle checked.
        toggleLockScreen
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (ignoreToggleChanges) {
                            ignoreToggleChanges = false;
                            return;
                        }
                        if (!isChecked) {
                            showLockScreenOffDialog();
                        } else {
                            if (WeatherUtils.hasLockScreenPermission(getActivity())) {
                                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN",
                                        true, getActivity());
                                // The "LOCK_SETTINGS" source tag goes to the listener, which may
                                // be this same fragment; in that case onLockSettingChanged sets
                                // the toggle under the flag, so no second change is processed.
                                lockScreenListener.onLockSettingChanged(true, "LOCK_SETTINGS");
                                startLockScreen();
                            } else {
                                WeatherUtils.requestLockScreenPermission(getActivity());
                            }
                        }
                    }
                });
        // With notifications disabled, only a toast is shown; the toggle keeps its new checked
        // state but no alarm or preference changes.
        toggleAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notificationHelper.areNotificationsEnabled()) {
                    if (isChecked) {
                        // The daily schedule is built before the preference is saved, and
                        // scheduleDailyAlarms cancels any earlier set first, so a repeated check
                        // cannot stack alarms.
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true",
                                getActivity());
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false",
                                getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
        // Same notification gate as the alarm toggle, but the value is stored with saveBooleanSPR,
        // which matches how onResume reads it with getBooleanSPR.
        toggleNotifiOngoing
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (notificationHelper.areNotificationsEnabled()) {
                            if (isChecked) {
                                scheduleNotifications();
                                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING",
                                        true, getActivity());
                            } else {
                                cancelNotifications();
                                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING",
                                        false, getActivity());
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG)
                                    .show();

                        }


                    }
                });

    }

    /**
     * Starts ServiceLockScreen every time, but starts LockScreenManager only when it reports it is
     * not already running, so a second enable does not start it twice.
     */
    private void startLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent it = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(it);
        if (!LockScreenManager.getInstance().isRunning(getContext())) {
            LockScreenManager.getInstance().start(getContext());
        }

    }

    /**
     * Not cancelable, so the user must pick a button. "Keep" re-checks the toggle under the flag
     * so the listener does not reopen this dialog; "turn off" stops the service, saves false and
     * notifies the listener.
     */
    private void showLockScreenOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                lockScreenListener.onLockSettingChanged(false, "LOCK_SETTINGS");
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ignoreToggleChanges = true;
                toggleLockScreen.setChecked(true);

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Safe to call before setUpDrawer: without a drawer layout it does nothing.
     */
    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Tells both widget providers to reload the data behind their flipper views; a provider with
     * no placed widgets returns an empty id array.
     */
    private void updateWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getContext(),
                WidgetProvider.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.adapter_view_flipper);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager
                .getAppWidgetIds(new ComponentName(getContext(),
                        WidgetProviderTrans.class)), R.id.adapter_view_flipper);

    }


    /**
     * Every row closes the drawer. The location row also locks the drawer closed, which nothing in
     * this class undoes, and it reads drawerLayout without the null check closeDrawer has.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llLocation:
                closeDrawer();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // Position 0 goes to the host through selectItem, which also closes the drawer
                // again if drawerLayout is set.
                selectItem(0, true);
                break;
            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;

            case R.id.llWeatherRadar:
                closeDrawer();

                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }

                break;
            case R.id.llRemoveAds:
                closeDrawer();
                showGetProDialog();
                break;

            case R.id.llRate:
                closeDrawer();
                AppActions.rateApp(getContext());
                break;

            case R.id.llMoreApp:
                closeDrawer();
                AppActions.openMoreApps(getContext());
                break;

            case R.id.llfeedback:
                closeDrawer();
                // The feedback and report rows build the subject the same way and differ only in
                // their string resources.
                String subject = getString(R.string.feedback_mail_sub_str) + " bggraph" + getString(R.string.version_code);
                String hint = getString(R.string.feedback_hint_str);

                MailUtils.sendFeedback(getContext(), WeatherConstants.SUPPORT_MAIL, subject, hint);
                break;

            case R.id.llReportProblem:
                closeDrawer();
                subject = getString(R.string.report_incorrect_st) + " bggraph" + getString(R.string.version_code);
                hint = getString(R.string.report_hint_str);

                MailUtils.sendFeedback(getContext(), WeatherConstants.SUPPORT_MAIL, subject, hint);
                break;

            case R.id.llShare:
                closeDrawer();
                AppActions.shareApp(getActivity());

                break;

        }
    }

    /**
     * Both "OK" and "No thanks" store GET_PRO_APP_VERSION_DISABLE as true, and "OK" also opens the
     * pro version; the neutral "Later" button leaves the flag unset.
     */
    public void showGetProDialog() {

        new MaterialDialog.Builder(getActivity()).title(R.string.lbl_get_pro_version_title)
                .neutralText(getString(R.string.lbl_later)).positiveText(getString(R.string.lbl_ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                AppActions.openProVersion(getContext());

            }
        }).negativeText(getString(R.string.lbl_no_thanks)).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                SharedPreference.setBoolean(getContext(),
                        "GET_PRO_APP_VERSION_DISABLE", true);
            }
        }).build().show();

    }

    /**
     * Must run before the fragment needs drawerLayout, drawerView or drawerToggle; it looks the
     * drawer view up in the activity by the id it is given.
     */
    public void setUpDrawer(int navigationDrawerFragmentId, DrawerLayout layoutDrawer, final Toolbar toolbar) {
        drawerView = getActivity().findViewById(navigationDrawerFragmentId);
        drawerLayout = layoutDrawer;
        drawerToggle = new ActionBarDrawerToggle(getActivity(),
                layoutDrawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        ) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer may settle after the fragment has been removed, when getActivity
                // would return null, so the menu is invalidated only while the fragment is still
                // added.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (!isAdded()) {
                    return;
                }
                // The flag is written only once, on the first full open; later opens skip the
                // preference write.
                if (!userLearnedDrawer) {
                    // Remember that the user has opened the drawer.
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean("navigation_drawer_learned", true).apply();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

        // Sync the toggle once the drawer layout has been laid out.
         drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();

            }
        });

    }

    /**
     * Fails fast with a clear message when the host does not implement NavigationDrawerCallbacks,
     * instead of failing later in selectItem.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    /**
     * With callbacks null, selectItem still records the position but reports nothing while the
     * fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The drawer toggle gets the first chance to consume the item; drawerToggle is null until
     * setUpDrawer has run.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Stores the position, which onSaveInstanceState keeps across recreation, then closes the
     * drawer when asked and a layout exists, and finally tells the host.
     */
    public void selectItem(int position, boolean shouldCloseDrawer) {
        selectedPosition = position;
        if (drawerLayout != null && shouldCloseDrawer) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Raises the flag so the lock listener skips this change, then clears it because the listener
     * does not run when the state is unchanged. Example: a call with true while the toggle is
     * already checked fires no listener, and the flag is still reset here.
     */
    @Override
    public void onLockSettingChanged(boolean isLockEnabled, String source) {
        ignoreToggleChanges = true;
        toggleLockScreen.setChecked(isLockEnabled);
        ignoreToggleChanges = false;
        this.lockSource = source;
    }


    /**
     * Re-reads the distance toggle from its string preference. If the value differs, the distance
     * listener runs and, when remember is on, saves the same value back and notifies again.
     */
    @Override
    public void onLocationChanged() {
        super.onLocationChanged();
        toggleDistance.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
    }

    @Override
    public void onUnitsChanged() {
        super.onUnitsChanged();
        toggleTemperature.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        toggleTimeFormat.setChecked(Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
    }

    /**
     * Uses request code 0 for NotificationService with an RTC_WAKEUP alarm whose first trigger is
     * now and which repeats every half hour. Example: scheduled at 10:05, it fires near 10:05,
     * 10:35 and 11:05. The explicit startService runs the service once straight away as well.
     */
    private void scheduleNotifications() {
        Intent alarmIntent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context
                .ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance()
                        .getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);

        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    /**
     * The PendingIntent uses the same component and request code 0 as scheduleNotifications, so
     * the alarm it cancels is that one; notification 1122 is then removed from the status bar.
     */
    private void cancelNotifications() {
        Intent alarmIntent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context
                .ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);

        NotificationManagerCompat.from(getContext()).cancel(1122);
    }

    /**
     * Three request codes keep the three daily alarms apart. PendingIntents that differ only in
     * extras count as the same, so the hour extra alone could not keep them separate.
     */
    private void scheduleDailyAlarms() {
        cancelDailyAlarms();
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12, 0, 0);
        scheduleAlarm(113, 18, 0, 0);
    }

    /**
     * Only hour, minute and second are set, so the trigger keeps the current milliseconds; an hour
     * already past today moves to tomorrow. Example: called at 14:00 for hour 6, the trigger is
     * 06:00 tomorrow, and then every INTERVAL_DAY.
     */
    private void scheduleAlarm(int code, int hour, int minute, int second) {
        Intent alarmIntent = new Intent(getActivity(), AlarmService.class);
        alarmIntent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context
                .ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), code, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Rebuilds the PendingIntents without the hour extra; matching ignores extras, so request
     * codes 111, 112 and 113 are enough to hit the alarms set by scheduleAlarm.
     */
    private void cancelDailyAlarms() {
        Intent alarmIntent = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context
                .ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 111, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        pendingIntent = PendingIntent.getService(getActivity(), 112, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        pendingIntent = PendingIntent.getService(getActivity(), 113, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * The host activity implements this, and onAttach casts the activity to it; selectItem passes
     * the chosen position through it.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }


}
