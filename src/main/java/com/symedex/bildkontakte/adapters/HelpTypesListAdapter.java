/*
 * Shows a list of help-type labels, one row per string, each with a Roboto Light label and an icon
 * picked by the row's position. getView inflates the row layout only when no recycled view is
 * offered, binds a ViewHolder through ButterKnife and keeps it in the view's tag, so recycled rows
 * skip the view lookup. Data comes from the list passed to the constructor and is read live on
 * every call.
 */
package com.symedex.bildkontakte.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.utils.FontUtils;

import de.velvetia.bildkontakte.R;

import java.util.ArrayList;

public class HelpTypesListAdapter extends BaseAdapter {

    /**
     * Held by reference from the constructor, so the caller's later edits to this list change what
     * getCount and getView report.
     */
    public ArrayList<String> items;
    private Context context;

    public HelpTypesListAdapter(ArrayList<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_help_types_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        String item = items.get(position);

        // A null entry leaves the row as inflated or as last bound, since none of the binding
        // below runs.
        if (item != null) {

            holder = (ViewHolder) convertView.getTag();
            holder.typeText.setText(item);
            FontUtils.getInst().setRobotoLight(holder.typeText);

            // Icons follow position, not text: index 0 gets the profile icon and index 5 the
            // additional one; positions from 6 upward set no image, so the view shows whatever it
            // held before.
            switch (position) {
                case 0: {
                    holder.typeImage.setImageResource(R.drawable.icon_help_ba_profile);
                    break;
                }
                case 1: {
                    holder.typeImage.setImageResource(R.drawable.icon_help_ba_check);
                    break;
                }
                case 2: {
                    holder.typeImage.setImageResource(R.drawable.icon_help_ba_ok);
                    break;
                }
                case 3: {
                    holder.typeImage.setImageResource(R.drawable.icon_help_ba_hide);
                    break;
                }
                case 4: {
                    holder.typeImage.setImageResource(R.drawable.icon_help_ba_reject);
                    break;
                }
                case 5: {
                    holder.typeImage.setImageResource(R.drawable.icon_help_ba_additional);
                    break;
                }
            }
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView typeImage;

        TextView typeText;

        public ViewHolder(View root) {
            ButterKnife.inject(this, root);
        }
    }
}
