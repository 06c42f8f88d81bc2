/*
 * Shows a collapsible temperature legend over the radar screen: a list of temperature rows from
 * RadarModelProvider, a unit label and a toggle button. setupView connects the list to a
 * TemperatureChartAdapter and picks the unit label from AppSettings. Tapping the toggle flips a
 * collapsed flag, slides the legend out of or back into view, and swaps the toggle icon to match.
 */
package com.elvivan.weather.forecast.hourly.activities.radar.views;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.activities.radar.RadarView;
import com.elvivan.weather.forecast.hourly.activities.radar.adapters.TemperatureChartAdapter;
import com.elvivan.weather.forecast.hourly.base.BaseFrameView;
import com.elvivan.weather.forecast.hourly.utils.radar.RadarModelProvider;
import com.elvivan.weather.forecast.hourly.models.AppSettings;
import com.elvivan.weather.forecast.hourly.models.radar.RadarModel;

import java.util.ArrayList;
import java.util.List;

public class TemperatureRadarView extends BaseFrameView implements View.OnClickListener {

    private Context context;

    /**
     * Replaced in setupView by the provider's list, which the adapter then holds.
     */
    private List<RadarModel> temperatures = new ArrayList<>();
    private RadarView baseScreen;
    private TemperatureChartAdapter adapter;

    private View contentView;
    private RecyclerView recyclerView;
    private LinearLayout temperatureContainer;
    private FrameLayout toggleContainer;
    private ImageView toggleIcon;
    private TextView unitLabel;

    private Animation slideUpAnimation, slideDownAnimation;

    /**
     * Starts false, so the first toggle tap collapses the legend.
     */
    private boolean collapsed = false;
    private AppSettings settings;

    public TemperatureRadarView(Context context, RadarView baseScreen, AppSettings settings) {
        super(context);
        this.context = context;
        this.baseScreen = baseScreen;
        this.settings = settings;
        init();
    }

    /**
     * Inflated without a parent and added as a child before setupView looks up its views.
     */
    public void init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.subview_temperature_radar, null);
        addView(contentView);
        setupView();
    }

    @Override
    protected void setupView() {
        temperatures.clear();
        // The field is reassigned rather than filled, so the clear above only empties the initial
        // list, and the adapter receives the provider's list itself.
        temperatures = RadarModelProvider.getRadarModels();
        toggleIcon = contentView.findViewById(R.id.iv_menu_chart_radar);
        temperatureContainer = contentView.findViewById(R.id.view_temperature_radar);
        toggleContainer = contentView.findViewById(R.id.btn_menu_chart_radar);
        recyclerView = contentView.findViewById(R.id.rv_temperature_radar);
        unitLabel = contentView.findViewById(R.id.tv_type_temperate_radar);
        adapter = new TemperatureChartAdapter(context, temperatures, settings);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        toggleContainer.setOnClickListener(this);

        // Any unit other than "F", in either case, labels the legend as Celsius.
        if (settings.temperature.equalsIgnoreCase("F")) {
            unitLabel.setText("° F");
        } else {
            unitLabel.setText("° C");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the toggle container registers this listener, so the switch handles just that id.
        switch (v.getId()) {
            case R.id.btn_menu_chart_radar:
                // Both animations are reloaded on every tap, so each toggle starts a fresh
                // animation instance.
                slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
                slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                collapsed = !collapsed;
                if(collapsed) {
                    toggleIcon.setImageResource(R.drawable.ic_button_widen);
                    temperatureContainer.setAnimation(slideUpAnimation);
                    // INVISIBLE rather than GONE keeps the legend's layout space while it is
                    // hidden.
                    temperatureContainer.setVisibility(INVISIBLE);
                } else {
                    toggleIcon.setImageResource(R.drawable.ic_button_compact);
                    temperatureContainer.setAnimation(slideDownAnimation);
                    temperatureContainer.setVisibility(VISIBLE);
                }

                break;
        }
    }
}
