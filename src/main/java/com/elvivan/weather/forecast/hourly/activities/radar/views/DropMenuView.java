/*
 * Builds the radar-type menu as a two-column grid and keeps the chosen type in preferences. On
 * construction it loads the available types and restores the saved selection, or saves the first
 * type as the default. It then creates the adapter with that selection. Taps from the adapter come
 * back through onRadarTypeSelected, which updates preferences, then the highlight, then the owning
 * RadarView.
 */
package com.elvivan.weather.forecast.hourly.activities.radar.views;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.activities.radar.RadarView;
import com.elvivan.weather.forecast.hourly.activities.radar.adapters.DropMenuAdapter;
import com.elvivan.weather.forecast.hourly.base.BaseFrameView;
import com.elvivan.weather.forecast.hourly.utils.radar.RadarTypeProvider;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.radar.RadarType;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class DropMenuView extends BaseFrameView implements RadarTypeListener {

    private View contentView;
    private Context context;
    private RadarView screen;
    /**
     * Shared with the adapter, which reads this same list.
     */
    private List<RadarType> types = new ArrayList<>();
    private RecyclerView recyclerView;
    private DropMenuAdapter adapter;
    private String selectedType = "";

    public DropMenuView(Context context, RadarView screen) {
        super(context);
        this.screen = screen;
        this.context = context;
        init();
    }

    public void init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(contentView);
        loadRadarType();
        setupView();
    }

    /**
     * Must run before setupView, because the adapter is built from the list and the selection
     * filled here. An empty saved value means no type has been chosen yet, so the first provided
     * type becomes the default. The provider must therefore return at least one type.
     */
    private void loadRadarType() {
        types.clear();
        types.addAll(RadarTypeProvider.getRadarTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);
        if(selectedType.isEmpty()) {
            selectedType = types.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void setupView() {
        adapter = new DropMenuAdapter(context, types, this, selectedType);
        recyclerView = contentView.findViewById(R.id.rv_drop_menu);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType type) {
        // An offline tap only shows a toast: the preference, the highlight and the RadarView all
        // keep the previous type.
        if(!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        selectedType = type.type;
        // Persist to pref
        PreferenceHelper.setRadarType(context, selectedType);

        // Notify UI
        adapter.setSelectedType(selectedType);

        // Notify base screen
        screen.onRadarTypeChanged(type);
    }
}
