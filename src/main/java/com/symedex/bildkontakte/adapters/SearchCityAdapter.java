/*
 * Lists the locations of a LocationsModel, one row per location, showing city and district joined
 * by a hyphen, plus the zip code. Rows are recycled through a Holder kept in the view tag, and the
 * medium Roboto font is set only when a row is first inflated.
 */
package com.symedex.bildkontakte.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.data.models.LocationsModel;
import com.symedex.bildkontakte.utils.FontUtils;

import de.velvetia.bildkontakte.R;

import java.util.List;

public class SearchCityAdapter extends BaseAdapter {
    private final List<LocationsModel.Location> locations;

    public SearchCityAdapter(LocationsModel locations) {
        // Keeps the model's own list object rather than a copy.
        this.locations = locations.locations;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow rows, not locations.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_city, parent, false);
            holder = new Holder(convertView);
            // The font is applied once per inflated row; recycled rows keep it.
            FontUtils.getInst().setRobotoMedium(holder.city);
            convertView.setTag(holder);
        } else holder = (Holder) convertView.getTag();

        LocationsModel.Location location = (LocationsModel.Location) getItem(position);
        // City Berlin with district Mitte, for example, shows as Berlin-Mitte.
        holder.city.setText(location.city + "-" + location.district);
        holder.zip.setText(location.zipCode);

        return convertView;
    }

    static class Holder {
        TextView city;

        TextView zip;

        public Holder(View v) {
            ButterKnife.inject(this, v);
        }
    }
}
