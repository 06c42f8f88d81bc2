/*
 * Fills a bar chart from a list of BarChartItem. Each row shows a maximum and a minimum
 * temperature label and an image whose height is scaled by the item's progress. Rows are inflated
 * from item_chart_daily and bound by position from the list passed in, which the adapter keeps and
 * reads directly.
 */
package com.elvivan.weather.forecast.hourly.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.models.BarChartItem;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class BarChartAdapter extends RecyclerView.Adapter<BarChartAdapter.BarChartViewHolder> {
    private Context context;
    private List<BarChartItem> items;

    public BarChartAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public BarChartViewHolder onCreateViewHolder(final ViewGroup parent, int viewType){
        return new BarChartAdapter.BarChartViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_chart_daily, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(BarChartViewHolder holder, int position) {
        // Both labels are built as a space, the value and, from Lollipop on, a trailing symbol
        // character. trim then drops the leading space, so older devices show the bare number.
        StringBuilder textMax = new StringBuilder();
        StringBuilder textMin = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textMin.append(" ").append(items.get(position).min).append("\u1D52");
            textMax.append(" ").append(items.get(position).max).append("\u1D52");
        } else {
            textMin.append(" ").append(items.get(position).min);
            textMax.append(" ").append(items.get(position).max);
        }
        holder.minTemp.setText(textMin.toString().trim());
        holder.maxTemp.setText(textMax.toString().trim());
        setBarHeight(holder.icon, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Scales the bar against a full height of 165dp.
    private void setBarHeight(View iconView, BarChartItem item) {
        // Any failure, such as layout params that are not LinearLayout.LayoutParams, is only
        // logged, and the bar keeps its previous height.
        try {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            int maxBarHeight = UtilsLib.convertDPtoPixel(context, 165);
            // Multiplying before dividing keeps integer precision. If 165dp converts to 495px,
            // progress 40 and progressMax 100 give 19800 / 100 = 198px. A progressMax of 0 throws
            // ArithmeticException before the assignment, so the height is left unchanged.
            params.height = maxBarHeight * item.progress / item.progressMax;
            iconView.setLayoutParams(params);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public class BarChartViewHolder extends RecyclerView.ViewHolder {
        public TextView maxTemp, minTemp;
        public ImageView icon;

        public BarChartViewHolder(View itemView) {
            super(itemView);
            maxTemp = (TextView) itemView.findViewById(R.id.tv_temp_max);
            minTemp = (TextView) itemView.findViewById(R.id.tv_temp_min);
            icon = (ImageView) itemView.findViewById(R.id.iv_chart_item_daily);
        }
    }
}
