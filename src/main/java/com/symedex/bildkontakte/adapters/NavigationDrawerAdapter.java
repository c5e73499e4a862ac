/*
 * Supplies navigation drawer rows from resource arrays chosen by user type: titles, icon resource
 * ids and an integer row type per row. applyUserType loads all three, maps badge counts onto the
 * badge rows, stores the coin count and refreshes the list; getView then inflates and binds each
 * row by type. The view code treats types as 0 plain, 1 divider, 2 with badge and 3 with coins.
 * All three arrays are read at the same position, so for each user type they need equal length.
 */
package com.symedex.bildkontakte.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.utils.FontUtils;

import de.velvetia.bildkontakte.R;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

	public class NavigationDrawerAdapter extends BaseAdapter {

		public enum UserType {FREE, BASIC, PREMIUM}

		static class Holder {
			public Holder(View view) {
				ButterKnife.inject(this, view);
			}

			TextView title;

			View     icon;

			TextView badge;

			TextView coins;
		}

		private final Context context;

		private int[]               itemTypes;
		private Map<Integer, Integer> badgeCounts;
		private int[]               icons;
		private String[]            titles;

		private int coinCount;

		public NavigationDrawerAdapter(Context context) {
			this.context = context;
			// Uses the BASIC arrays with these counts until applyUserType is called again.
			applyUserType(UserType.BASIC, new int[]{1, 99, 3}, 300);
		}

		/**
		 * counts gives one value per badge row in row order, so it needs at least as many entries
		 * as rows of type 2; a coinCount of -1 keeps the current coin count.
		 */
		public void applyUserType(UserType type, int[] counts, int coinCount) {
			int itemsRes = 0;
			int iconsRes = 0;
			int itemTypesRes = 0;

			switch(type) {
				case FREE:
					itemsRes = R.array.navigation_drawer_items_free;
					iconsRes = R.array.navigation_drawer_item_icons_free;
					itemTypesRes = R.array.navigation_drawer_item_type_free;
					break;

				case BASIC:
					itemsRes = R.array.navigation_drawer_items_basic;
					iconsRes = R.array.navigation_drawer_item_icons_basic;
					itemTypesRes = R.array.navigation_drawer_item_type_basic;
					break;

				case PREMIUM:
					itemsRes = R.array.navigation_drawer_items_premium;
					iconsRes = R.array.navigation_drawer_item_icons_premium;
					itemTypesRes = R.array.navigation_drawer_item_type_premium;
					break;
			}

			this.titles = context.getResources().getStringArray(itemsRes);

			TypedArray arr = context.getResources().obtainTypedArray(iconsRes);
			this.icons = new int[arr.length()];
			// Each entry resolves to its resource id, or 0 when it has none; the TypedArray is
			// recycled after use, as Android requires.
			for(int i = 0; i < this.icons.length; i++) {
				this.icons[i] = arr.getResourceId(i, 0);
			}
			arr.recycle();

			this.itemTypes = context.getResources().getIntArray(itemTypesRes);
			this.badgeCounts = new HashMap<>();
			// badgeCounts.size() counts the badge rows seen so far, so for types {0,2,1,2} row 1
			// gets counts[0] and row 3 gets counts[1].
			for(int i = 0; i < this.itemTypes.length; i++)
				if(this.itemTypes[i] == 2) this.badgeCounts.put(i, counts[this.badgeCounts.size()]);

			if(coinCount != -1) this.coinCount = coinCount;
			notifyDataSetChanged();
		}

		public void setCoinCount(int coinCount) {
			// -1 leaves the count unchanged but still refreshes the list.
			if(coinCount != -1) this.coinCount = coinCount;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			int type = getItemViewType(i);
			Holder holder = null;
			// Dividers use their own layout; all other types share the item layout and differ by
			// which extras are hidden below.
			if(view == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				switch(type) {
					case 0:
						view = inflater.inflate(R.layout.item_navigation_drawer, viewGroup, false);
						break;

					case 1:
						view = inflater.inflate(R.layout.item_navigation_drawer_divider, viewGroup, false);
						break;

					case 2:
					case 3:
						view = inflater.inflate(R.layout.item_navigation_drawer, viewGroup, false);
						break;
				}
				holder = new Holder(view);
				FontUtils.getInst().setRobotoLight(holder.title);
				FontUtils.getInst().setRobotoLight(holder.badge);
				FontUtils.getInst().setRobotoLight(holder.coins);
				view.setTag(holder);

				// Each type hides the extras it never shows, once per view; a badge row's badge is
				// still toggled on every bind.
				switch(type) {
					case 2:
						holder.coins.setVisibility(View.GONE);
						break;
					case 3:
						holder.badge.setVisibility(View.GONE);
						break;
					case 0:
						holder.badge.setVisibility(View.GONE);
						holder.coins.setVisibility(View.GONE);
						break;
				}

			} else {
				holder = (Holder)view.getTag();
			}

			NumberFormat numberFormat = NumberFormat.getInstance();

			// Dividers, type 1, have nothing to bind.
			switch(type) {
				case 2: //with badge
					holder.title.setText(titles[i]);
					holder.icon.setBackgroundResource(icons[i]);
					// A count of 0 hides the badge; other counts are shown in the default locale's
					// format, e.g. 1200 as 1,200 in English.
					if(badgeCounts.get(i) == 0) {
						holder.badge.setVisibility(View.GONE);
					} else {
						holder.badge.setVisibility(View.VISIBLE);
						holder.badge.setText(numberFormat.format(badgeCounts.get(i)));
					}
					break;

				case 3: //with coins
					holder.title.setText(titles[i]);
					holder.icon.setBackgroundResource(icons[i]);
					holder.coins.setText(numberFormat.format(coinCount));
					break;

				case 0:
					holder.title.setText(titles[i]);
					holder.icon.setBackgroundResource(icons[i]);
					break;
			}

			return view;
		}

		public int getCoinCount() {
			return coinCount;
		}

		@Override
		public int getCount() {
			// 0 until arrays are loaded; after that the titles define the row count.
			return (titles != null) ? titles.length : 0;
		}

		@Override
		public Object getItem(int i) {
			return titles[i];
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return itemTypes[position];
		}

		@Override
		public int getViewTypeCount() {
			// Row types from the arrays must lie from 0 to 3 to fit this count.
			return 4;
		}

	}
