/*
 * Shows the user's saved locations in a list and lets them turn current-location auto-detection on
 * or off, add a place through SearchLocationActivity, pick one, or switch to a selection mode to
 * delete some. The list is read from Preference storage and handed to a LocationAdapter, which
 * calls back through onItemClick and onDataChanged. Whenever the list or the toggle changes, the
 * activity sets addressListChanged, tells WeatherUtils the address list changed, and restarts
 * NotificationService when the ongoing-notification flag is on. Leaving through back, the toolbar
 * or finishOnce goes through finishWithResult, which refuses to close while no address is saved
 * and auto-detection is off.
 */
package com.elvivan.weather.forecast.hourly.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.adapter.LocationAdapter;
import com.elvivan.weather.forecast.hourly.utils.BannerHelper;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.service.NotificationService;
import com.elvivan.weather.forecast.hourly.weather.LocationListener2;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class MyLocationActivity extends BaseActivity implements LocationAdapter.OnLocationsChangedListener, LocationListener2 {
    /**
     * Used as both key and value of the result extra, so its presence, not its value, tells the
     * caller that the saved list was edited during this visit.
     */
    private static final String KEY_ADDRESS_LIST_BE_CHANGED = "KEY_ADDRESS_LIST_BE_CHANGED";
    /**
     * Result extra key for the formatted address of the row the user tapped, filled in
     * onItemClick.
     */
    private static final String KEY_FORMATTED_ADDRESS = "KEY_FORMATTED_ADDRESS";
    Toolbar toolbar;
    private ArrayList<Address> addressList = new ArrayList<>();
    /**
     * True while the list is in selection mode for deleting; it is passed to every new
     * LocationAdapter so a rebuilt adapter keeps the same mode.
     */
    private boolean deleteMode = false;
    private Address selectedAddress;
    /**
     * Request code checked in onActivityResult to recognise the return from
     * SearchLocationActivity.
     */
    private static final int CONST_SEARCH_LOCATION = 115;
    private LinearLayout bannerLayout;
    private LinearLayout addLocationLayout;
    private ToggleButton currentLocationToggle;
    private ImageView editLocationIcon;
    private ImageView deleteLocationIcon;
    private RecyclerView locationRecyclerView;
    private LocationAdapter addressAdapter;
    private boolean currentLocationEnabled = false;
    /**
     * Set by any add, delete or toggle change during this visit and reported to the caller when
     * the screen closes.
     */
    private boolean addressListChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_location);
        initViews();
        loadBannerAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadBannerAd() {
        BannerHelper.loadBanner(bannerLayout, WeatherConstants.EDIT_LOCATION_BANNER_ID);
    }

    private void initViews() {
        // A missing or empty stored list becomes a fresh ArrayList, so later size checks and the
        // adapter never see null.
        if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
            addressList = new ArrayList<>();
        } else {
            addressList = Preference.getAddressList(this);
        }

        if (addressList.size() > 0) {
            selectedAddress = addressList.get(0);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar_edit);
        bannerLayout = (LinearLayout) findViewById(R.id.ll_banner_edit);
        addLocationLayout = (LinearLayout) findViewById(R.id.ll_add_location);
        currentLocationToggle = (ToggleButton) findViewById(R.id.tg_current_location);
        editLocationIcon = (ImageView) findViewById(R.id.iv_edit_location);
        deleteLocationIcon = (ImageView) findViewById(R.id.iv_delete_location);
        locationRecyclerView = (RecyclerView) findViewById(R.id.rv_my_location);

        //init list
        addressAdapter = new LocationAdapter(this, addressList, deleteMode, this, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false);
        locationRecyclerView.setLayoutManager(mLayoutManager);
        locationRecyclerView.setItemAnimator(new DefaultItemAnimator());
        locationRecyclerView.setAdapter(addressAdapter);
        addressAdapter.notifyDataSetChanged();

        // The delete button is only shown in delete mode; the edit button is what enters that
        // mode.
        deleteLocationIcon.setVisibility(View.GONE);

        toolbar.setNavigationIcon(R.drawable.ic_back);

        // Restores the toggle and label colour from the stored KEY_CURRENT_LOCATION flag: white
        // text when on, black when off, matching what the listener below sets.
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());
        currentLocationToggle.setChecked(currentLocationEnabled);
        final TextView autoDetectionText = (TextView) findViewById(R.id.auto_detection_text);
        if (currentLocationEnabled) {
            autoDetectionText.setTextColor(Color.WHITE);
        } else {
            autoDetectionText.setTextColor(Color.BLACK);
        }

        // Each flip stores the new flag, counts as a list change, and runs the same refresh steps
        // as adding or deleting an address.
        currentLocationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                addressListChanged = true;
                if (isChecked) {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());
                    currentLocationEnabled = true;
                    autoDetectionText.setTextColor(Color.WHITE);
                } else {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, getActivityContext());
                    currentLocationEnabled = false;
                    autoDetectionText.setTextColor(Color.BLACK);
                }

                WeatherUtils.notifyAddressListChanged(getActivityContext());
                startNotificationIfNeeded();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        editLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDeleteMode();
            }
        });
        // In delete mode this button leaves the mode when nothing is selected, or otherwise asks
        // the adapter to delete the selection; the adapter then reports back through
        // onDataChanged.
        deleteLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressAdapter != null) {
                    if (addressAdapter.isSelectionEmpty()) {
                        // Cancel delete mode
                        deleteMode = false;
                        deleteLocationIcon.setVisibility(View.GONE);
                        editLocationIcon.setVisibility(View.VISIBLE);
                        addressAdapter.setSelectionMode(false);
                    } else {
                        // Delete selected items
                        addressAdapter.confirmDelete(0);
                    }
                }
            }
        });
        addLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyLocationActivity.this, SearchLocationActivity.class);
                // The search screen stores a picked address itself; only the result code comes
                // back, and onActivityResult rereads storage.
                startActivityForResult(intent, CONST_SEARCH_LOCATION);
            }
        });

        if (deleteMode)
            editLocationIcon.setVisibility(View.GONE);
    }

    @Override
    public synchronized void finishOnce() {
        finishWithResult();
    }

    /**
     * Reads storage rather than addressList, so the check sees deletions made by the adapter.
     * Example: with zero saved addresses and KEY_CURRENT_LOCATION false, the toast is shown and
     * the activity stays open; with auto-detection on, it finishes even with an empty list.
     */
    private void finishWithResult() {
        // Leave only if an address is saved or auto-detection is enabled
        boolean autoDetectEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());

        if ((Preference.getAddressList(getActivityContext()) != null && Preference.getAddressList(getActivityContext()).size() != 0) || autoDetectEnabled) {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            if (addressListChanged) {
                returnIntent.putExtra(KEY_ADDRESS_LIST_BE_CHANGED, KEY_ADDRESS_LIST_BE_CHANGED);
            }
            finish();
        } else {
            Toast.makeText(getActivityContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled searches leave the screen untouched. This includes
        // tapping a result that was already saved, which sets no result.
        if (resultCode == RESULT_OK && requestCode == CONST_SEARCH_LOCATION) {
            addressListChanged = true;
            if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
                addressList = new ArrayList<>();
            } else {
                addressList = Preference.getAddressList(this);
            }

            // Selections made in delete mode are carried into the new adapter, so adding a
            // location does not clear them.
            List<String> selectedAddresses = new ArrayList<>();
            if (addressAdapter != null) {
                selectedAddresses = addressAdapter.getSelected();
            }
            // A new adapter is built because addressList may now be a different list object read
            // from storage.
            addressAdapter = new LocationAdapter(this, addressList, deleteMode, this, this);
            addressAdapter.setSelected(selectedAddresses);
            locationRecyclerView.setAdapter(addressAdapter);
            addressAdapter.notifyDataSetChanged();

            // When storage is empty, both edit and delete buttons are hidden; otherwise the button
            // matching the current mode is shown.
            if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
                editLocationIcon.setVisibility(View.GONE);
                deleteLocationIcon.setVisibility(View.GONE);
            } else {
                if (deleteMode) {
                    deleteLocationIcon.setVisibility(View.VISIBLE);
                } else {
                    editLocationIcon.setVisibility(View.VISIBLE);
                }
            }

            WeatherUtils.notifyAddressListChanged(getActivityContext());
            startNotificationIfNeeded();
        }
    }

    /**
     * Starts NotificationService again after each list or toggle change, but only when
     * KEY_NOTIFICATION_ONGOING is set; with the flag off nothing is started.
     */
    private void startNotificationIfNeeded() {
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            startService(new Intent(this, NotificationService.class));
        }
    }

    /**
     * Does nothing if already in delete mode. Otherwise it swaps the edit button for the delete
     * button, shows a hint, and switches the adapter to selection mode, building an adapter first
     * if none exists.
     */
    private void enterDeleteMode() {
        if (!deleteMode) {
            deleteMode = true;
            editLocationIcon.setVisibility(View.GONE);
            deleteLocationIcon.setVisibility(View.VISIBLE);

            // Show instruction to user
            UtilsLib.showToast(this, getString(R.string.lbl_select_addresses_to_delete));

            // Update adapter to enable selection mode
            if (addressAdapter == null) {
                addressAdapter = new LocationAdapter(this, addressList, deleteMode, this, this);
                locationRecyclerView.setAdapter(addressAdapter);
            } else {
                addressAdapter.setSelectionMode(deleteMode);
            }
            addressAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean isDelete) {
        switch (view.getId()) {
            case R.id.ll_my_location:
                Intent intent = new Intent();
                if (addressListChanged) {
                    intent.putExtra(KEY_ADDRESS_LIST_BE_CHANGED, KEY_ADDRESS_LIST_BE_CHANGED);
                }
                intent.putExtra(KEY_FORMATTED_ADDRESS, addressList.get(position).getFormatted_address());
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Called by the adapter after its data changes. In delete mode the list is reread from storage
     * and a new adapter is set, which also drops any selection; outside delete mode addressList is
     * kept as it is.
     */
    @Override
    public void onDataChanged() {
        if (deleteMode) {
            if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
                addressList = new ArrayList<>();
            } else {
                addressList = Preference.getAddressList(this);
            }
            addressAdapter = new LocationAdapter(this, addressList, deleteMode, this, this);
            locationRecyclerView.setAdapter(addressAdapter);
        }


        addressListChanged = true;
        // An empty list hides both edit and delete buttons, leaving only the add row and the
        // toggle as ways to get a location.
        if (addressList.size() == 0) {
            editLocationIcon.setVisibility(View.GONE);
            deleteLocationIcon.setVisibility(View.GONE);
        } else {
            if (deleteMode) {
            }
        }

        WeatherUtils.notifyAddressListChanged(getActivityContext());
        startNotificationIfNeeded();
    }
}
