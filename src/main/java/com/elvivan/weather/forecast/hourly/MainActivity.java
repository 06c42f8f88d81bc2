/*
 * Runs the home screen: a looping ViewPager with one page per address from
 * ApplicationModules.getAddressList, a navigation drawer, a bottom banner and a container where
 * detail fragments are pushed onto the back stack. reloadAddresses is the single place that
 * rebuilds the DayPagerAdapter and chooses the shown page. It runs at start, on the location
 * broadcast and after the locations screen reports a changed list. Pages load lazily: the fragment
 * lifecycle callback and the page listener ask the adapter to refresh or update the page actually
 * shown. Back and the toolbar home button unwind in a fixed order: open drawer, then detail
 * fragment, then the activity.
 */
package com.elvivan.weather.forecast.hourly;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvivan.weather.forecast.hourly.activities.BaseActivity;
import com.elvivan.weather.forecast.hourly.activities.MyLocationActivity;
import com.elvivan.weather.forecast.hourly.activities.radar.RadarActivity;
import com.elvivan.weather.forecast.hourly.adapter.DayPagerAdapter;
import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.fragments.DayListFragment;
import com.elvivan.weather.forecast.hourly.fragments.HomeFragment;
import com.elvivan.weather.forecast.hourly.fragments.HourlyWeatherFragment;
import com.elvivan.weather.forecast.hourly.fragments.NavigationDrawerFragment;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.service.LocationService;
import com.elvivan.weather.forecast.hourly.service.ServiceLockScreen;
import com.elvivan.weather.forecast.hourly.utils.BannerHelper;
import com.elvivan.weather.forecast.hourly.utils.LockScreenManager;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;

import java.util.ArrayList;

/**
 * The home screen: a looping pager of HomeFragment pages over the saved addresses (the current
 * location first when auto-detect is on), the navigation drawer, and the detail fragments.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Request code for the locations screen; onActivityResult handles only this code and
     * REQUEST_RADAR and drops every other result.
     */
    private static final int REQUEST_LOCATIONS = 110;
    private static final int REQUEST_RADAR = 120;
    /**
     * Matched in onRequestPermissionsResult to start LocationService once location access is
     * granted.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 130;
    /**
     * Set at the start of onCreate, so getInstance returns the most recently created activity; it
     * is null before the first onCreate.
     */
    private static MainActivity instance;

    public Fragment hourlyFragment;
    public DayListFragment dayFragment;
    public HourlyWeatherFragment hourlyWeatherFragment;

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private ImageView backgroundImage;
    private View loadingBar;
    private ViewPager viewPager;
    private LinearLayout adView;
    /**
     * Null until the first reloadAddresses and again while each rebuild calls setAdapter;
     * reloadAddresses and the fragment view callback test it before use.
     */
    private DayPagerAdapter pagerAdapter;
    /**
     * The list the current adapter was built from; with more than one address, entry i sits on
     * pager page i + 1.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Kept so closeDetails can put the home title back after a detail fragment installed its own
     * toolbar.
     */
    private String title = "";

    // LocationService sends this when the current location was saved (or could not be found)
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null name keeps the page that was shown before, so a new current location
            // refreshes the pages without moving the user.
            reloadAddresses(null);
        }
    };

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so anything that calls getInstance during the base class
        // setup already gets this activity.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        backgroundImage = findViewById(R.id.iv_main_background);
        loadingBar = findViewById(R.id.progress_loading);
        viewPager = findViewById(R.id.view_pager);
        adView = findViewById(R.id.ll_ad_view);
        backgroundImage.setImageResource(R.drawable.bg1);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        NavigationDrawerFragment drawerFragment = new NavigationDrawerFragment();
        // commitNow attaches the drawer fragment synchronously, so setUpDrawer runs on a fragment
        // already in the manager rather than one still queued.
        getSupportFragmentManager().beginTransaction().replace(R.id.navigation_drawer, drawerFragment).commitNow();
        drawerFragment.setUpDrawer(R.id.navigation_drawer, drawerLayout, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        BannerHelper.loadBanner(adView, WeatherConstants.bannerAdId);

        // The false flag limits the callback to fragments of this manager, not their child
        // fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // A page's view exists only now, so the shown page loads its address here
                if (f instanceof HomeFragment && pagerAdapter != null
                        && f == pagerAdapter.getItem(viewPager.getCurrentItem())) {
                    pagerAdapter.refreshFragment(viewPager.getCurrentItem());
                }
            }
        }, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Receives the raw pager position, mirror pages included, and leaves the mapping
                // to a list index to the adapter.
                pagerAdapter.updateFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The first and the last page mirror the other end: jump there to loop
                int count = pagerAdapter.getRealCount();
                // Example with three addresses: pages run 0 to 4 and the real ones are 1 to 3.
                // Settling on 0 jumps to 3, and settling on 4 jumps to 1, without animation. With
                // one or no address there are no mirror pages and toPage keeps page 0.
                if (state == ViewPager.SCROLL_STATE_IDLE && count > 1) {
                    if (viewPager.getCurrentItem() == 0) {
                        viewPager.setCurrentItem(count, false);
                    } else if (viewPager.getCurrentItem() == count + 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });

        // Unregistered in onDestroy; the two calls must stay paired, since unregistering a
        // receiver that was never registered throws.
        registerReceiver(locationReceiver, new IntentFilter("com.droidteam.weather.location.service"));
        // A widget may name an address to open; when the name is absent or unknown, the first real
        // page is shown, because pagerAdapter is still null and the fallback index is 0.
        reloadAddresses(getIntent().getStringExtra("KEY_LOCATION_WIDGET"));
        startLocationService();
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startService(new Intent(this, ServiceLockScreen.class)); // also for the choice made at first run
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(locationReceiver);
        super.onDestroy();
    }

    /**
     * Rebuilds the pages from the address list and shows the address with this name, or the page
     * shown before when the name is null or not in the list.
     */
    public void reloadAddresses(String formattedAddress) {
        // Real index of the page shown before the rebuild; 0 on the first call.
        int current = pagerAdapter == null ? 0 : getRealPosition();
        // A fresh read from preferences on every rebuild, so addresses saved by other screens show
        // up here.
        addresses = new ArrayList<>(ApplicationModules.getAddressList(this));
        pagerAdapter = null; // setAdapter creates item 0's view at once: only the page set below loads
        viewPager.setAdapter(new DayPagerAdapter(getSupportFragmentManager(), addresses));
        pagerAdapter = (DayPagerAdapter) viewPager.getAdapter();
        int index = indexOf(formattedAddress);
        // A remembered index past the new end is clamped by toPage: three addresses and an old
        // index of 4 give min(4, 2) + 1 = page 3.
        viewPager.setCurrentItem(toPage(index >= 0 ? index : current), false);
        if (viewPager.getCurrentItem() == 0) {
            pagerAdapter.refreshFragment(0); // a single page: setCurrentItem kept it and loaded nothing
        }
        // With no addresses the title falls back to the app name, and setLoading(true) hides the
        // loading bar.
        if (addresses.isEmpty()) {
            setToolbarTitle(getString(R.string.app_name));
            setLoading(true);
        }
    }

    /**
     * Returns the index of the first address whose formatted name equals the given one, or -1 for
     * a null name or no match.
     */
    private int indexOf(String formattedAddress) {
        for (int i = 0; formattedAddress != null && i < addresses.size(); i++) {
            if (formattedAddress.equals(addresses.get(i).getFormatted_address())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps a list index to a pager page. Zero or one address gives page 0; otherwise the result is
     * index + 1, clamped to the last real page, so index 0 of 3 gives page 1.
     */
    private int toPage(int index) {
        if (addresses.size() <= 1) {
            return 0;
        }
        return Math.min(index, addresses.size() - 1) + 1;
    }

    /**
     * Requires pagerAdapter to be set; the adapter maps the pager page, mirror pages included, to
     * a list index. An empty list gives 0.
     */
    private int getRealPosition() {
        return addresses.isEmpty() ? 0 : pagerAdapter.getRealPosition(viewPager.getCurrentItem());
    }

    /**
     * Does nothing while the current-location preference is off. Otherwise it starts
     * LocationService directly or asks for permission, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void startLocationService() {
        if (!PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            return;
        }
        if (LockScreenManager.getInstance().hasLocationPermission(this)) {
            startService(new Intent(this, LocationService.class));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request gives empty result arrays, which the length check covers; only the
        // first permission's result decides.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, LocationService.class));
        }
    }

    /**
     * Entries added to the back stack are what closeDetails pops, so a fragment shown without one
     * cannot be left with back or home. commit is carried out later, not at once.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    // Leaves a detail list: back to the pages, with the home toolbar and the drawer again
    private boolean closeDetails() {
        // False tells callers that no detail list is open, so they open the drawer or finish
        // instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return false;
        }
        getSupportFragmentManager().popBackStack();
        // The detail fragment made its own toolbar the action bar, so the home toolbar is set
        // again before its title is restored.
        setSupportActionBar(toolbar);
        setToolbarTitle(title);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With a detail list open, the home button acts as up; otherwise it opens the drawer.
        if (item.getItemId() == android.R.id.home) {
            if (!closeDetails()) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Routed through finishOnce so the drawer and any detail list are closed before the
        // activity finishes.
        finishOnce();
    }

    @Override
    protected synchronized void finishOnce() {
        // Each back press undoes one level: first an open drawer, then a detail list, and only
        // then the base class finish.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!closeDetails()) {
            super.finishOnce();
        }
    }

    public View getAdView() {
        return adView;
    }

    public void setToolbarTitle(String title) {
        this.title = title;
        toolbar.setTitle(title);
    }

    public void setBackgroundRes(@DrawableRes int resId) {
        backgroundImage.setImageResource(resId);
    }

    /**
     * The pages call this with true once their data is shown (from the cache, the server or an
     * error), which hides the loading bar.
     */
    public void setLoading(boolean loaded) {
        loadingBar.setVisibility(loaded ? View.GONE : View.VISIBLE);
    }

    public ViewGroup getSwipeContainer() {
        return viewPager;
    }

    public void setNavigationDrawerFragment(NavigationDrawerFragment fragment) {
        fragment.setLockScreenListener(fragment);
    }

    public void openLocations() {
        // The reply carries the chosen name and, when the list was edited,
        // KEY_ADDRESS_LIST_BE_CHANGED; onActivityResult reads both.
        startActivityForResult(new Intent(this, MyLocationActivity.class), REQUEST_LOCATIONS);
    }

    public void openRadar() {
        Intent intent = new Intent(this, RadarActivity.class);
        // The radar opens without ADDRESS_ID when there are no addresses or the shown one has no
        // coordinates, as with the empty current-location entry that getAddressList adds before a
        // location is stored.
        if (!addresses.isEmpty()) {
            Address address = addresses.get(getRealPosition());
            if (address.getGeometry() != null && address.getGeometry().getLocation() != null) {
                intent.putExtra("ADDRESS_ID", WeatherUtils.buildAddressId(address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng()));
            }
        }
        startActivityForResult(intent, REQUEST_RADAR);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Item 0 opens the locations screen; every other item just closes an open detail list.
        if (position == 0) {
            openLocations();
        } else {
            closeDetails();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlocked for every result, cancelled ones included, before any of them are filtered out.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        if (resultCode != RESULT_OK || data == null
                || (requestCode != REQUEST_LOCATIONS && requestCode != REQUEST_RADAR)) {
            return;
        }
        // KEY_FORMATTED_ADDRESS is preferred and ADDRESS_NAME is the fallback; the name is null
        // when neither is set.
        String name = data.hasExtra("KEY_FORMATTED_ADDRESS") ? data.getStringExtra("KEY_FORMATTED_ADDRESS")
                : data.getStringExtra("ADDRESS_NAME");
        // A changed list needs a full rebuild, and startLocationService runs again because it
        // rechecks the current-location preference. Otherwise only the pager moves, and only when
        // the name is in the current list.
        if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
            reloadAddresses(name);
            startLocationService();
        } else if (indexOf(name) >= 0) {
            viewPager.setCurrentItem(toPage(indexOf(name)), false);
        }
    }
}
