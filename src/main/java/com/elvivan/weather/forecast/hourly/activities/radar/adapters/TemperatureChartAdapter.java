/*
 * Fills a vertical temperature legend from a list of RadarModel rows, each showing a minimum and a
 * maximum temperature beside a colored bar. Values are held in Celsius, and the AppSettings
 * temperature unit decides whether they are printed as held or converted to Fahrenheit and
 * rounded. The bar color depends only on the row position, not on the temperature values, so the
 * list order must follow the color scale.
 */
package com.elvivan.weather.forecast.hourly.activities.radar.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.models.AppSettings;
import com.elvivan.weather.forecast.hourly.models.radar.RadarModel;

import java.util.List;

public class TemperatureChartAdapter extends RecyclerView.Adapter {
    private List<RadarModel> radarModels;
    private Context context;
    /**
     * Read on every bind, so a change to its temperature field shows on the next rebind.
     */
    private AppSettings settings;

    public TemperatureChartAdapter(Context context, List<RadarModel> data, AppSettings settings) {
        this.context = context;
        this.radarModels = data;
        this.settings = settings;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TemperatureChartViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return radarModels.size();
    }

    public TemperatureChartViewHolder inflateItem(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart, parent, false);
        return new TemperatureChartViewHolder(v);
    }

    public void bindItem(TemperatureChartViewHolder holder, int position) {
        // Only "C", in either case, prints the stored values; any other setting takes the
        // Fahrenheit branch. The Celsius branch appends the number to an empty string, so it
        // prints exactly as stored, with no rounding or formatting.
        if (settings.temperature.equalsIgnoreCase("C")) {
            holder.minTemperatureView.setText(radarModels.get(position).minTemperature + "");
            holder.maxTemperatureView.setText(radarModels.get(position).maxTemperature + "");
        } else {
            // Math.round rounds half up to a whole degree before formatting: 71.5 becomes 72 and
            // 71.4 becomes 71.
            long minFahrenheit = Math.round(WeatherUtils.celsiusToFahrenheit(radarModels.get(position).minTemperature));
            long maxFahrenheit = Math.round(WeatherUtils.celsiusToFahrenheit(radarModels.get(position).maxTemperature));

            holder.minTemperatureView.setText(WeatherUtils.formatTemperature(minFahrenheit));
            holder.maxTemperatureView.setText(WeatherUtils.formatTemperature(maxFahrenheit));
        }

        // Each band of rows gets its own color in the temperature scale
        if (position >= 0 && position < 3) {
            // Most bands hold three rows. Positions 18 to 19 hold two and the last band, positions
            // 26 to 30, holds five; for example, position 19 gets color15 and position 20 gets
            // color16.
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.temp_color3));
        } else if (position < 6) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.temp_color5));
        } else if (position < 9) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.temp_color7));
        } else if (position < 12) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.temp_color9));
        } else if (position < 15) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color11));
        } else if (position < 18) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color13));
        } else if (position < 20) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color15));
        } else if (position < 23) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color16));
        } else if (position < 26) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color17));
        } else if (position <= 30) {
            holder.colorBar.setBackgroundColor(context.getResources().getColor(R.color.color18));
        }
    }

    /**
     * Holds the two temperature labels and the bar whose background carries the band color.
     */
    public class TemperatureChartViewHolder extends RecyclerView.ViewHolder {
        TextView minTemperatureView;
        TextView maxTemperatureView;
        LinearLayout colorBar;

        public TemperatureChartViewHolder(View itemView) {
            super(itemView);
            minTemperatureView = itemView.findViewById(R.id.tv_temperature_chart_left);
            maxTemperatureView = itemView.findViewById(R.id.tv_temperature_chart_right);
            colorBar = itemView.findViewById(R.id.ll_temperature_chart);
        }
    }
}
