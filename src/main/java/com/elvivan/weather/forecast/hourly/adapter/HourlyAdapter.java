/*
 * Binds DataHour items into hourly cells showing a time, an icon and a rounded temperature. The
 * temperature is converted through WeatherUtils.fahrenheitToCelsius unless useFahrenheit is set.
 * Times are formatted by TimeFormatter with the fixed timeZoneOffset from construction and either
 * a 24-hour or a 12-hour pattern. Each cell sends taps to an optional DayClickListener and every
 * touch event, with its position, to a CardTouchListener.
 */
package com.elvivan.weather.forecast.hourly.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.models.weather.DataHour;
import com.elvivan.weather.forecast.hourly.utils.TimeFormatter;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.weather.CardTouchListener;
import com.elvivan.weather.forecast.hourly.weather.DayClickListener;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourViewHolder> {
    private ArrayList<DataHour> hours;
    private boolean use12Hour, useFahrenheit;
    private DayClickListener clickListener;
    private CardTouchListener touchListener;
    private int timeZoneOffset = 0;
    protected Context context;

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeZoneOffset, boolean useFahrenheit, boolean use12Hour, DayClickListener clickListener, CardTouchListener touchListener) {
        this.context = context;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.useFahrenheit = useFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    @Override
    public HourViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        return new HourViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HourViewHolder holder, final int position) {
        DataHour hour = hours.get(position);
        holder.icon.setImageResource(WeatherUtils.getIconResource(hour.getIcon()));
        // Math.round yields a long, shown without padding, so 71.5 becomes 72.
        if (useFahrenheit) {
            holder.temperature.setText(String.valueOf(Math.round(hour.getTemperature())));
        } else {
            holder.temperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
        }
        if (!use12Hour) {
            // getTime is in seconds and is multiplied by 1000 to give milliseconds.
            holder.time.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
        } else {
            // replaceAll takes a regex, so the dot is escaped. This strips periods that some
            // locales put in the AM/PM marker, turning 07:30 p.m. into 07:30 pm.
            holder.time.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, timeZoneOffset, "hh:mm a").replaceAll("\\.", ""));
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onDayClick(v, false);
            }
        });
        // Returning false leaves the event unconsumed, so the click listener above still fires.
        // The touch listener sees every touch event, not only taps, along with the position from
        // bind time.
        holder.container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchListener.onCardTouch(v, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    public class HourViewHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public TextView temperature;
        public ImageView icon;
        private LinearLayout container;

        public HourViewHolder(View v) {
            super(v);
            time = (TextView) v.findViewById(R.id.tvHourItem);
            temperature = (TextView) v.findViewById(R.id.tvTemperature);
            icon = (ImageView) v.findViewById(R.id.ivIconHourly);
            container = (LinearLayout) v.findViewById(R.id.ll_hour);
        }
    }

}
