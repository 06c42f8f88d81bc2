/*
 * Binds DataDay items into rows with a weekday, an icon and padded minimum and maximum
 * temperatures. The temperatures are shown as stored or passed through
 * WeatherUtils.fahrenheitToCelsius, depending on useFahrenheit. Two optional listeners split the
 * taps: the row container goes to DayClickListener, and the weekday label goes to LocationListener
 * with the row position. The weekday is underlined only when a LocationListener is present.
 */
package com.elvivan.weather.forecast.hourly.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.models.weather.DataDay;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.weather.DayClickListener;
import com.elvivan.weather.forecast.hourly.weather.LocationListener;

import java.util.ArrayList;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {
    private DayClickListener clickListener;
    private LocationListener itemListener;
    private String timeZoneId;
    private ArrayList<DataDay> days;
    private boolean useFahrenheit;
    protected Context context;

    public DayAdapter(Context context, ArrayList<DataDay> days, String timeZoneId, boolean useFahrenheit, DayClickListener clickListener, LocationListener itemListener) {
        this.context = context;
        this.days = days;
        this.timeZoneId = timeZoneId;
        this.useFahrenheit = useFahrenheit;
        this.clickListener = clickListener;
        this.itemListener = itemListener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, final int position) {
        DataDay day = days.get(position);
        String date = WeatherUtils.formatDate(day.getTime() * 1000L, timeZoneId, "EEE");
        if (itemListener != null) {
            // From Android N the one-argument Html.fromHtml is deprecated, so the variant with a
            // mode flag is used there and the older call below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.day.setText(Html.fromHtml("<u>" + date + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.day.setText(Html.fromHtml("<u>" + date + "</u>"));
            }
        } else
            holder.day.setText(date);
        holder.icon.setImageResource(WeatherUtils.getIconResource(day.getIcon()));

        // These rounded values only decide whether to pad; the text shown is rounded again from
        // the same source.
        long maxTempDefault = Math.round(day.getTemperatureMax());
        long minTempDefault = Math.round(day.getTemperatureMin());
        long maxTemp = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()));
        long minTemp = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()));

        // Values from 0 to 9 get a leading zero, giving two digits. For example, 4.6 rounds to 5
        // and shows 05, and -0.4 rounds to 0 and shows 00, while -3 and 12 show unchanged.
        if (useFahrenheit) {
            if (minTempDefault < 10 && minTempDefault >= 0)
                holder.minTemp.setText("0" + Math.round(day.getTemperatureMin()));
            else
                holder.minTemp.setText("" + Math.round(day.getTemperatureMin()));
            if (maxTempDefault < 10 && maxTempDefault >= 0)
                holder.maxTemp.setText("0" + Math.round(day.getTemperatureMax()));
            else
                holder.maxTemp.setText("" + Math.round(day.getTemperatureMax()));
        } else {
            // The same padding rule applies to the converted values, and a negative result keeps
            // its sign without padding.
            if (maxTemp < 10 && maxTemp >= 0)
                holder.maxTemp.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            else
                holder.maxTemp.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            if (minTemp < 10 && minTemp >= 0)
                holder.minTemp.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            else
                holder.minTemp.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
        }

        // Container taps carry no position; only the weekday label below reports which day was
        // tapped, using the position captured at bind time.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onDayClick(v, false);
            }
        });
        holder.day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null)
                    itemListener.onItemClick(v, position, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView day;
        public TextView minTemp;
        public TextView maxTemp;
        public ImageView icon;
        public RelativeLayout container;

        public DayViewHolder(View v) {
            super(v);
            day = (TextView) v.findViewById(R.id.tvDayItem);
            minTemp = (TextView) v.findViewById(R.id.tvMinTemperature);
            maxTemp = (TextView) v.findViewById(R.id.tvMaxTemperature);
            icon = (ImageView) v.findViewById(R.id.ivIconDay);
            container = (RelativeLayout) v.findViewById(R.id.rl_day);
        }
    }

}
