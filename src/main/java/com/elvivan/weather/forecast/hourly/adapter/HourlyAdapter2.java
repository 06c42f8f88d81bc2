/*
 * Binds a list of hourly forecast entries to RecyclerView rows inflated from item_hourly, one row
 * per list element. Each bind sets the weather icon, the rounded precipitation chance with a snow
 * or rain icon, and the hour label, which is formatted with the stored time zone offset in 24-hour
 * or 12-hour style. A click on a row goes to the DayClickListener, and a touch goes to the
 * CardTouchListener along with the row position. The list is held by reference, so counting and
 * binding read whatever it holds at that moment.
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
import com.utility.UtilsLib;

import java.util.ArrayList;

public class HourlyAdapter2 extends RecyclerView.Adapter<HourlyAdapter2.HourlyViewHolder> {
    protected Context context;
    private ArrayList<DataHour> hours;
    private boolean use12Hour;
    private boolean useFahrenheit;
    /**
     * Offset handed to TimeFormatter with every hour label, so each row's time is shifted by this
     * amount.
     */
    private int timeZoneOffset = 0;
    public int selectedPosition = 0;
    private DayClickListener clickListener;
    private CardTouchListener touchListener;

    public HourlyAdapter2(Context context, ArrayList<DataHour> hours, int timeZoneOffset, boolean useFahrenheit, boolean use12Hour, DayClickListener clickListener, CardTouchListener touchListener) {
        this.context = context;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.useFahrenheit = useFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    @Override
    public HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hourly, parent, false);
        return new HourlyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HourlyViewHolder holder, final int position) {
        // The position indexes straight into the list, so the list must not shrink between the
        // count query and binding.
        DataHour hour = hours.get(position);

        holder.iconImage.setImageResource(WeatherUtils.getIconResource(hour.getIcon()));

        try {
            // The probability is a fraction, so 0.374 becomes Math.round(37.4) = 37 and shows
            // "37%". Any exception while filling this block hides the whole rain-chance group
            // instead of failing the bind.
            holder.rainChanceText.setText((Math.round(hour.getPrecipProbability() * 100.0)) + "%");
            // Only a type equal to "snow", ignoring case, picks the snow icon; a null or any other
            // type falls back to the rain icon.
            if (hour.getPrecipType() != null && hour.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }
        // The width is set on every bind because a recycled row may have been sized for the other
        // clock style; 12-hour labels get 70dp instead of 50dp to make room for the am/pm suffix.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.hourText
                .getLayoutParams();
        if (!use12Hour) {
            lp.width = UtilsLib.convertDPtoPixel(context, 50);
            // Times are in seconds, so multiplying by 1000L gives milliseconds in long arithmetic;
            // 1,700,000,000 s becomes 1,700,000,000,000 ms without int overflow.
            holder.hourText.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
        } else {
            lp.width = UtilsLib.convertDPtoPixel(context, 70);
            // Lowercases the label and strips dots, so "03:00 P.M." becomes "03:00 pm".
            holder.hourText.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, timeZoneOffset, "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }
        holder.hourText.setLayoutParams(lp);
        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // Every hourly row click passes false as the second argument.
                    clickListener.onDayClick(view, false);
                }
            }
        });
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Reports the position captured at bind time. Returning false leaves the event
                // unconsumed, so the layout still handles it and the click listener above can
                // fire.
                touchListener.onCardTouch(view, position);

                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    /**
     * Looks up the row's child views once at creation, so each bind only updates them.
     */
    public class HourlyViewHolder extends RecyclerView.ViewHolder  {
        public TextView hourText;
        public ImageView iconImage;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        private LinearLayout hourLayout;
        public LinearLayout rainChanceLayout;

        public HourlyViewHolder(View itemView) {
            super(itemView);
            hourText = (TextView) itemView.findViewById(R.id.tvHourItem);
            iconImage = (ImageView) itemView.findViewById(R.id.ivIconHourly);
            rainChanceText = (TextView) itemView.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = (ImageView) itemView.findViewById(R.id.ivIconRainChance);
            hourLayout = (LinearLayout) itemView.findViewById(R.id.ll_hour);
            rainChanceLayout = (LinearLayout) itemView.findViewById(R.id.llRainChance);
        }
    }
}
