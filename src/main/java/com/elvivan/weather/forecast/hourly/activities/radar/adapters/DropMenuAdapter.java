/*
 * Shows radar types as menu rows, each with an icon and a title, and highlights the row whose type
 * matches the selected type string. The selected row gets the active icon and background with
 * black text, and every other row gets the plain icon and background with white text. A tap on a
 * row only passes its RadarType to the listener. The owner decides whether to accept it and, if
 * so, calls setSelectedType to move the highlight.
 */
package com.elvivan.weather.forecast.hourly.activities.radar.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.activities.radar.views.RadarTypeListener;
import com.elvivan.weather.forecast.hourly.models.radar.RadarType;

import java.util.List;

public class DropMenuAdapter extends RecyclerView.Adapter {
    private List<RadarType> types;
    private RadarTypeListener listener;
    private Context context;
    /**
     * Matched against each row's type ignoring case; a value that matches no row leaves every row
     * unhighlighted.
     */
    private String selectedType;

    public DropMenuAdapter(Context context, List<RadarType> data, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.types = data;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DropMenuViewHolder)holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // A single layout is used for every row, so the view type is always 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        // Rebinds every row, so the previously highlighted row also goes back to the plain style,
        // not just the newly selected one.
        notifyDataSetChanged();
    }

    public DropMenuViewHolder inflateItem(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new DropMenuViewHolder(v);
    }

    public void bindItem(DropMenuViewHolder holder, int position) {
        final RadarType type = types.get(position);
        holder.titleView.setText(type.title);
        if(type.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(type.iconActive);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(type.icon);
            holder.itemContainer.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }
        // Set on each bind, so a recycled holder's listener is replaced and always reports the
        // type at its current position.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeSelected(type);
            }
        });
    }

    public class DropMenuViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ViewGroup itemContainer;

        public DropMenuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_type_map_radar);
            iconView = itemView.findViewById(R.id.iv_type_map_radar);
            itemContainer = itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
