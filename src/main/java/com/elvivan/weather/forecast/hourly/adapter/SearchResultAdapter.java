/*
 * Feeds search results into a list view, one row per Address showing its formatted address, and
 * reports row taps to a LocationListener with the row's position. Rows are reused through the
 * convertView pattern, with the looked-up views kept in a SearchResultViewHolder stored as the
 * view's tag.
 */
package com.elvivan.weather.forecast.hourly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.weather.LocationListener;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {
    private Context context;
    private LocationListener callback;
    private ArrayList<Address> addresses;

    public SearchResultAdapter(Context context, ArrayList<Address> addresses, LocationListener callback) {
        this.context = context;
        this.addresses = addresses;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they change whenever the list does.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchResultViewHolder holder;
        // A new view gets its holder tagged, and a recycled view hands back the holder set when it
        // was first inflated.
        if (convertView == null) {
            holder = new SearchResultViewHolder();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.item_search_location, null);
            holder.infoText = (TextView) convertView.findViewById(R.id.tv_info_location_search);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_item_search);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultViewHolder) convertView.getTag();
        }
        Address address = addresses.get(position);

        holder.infoText.setText(address.getFormatted_address());

        // The listener is set on every call so a recycled row reports its current position, not
        // the one it was created for.
        holder.container.setOnClickListener((new View.OnClickListener() {
            public void onClick(View view) {
                callback.onItemClick(view, position, false);
            }
        }));
        return convertView;
    }

    public class SearchResultViewHolder {
        TextView infoText;
        LinearLayout container;
    }
}
