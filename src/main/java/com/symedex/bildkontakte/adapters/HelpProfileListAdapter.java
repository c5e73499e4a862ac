/*
 * Builds the rows of a help list from title and description pairs, in one of two modes chosen at
 * construction. Each row shows its text, a number label and an icon picked only by the row's
 * position. Profile mode uses its own icon set and font scheme, and the other mode uses another.
 * Rows are recycled through a ViewHolder kept as the view's tag, and the holder's views are filled
 * by ButterKnife injection.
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

public class HelpProfileListAdapter extends BaseAdapter {


	private Context context;
	private ArrayList<HelpProfileListAdapter.HelpProfileImageElement> elements;
	private boolean profileMode;


	/**
	 * The list is kept by reference, not copied. The profile flag selects the icons and fonts that
	 * getView applies.
	 */
	public HelpProfileListAdapter(ArrayList<HelpProfileImageElement> elements, Context context, boolean profile) {
		this.profileMode = profile;
		this.elements = elements;
		this.context = context;
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public HelpProfileImageElement getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports the same id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		// Only a newly inflated row gets a new holder, stored as its tag. A recycled row keeps the
		// holder it was given when it was first inflated.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.item_help_profile_image, parent, false);

			holder = new ViewHolder(row);
			row.setTag(holder);
		}

		final HelpProfileImageElement p = getItem(position);

		if (p != null) {
			// The holder is read back from the tag for both new and recycled rows, which is why
			// the branch above only creates and stores it.
			holder = (ViewHolder) row.getTag();

			holder.titleText.setText(p.title);
			holder.descriptionText.setText(p.description);
            // The label is the raw position, so row 0 would read "0.". Row 0 hides it, and row 1
            // shows "1." in both modes.
            holder.enumerator.setText(position + ".");

            FontUtils.getInst().setRobotoLight(holder.enumerator);

            // Profile mode maps positions 0 to 5 to icons, and the other mode maps 0 to 6. A
            // position outside these falls to default and keeps whatever icon and enumerator
            // visibility the recycled view already had.
            if (profileMode) {
                FontUtils.getInst().setRobotoMedium(holder.titleText);
                FontUtils.getInst().setRobotoLight(holder.descriptionText);
                switch (position) {
                    case 0:
                        // Position 0 acts as a heading whose number is hidden. Every other case
                        // sets VISIBLE again, because a recycled view may come from row 0.
                        holder.enumerator.setVisibility(View.INVISIBLE);
                        holder.typeImage.setImageResource(R.drawable.icon_help_pb_profile);
                        break;
                    case 1:
                        holder.enumerator.setVisibility(View.VISIBLE);
                        holder.typeImage.setImageResource(R.drawable.icon_help_pb_single);
                        break;
                    case 2:
                        holder.enumerator.setVisibility(View.VISIBLE);
                        holder.typeImage.setImageResource(R.drawable.icon_help_pb_clearly);
                        break;
                    case 3:
                        holder.enumerator.setVisibility(View.VISIBLE);
                        holder.typeImage.setImageResource(R.drawable.icon_help_pb_smile);
                        break;
                    case 4:
                        holder.enumerator.setVisibility(View.VISIBLE);
                        holder.typeImage.setImageResource(R.drawable.icon_help_pb_verify);
                        break;
                    case 5:
                        holder.enumerator.setVisibility(View.VISIBLE);
                        holder.typeImage.setImageResource(R.drawable.icon_help_pb_dont);
                        break;
                    default:
                        break;
                }
            } else {

                // Both texts start light so that a medium title set for row 0 does not remain on a
                // recycled row. In profile mode, by contrast, every title is set to medium.
                FontUtils.getInst().setRobotoLight(holder.titleText);
                FontUtils.getInst().setRobotoLight(holder.descriptionText);

                switch (position) {
                    case 0:
                        FontUtils.getInst().setRobotoMedium(holder.titleText);
                        holder.enumerator.setVisibility(View.INVISIBLE);
                        holder.typeImage.setImageResource(R.drawable.icon_help_bt_tipps);
                        break;
                    case 1:
                        holder.enumerator.setVisibility(View.VISIBLE);
                        holder.typeImage.setImageResource(R.drawable.icon_help_bt_copyright);
                        break;
                    case 2:
                        holder.enumerator.setVisibility(View.VISIBLE);
                        holder.typeImage.setImageResource(R.drawable.icon_help_bt_permission);
                        break;
                    case 3:
                        holder.enumerator.setVisibility(View.VISIBLE);
                        holder.typeImage.setImageResource(R.drawable.icon_help_bt_violence);
                        break;
                    case 4:
                        holder.enumerator.setVisibility(View.VISIBLE);
                        holder.typeImage.setImageResource(R.drawable.icon_help_bt_data);
                        break;
                    case 5:
                        holder.enumerator.setVisibility(View.VISIBLE);
                        holder.typeImage.setImageResource(R.drawable.icon_help_bt_ads);
                        break;
                    case 6:
                        holder.enumerator.setVisibility(View.VISIBLE);
                        holder.typeImage.setImageResource(R.drawable.icon_help_bt_vip);
                        break;
                    default:
                        break;
                }
            }
		}
		return row;
	}

	static class ViewHolder {

		// views are bound by HelpProfileListAdapter$ViewHolder$$ViewInjector
		ImageView typeImage;
		TextView titleText;
		TextView descriptionText;
		TextView enumerator;

		public ViewHolder(View view) {
			// Views are looked up once, when a row is first inflated, so getView does not search
			// for them again on recycled rows.
			ButterKnife.inject(this, view);
		}
	}



	/**
	 * A plain title and description pair whose public fields are set in the constructor. getView
	 * takes the row's icon from its position, not from this element.
	 */
	public static class HelpProfileImageElement {

		public String title;
		public String description;

		public HelpProfileImageElement (String t, String d) {
			this.title = t;
			this.description = d;
		}

	}

}
