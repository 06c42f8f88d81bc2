/*
 * Supplies ListView rows of detailed weather readings, showing either the hourly or the daily list
 * depending on the mode string given at construction. getCount and getItem pick the list by mode,
 * and getView inflates or reuses a details row, caching its child views in a DetailsViewHolder
 * stored as the view's tag. Binding converts raw values by flag: temperatures are treated as
 * Fahrenheit and converted unless useFahrenheit is set, and with useMetric set, precipitation goes
 * from inches to millimetres and wind from mph to m/s or km/h. Pressure units follow a preference
 * read through WeatherUtils. Hourly rows are labelled using the numeric offset, while daily rows
 * format dates with the time zone id.
 */
package com.elvivan.weather.forecast.hourly.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.fragments.HomeFragment;
import com.elvivan.weather.forecast.hourly.models.weather.DataDay;
import com.elvivan.weather.forecast.hourly.models.weather.DataHour;
import com.elvivan.weather.forecast.hourly.utils.BannerHelper;
import com.elvivan.weather.forecast.hourly.utils.TimeFormatter;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WeatherDetailsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Entries are plain Objects, and getView casts them to DataHour, so this list must hold only
     * hourly entries when shown.
     */
    private ArrayList<Object> hourlyItems;
    /**
     * Cast to DataDay in getView, so this list must hold only daily entries when shown.
     */
    private ArrayList<Object> dailyItems;
    /**
     * Compared with equals on every count, item and bind call, so it must not be null.
     */
    private String mode;
    private boolean use12Hour;
    private boolean useFahrenheit;
    private boolean useMetric;
    /**
     * Used only for the hourly time and date labels.
     */
    private int timeZoneOffset = 0;
    /**
     * Used only for the daily weekday and date labels.
     */
    private String timeZoneId = "";

    public WeatherDetailsAdapter(Context context, ArrayList<Object> hourlyItems, ArrayList<Object> dailyItems, String timeZoneId, int timeZoneOffset, String mode, boolean useFahrenheit, boolean useMetric, boolean use12Hour) {
        this.context = context;
        this.hourlyItems = hourlyItems;
        this.dailyItems = dailyItems;
        this.timeZoneOffset = timeZoneOffset;
        this.timeZoneId = timeZoneId;
        this.mode = mode;
        this.useFahrenheit = useFahrenheit;
        this.useMetric = useMetric;
        this.use12Hour = use12Hour;
    }

    @Override
    public int getCount() {
        // Any mode other than MODE_DAILY counts the hourly list.
        if (mode.equals(WeatherConstants.MODE_DAILY)) {
            return dailyItems.size();
        } else {
            return hourlyItems.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (this.mode.equals(WeatherConstants.MODE_DAILY)) {
            return dailyItems.get(position);
        } else {
            return hourlyItems.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the entry, when the lists
        // change.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            DetailsViewHolder holder;
            if (convertView == null) {
                holder = new DetailsViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.native_ads_layout, parent, false);
                holder.adContainer = (ViewGroup) convertView.findViewById(R.id.ll_ads_container);
                holder.adContainer.removeAllViews();
                NativeExpressAdView adView = (NativeExpressAdView) getItem(position);
                BannerHelper.addNativeAd(holder.adContainer, adView);
                convertView.setTag(holder);
            } else {
                holder = (DetailsViewHolder) convertView.getTag();
            }
            holder.adContainer.setBackgroundDrawable(null);
        } else {
            DetailsViewHolder holder;
            if (convertView == null) {
                holder = new DetailsViewHolder();
                // Inflating without a parent means the root layout_ attributes of the item layout
                // are not applied to the row.
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_details_wethear, null);
                holder.timeText = (TextView) convertView.findViewById(R.id.tvTimeHour);
                holder.dateText = (TextView) convertView.findViewById(R.id.tvDateHourly);
                holder.humidityText = (TextView) convertView.findViewById(R.id.tvHumidity);
                holder.precipText = (TextView) convertView.findViewById(R.id.tvPrecipitation);
                holder.windSpeedText = (TextView) convertView.findViewById(R.id.tvWidSpeed);
                holder.precipProbText = (TextView) convertView.findViewById(R.id.tvPrecipProbability);
                holder.uvIndexText = (TextView) convertView.findViewById(R.id.tvUvIndex);
                holder.windChillText = (TextView) convertView.findViewById(R.id.tvWillChill);
                holder.dewPointText = (TextView) convertView.findViewById(R.id.tvDewPoint);
                holder.cloudCoverText = (TextView) convertView.findViewById(R.id.tvCloudCover);
                holder.pressureText = (TextView) convertView.findViewById(R.id.tvPressure);
                holder.weatherIcon = (ImageView) convertView.findViewById(R.id.ivWeather);
                holder.temperatureText = (TextView) convertView.findViewById(R.id.tvTemperature);
                holder.minTempText = (TextView) convertView.findViewById(R.id.tvMinTemperature);
                holder.maxTempText = (TextView) convertView.findViewById(R.id.tvMaxTemperature);
                holder.windDirectionText = (TextView) convertView.findViewById(R.id.tvWindDrect);
                holder.dayText = (TextView) convertView.findViewById(R.id.tvDay);
                holder.temperatureUnit = (TextView) convertView.findViewById(R.id.tvTypeTemperature);
                holder.temperatureLayout = (LinearLayout) convertView.findViewById(R.id.llTemperature);
                holder.minMaxTemperatureLayout = (LinearLayout) convertView.findViewById(R.id.llMinMaxTemperature);
                holder.blurView = convertView.findViewById(R.id.img_blur);
                // Storing the holder as the tag lets later binds of a recycled row skip the
                // findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (DetailsViewHolder) convertView.getTag();
            }
            // These resets run on every bind because a recycled row may still carry the
            // visibilities set for its previous item.
            holder.blurView.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.VISIBLE);
            // The mode is checked again here; a mode that is neither hourly nor daily leaves the
            // row with only the resets above and whatever text it last held.
            if (mode.equals(WeatherConstants.MODE_HOURLY)) {
                // The hourly branch shows the single-temperature layout and hides the day label
                // and the min/max pair.
                DataHour hour = (DataHour)hourlyItems.get(position);
                holder.dayText.setVisibility(View.GONE);
                holder.temperatureLayout.setVisibility(View.VISIBLE);
                holder.minMaxTemperatureLayout.setVisibility(View.GONE);


                // The unit letter set after the value matches the branch, "F" for raw values and
                // "C" for converted ones; dew point and wind chill follow the same rule.
                if (useFahrenheit) {
                    holder.dewPointText.setText(context.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(hour.getDewPoint())));
                    // The wind chill line shows the apparent temperature.
                    holder.windChillText.setText(context.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(hour.getApparentTemperature())));
                    holder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
                    holder.temperatureUnit.setText("F");
                } else {
                    holder.dewPointText.setText(context.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getDewPoint()))));
                    holder.windChillText.setText(context.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getApparentTemperature()))));
                    holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
                    holder.temperatureUnit.setText("C");
                }

                if (useMetric) {
                    // The pattern "#.######" prints up to six decimals and drops trailing zeros,
                    // so a converted 2.54 shows "2.54" and 3.0 shows "3".
                    DecimalFormat decimalFormat = new DecimalFormat("#.######");
                    holder.precipText.setText(context.getString(R.string.details_weather_precipitation) + " " + decimalFormat.format(WeatherUtils.inchesToMillimeters(hour.getPrecipIntensity())) + " " + context.getString(R.string.mm_str));

                    // Within metric units a separate preference chooses m/s over km/h; either
                    // result is rounded to a whole number.
                    if (WeatherUtils.isWindSpeedInMps(context)) {
                        holder.windSpeedText.setText(context.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.mphToMps(hour.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));
                    } else {
                        holder.windSpeedText.setText(context.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.mphToKmh(hour.getWindSpeed())) + " " + context.getString(R.string.distance_km));
                    }
                } else {
                    // The imperial precipitation line appends the raw double, such as "0.02 in",
                    // while the wind speed is rounded, so 7.6 shows "8 mi/h".
                    holder.precipText.setText(context.getString(R.string.details_weather_precipitation) + " " + hour.getPrecipIntensity() + " in");
                    holder.windSpeedText.setText(context.getString(R.string.details_weather_wind_speed) + " " + Math.round(hour.getWindSpeed()) + " mi/h");
                }

                if (!use12Hour) {
                    holder.timeText.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
                } else {
                    // Unlike the hourly strip, this label keeps its case and only loses its dots,
                    // so "p.m." becomes "pm".
                    holder.timeText.setText(TimeFormatter.formatTime(hour.getTime() * 1000L, timeZoneOffset, "hh:mm a").replaceAll("\\.", ""));
                }
                holder.dateText.setText(TimeFormatter.formatDate(hour.getTime() * 1000L, timeZoneOffset, context));
                // Cloud cover and humidity are fractions scaled to whole percents, so 0.42 gives
                // "42%".
                holder.cloudCoverText.setText(context.getText(R.string.lbl_cloud_cover) + " " + Math.round(hour.getCloudCover() * 100.0) + "%");
                holder.humidityText.setText(context.getString(R.string.details_weather_humidity) + " " + Math.round(hour.getHumidity() * 100.0) + "%");

                // The label comes from the snow or rain text held by HomeFragment, chosen by
                // precipitation type; any exception falls back to the generic
                // precipitation-probability string with the same percentage.
                try {
                    if (hour.getPrecipType() != null && hour.getPrecipType().toLowerCase().equals("snow")) {
                        holder.precipProbText.setText(HomeFragment.snowChanceText + ": " + Math.round(hour.getPrecipProbability() * 100.0) + "%");
                    } else {
                        holder.precipProbText.setText(HomeFragment.rainChanceText + ": " + Math.round(hour.getPrecipProbability() * 100.0) + "%");
                    }
                } catch (Exception ex) {
                    holder.precipProbText.setText(context.getText(R.string.precip_probability_str) + " " + Math.round(hour.getPrecipProbability() * 100.0) + "%");
                }
                // The UV index is appended as returned, without rounding.
                holder.uvIndexText.setText(context.getString(R.string.uv_index_str) + " " + hour.getUvIndex());
                // The mmHg value is appended as WeatherUtils returns it, while the hPa branch
                // rounds, so 1013.4 hPa shows "1013".
                if (WeatherUtils.isPressureInMmHg(context)) {
                    holder.pressureText.setText(context.getString(R.string.details_weather_pressure) + " " + WeatherUtils.hpaToMmHg(hour.getPressure()) + " " + context.getString(R.string.mmhg_str));
                } else {
                    holder.pressureText.setText(context.getString(R.string.details_weather_pressure) + " " + Math.round(hour.getPressure()) + " " + context.getString(R.string.hpa_str));
                }
                holder.weatherIcon.setImageResource(WeatherUtils.getIconResource(hour.getIcon()));
                // WeatherUtils turns the numeric bearing into the direction text, using the
                // context.
                holder.windDirectionText.setText(context.getString(R.string.details_weather_wind_direct) + " " + WeatherUtils.getWindDirection(hour.getWindBearing(),context));

            }
            // The daily branch mirrors the hourly one but shows the day label and the min/max pair
            // and hides the single-temperature layout.
            if (mode.equals(WeatherConstants.MODE_DAILY)) {
                DataDay day = (DataDay)dailyItems.get(position);
                holder.dayText.setVisibility(View.VISIBLE);
                holder.temperatureLayout.setVisibility(View.GONE);
                holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);
                if (useFahrenheit) {
                    // Daily wind chill uses the apparent maximum temperature; dew point, maximum
                    // and minimum are converted the same way as the hourly values.
                    holder.windChillText.setText(context.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(day.getApparentTemperatureMax())));
                    holder.dewPointText.setText(context.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(day.getDewPoint())));

                    holder.maxTempText.setText(String.valueOf(Math.round(day.getTemperatureMax())));
                    holder.minTempText.setText(String.valueOf(Math.round(day.getTemperatureMin())));
                } else {
                    holder.windChillText.setText(context.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getApparentTemperatureMax()))));
                    holder.dewPointText.setText(context.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getDewPoint()))));

                    holder.maxTempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()))));
                    holder.minTempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()))));
                }

                if (useMetric) {
                    DecimalFormat decimalFormat = new DecimalFormat("#.######");
                    holder.precipText.setText(context.getString(R.string.details_weather_precipitation) + " " + decimalFormat.format(WeatherUtils.inchesToMillimeters(day.getPrecipIntensity())) + " " + context.getString(R.string.mm_str));

                    if (WeatherUtils.isWindSpeedInMps(context)) {
                        holder.windSpeedText.setText(context.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.mphToMps(day.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));
                    } else {
                        holder.windSpeedText.setText(context.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.mphToKmh(day.getWindSpeed())) + " " + context.getString(R.string.distance_km));
                    }
                } else {
                    holder.precipText.setText(context.getString(R.string.details_weather_precipitation) + " " + day.getPrecipIntensity() + " in");
                    holder.windSpeedText.setText(context.getString(R.string.details_weather_wind_speed) + " " + Math.round(day.getWindSpeed()) + " mi/h");
                }

                holder.cloudCoverText.setText(context.getText(R.string.lbl_cloud_cover) + " " + Math.round(day.getCloudCover() * 100.0) + "%");
                // Daily dates use timeZoneId rather than the offset. "EEEE" yields a full weekday
                // name such as "Monday", which goes into the date field, while "MMM dd", such as
                // "Jan 05", goes into the time field and the day field is cleared.
                String dayOfWeek = WeatherUtils.formatDate(day.getTime() * 1000L, timeZoneId, "EEEE");
                holder.dayText.setText("");
                holder.dateText.setText(dayOfWeek);
                holder.timeText.setText(WeatherUtils.formatDate(day.getTime() * 1000L, timeZoneId, "MMM dd"));
                holder.humidityText.setText(context.getString(R.string.details_weather_humidity) + " " + Math.round(day.getHumidity() * 100.0) + "%");

                try {
                    if (day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow")) {
                        holder.precipProbText.setText(HomeFragment.snowChanceText + ": " + Math.round(day.getPrecipProbability() * 100.0) + "%");
                    } else {
                        holder.precipProbText.setText(HomeFragment.rainChanceText + ": " + Math.round(day.getPrecipProbability() * 100.0) + "%");
                    }
                } catch (Exception ex) {
                    holder.precipProbText.setText(context.getText(R.string.precip_probability_str) + " " + Math.round(day.getPrecipProbability() * 100.0) + "%");
                }

                holder.uvIndexText.setText(context.getString(R.string.uv_index_str) + " " + day.getUvIndex());
                if (WeatherUtils.isPressureInMmHg(context)) {
                    holder.pressureText.setText(context.getString(R.string.details_weather_pressure) + " " + WeatherUtils.hpaToMmHg(day.getPressure()) + " " + context.getString(R.string.mmhg_str));
                } else {
                    holder.pressureText.setText(context.getString(R.string.details_weather_pressure) + " " + Math.round(day.getPressure()) + " " + context.getString(R.string.hpa_str));
                }

                // The single temperature view is hidden because daily rows show only the min/max
                // pair.
                holder.temperatureText.setVisibility(View.GONE);

                holder.weatherIcon.setImageResource(WeatherUtils.getIconResource(day.getIcon()));
                holder.windDirectionText.setText(context.getString(R.string.details_weather_wind_direct) + " " + WeatherUtils.getWindDirection(day.getWindBearing(),context));
            }
        }
        // Returns the row, either the recycled view or the newly inflated one.
        return convertView;
    }


    /**
     * One holder per row, kept as the row's tag; the reading fields are filled only for the
     * details layout, and adContainer only for the ad layout.
     */
    public class DetailsViewHolder {
        TextView temperatureUnit;
        TextView timeText;
        TextView dateText;
        TextView humidityText;
        TextView precipProbText;
        TextView precipText;
        TextView windSpeedText;
        TextView windChillText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView pressureText;
        TextView uvIndexText;
        TextView temperatureText;
        TextView minTempText;
        TextView maxTempText;
        TextView windDirectionText;
        TextView dayText;
        ImageView weatherIcon;
        LinearLayout temperatureLayout;
        LinearLayout minMaxTemperatureLayout;
        View blurView;
        ViewGroup adContainer;
    }
}
