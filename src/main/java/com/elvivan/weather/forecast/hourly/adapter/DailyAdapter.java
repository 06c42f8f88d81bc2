/*
 * Binds a list of DataDay into rows that show the weekday, a weather icon and a precipitation
 * chance, and reports row taps to a LocationListener with the row's position. Dates are formatted
 * in the time zone given at construction. The rain row's icon switches between snow and rain by
 * the day's precipitation type.
 */
package com.elvivan.weather.forecast.hourly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.models.weather.DataDay;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.weather.LocationListener;

import java.util.ArrayList;

public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.DailyViewHolder> {
    private Context context;
    private ArrayList<DataDay> days;
    private String timeZone;
    private LocationListener listener;

    public DailyAdapter(Context context, ArrayList<DataDay> days, String zone, LocationListener listener) {
        this.context = context;
        this.days = days;
        this.timeZone = zone;
        this.listener = listener;
    }

    @Override
    public DailyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new DailyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_daily, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(DailyViewHolder holder, final int position) {
        DataDay day = days.get(position);
        // getTime is multiplied by 1000, so it is treated as seconds and passed on as
        // milliseconds. The EEE pattern asks for the short weekday name in timeZone.
        String date = WeatherUtils.formatDate(day.getTime() * 1000l, timeZone, "EEE");
        holder.day.setText(date);
        holder.icon.setImageResource(WeatherUtils.getIconResource(day.getIcon()));
        try {
            // Probability is scaled to percent and rounded, so 0.37 shows as 37%. Any exception
            // while filling the rain row hides the whole row instead of leaving partial values.
            holder.rainChance.setText(Math.round(day.getPrecipProbability() * 100.0) + "%");
            // The null check comes first so toLowerCase is never called on a missing type.
            // Lowercasing makes Snow and SNOW match as well.
            if (day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            holder.rainLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holder.rainLayout.setVisibility(View.GONE);
        }
        // The position captured here is the one at bind time. The listener is optional, and taps
        // are ignored without one.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, position, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DailyViewHolder extends RecyclerView.ViewHolder {
        public TextView day;
        public ImageView icon;
        public RelativeLayout container;
        public TextView rainChance;
        public ImageView rainIcon;
        public LinearLayout rainLayout;

        public DailyViewHolder(View v) {
            super(v);
            day = (TextView) v.findViewById(R.id.tv_day_of_week);
            icon = (ImageView) v.findViewById(R.id.iv_summary);
            container = (RelativeLayout) v.findViewById(R.id.rl_day_of_week);
            rainChance = (TextView) v.findViewById(R.id.tvRainChanceValue);
            rainIcon = (ImageView) v.findViewById(R.id.ivIconRainChance);
            rainLayout = (LinearLayout) v.findViewById(R.id.llRainChance);
        }
    }

}
