/*
 * Lists saved addresses in two modes. In normal mode each row shows a delete icon and row taps go
 * to a LocationListener. In selection mode the icon is hidden, and taps toggle the row's formatted
 * address in selected, which highlights the row. Deletion goes through a confirm dialog that
 * removes either the tapped row or every selected address from the stored data through Preference,
 * then calls OnLocationsChangedListener.onDataChanged.
 */
package com.elvivan.weather.forecast.hourly.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.weather.LocationListener;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {
    private OnLocationsChangedListener locationsChangedListener;
    private boolean selectionMode = false;
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Holds formatted address strings, not positions, so two rows with the same text share one
     * entry and are highlighted together.
     */
    private List<String> selected = new ArrayList<>();
    private Context context;
    private LocationListener listener;

    public LocationAdapter(Context context, ArrayList<Address> addresses, boolean selectionMode, LocationListener listener, OnLocationsChangedListener locationsChangedListener) {
        this.context = context;
        this.addresses = addresses;
        this.selectionMode = selectionMode;
        this.listener = listener;
        this.locationsChangedListener = locationsChangedListener;
    }

    public List<String> getSelected() {
        return selected;
    }

    /**
     * Stores the given list itself, so later toggles and clears change the caller's list too;
     * getSelected likewise hands out the live list.
     */
    public void setSelected(List<String> selected) {
        this.selected = selected;
    }

    /**
     * Switching mode in either direction clears the selection and redraws every row.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        selected.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return selected.isEmpty();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LocationViewHolder holder, final int position) {
        // The background is reset first because rows are recycled; a view last bound as a
        // highlighted row would otherwise keep that colour.
        holder.container.setBackgroundColor(Color.parseColor("#00000000"));
        if (selectionMode) {
            holder.deleteIcon.setVisibility(View.GONE);
            if (selected.contains(addresses.get(position).getFormatted_address()))
                holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }
        holder.addressText.setText(addresses.get(position).getFormatted_address());

        holder.deleteIcon.setOnClickListener((new View.OnClickListener() {
            public void onClick(View view) {
                confirmDelete(position);
            }
        }));
        // selectionMode is read at tap time rather than at bind time.
        holder.container.setOnClickListener((new View.OnClickListener() {
            public void onClick(View view) {
                if (selectionMode)
                    toggleSelection(addresses.get(position).getFormatted_address());
                else
                    listener.onItemClick(view, position, false);
            }
        }));
    }

    private void toggleSelection(String addressToToggle) {
        if (selected.contains(addressToToggle))
            selected.remove(addressToToggle);
        else
            selected.add(addressToToggle);
        notifyDataSetChanged();
    }

    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The mode is checked when Delete is pressed, so in selection mode the dialog
                // removes all selected addresses, whichever row opened it. The Cancel handler does
                // nothing, and the dialog just closes.
                if (selectionMode)
                    deleteSelected();
                else
                    deleteAt(position);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void deleteSelected() {
        String selectedAddress;
        // Each address is removed from storage by its formatted text. The adapter's addresses list
        // and rows are not touched here; only the selection is emptied before the change is
        // reported.
        for (int i = 0; i < selected.size(); i++) {
            selectedAddress = selected.get(i);
            Preference.removeAddressInDB(context, selectedAddress);
        }
        selected.clear();
        locationsChangedListener.onDataChanged();
    }

    private void deleteAt(int position) {
        addresses.remove(position);
        // The same index is used for the list and for Preference.removeDataBase, so both must hold
        // addresses in the same order.
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        // Rebinds the rows from position onward so their click handlers capture the shifted
        // positions. For example, after removing index 1 of 4 addresses, the row that was at index
        // 2 becomes index 1.
        notifyItemRangeChanged(position, addresses.size());
        locationsChangedListener.onDataChanged();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView addressText;
        private ImageView deleteIcon;
        private LinearLayout container;

        public LocationViewHolder(View itemView) {
            super(itemView);
            addressText = (TextView) itemView.findViewById(R.id.tvInfoLocation);
            deleteIcon = (ImageView) itemView.findViewById(R.id.ivDelete);
            container = (LinearLayout) itemView.findViewById(R.id.ll_my_location);
        }
    }

    public interface OnLocationsChangedListener {
        public void onDataChanged();
    }
}
