/*
 * Shows users from a paged nickname search as rows with a nickname and an avatar, on top of
 * BasePaginationAdapter. replaceItems trims the list back to a given index and appends a fresh
 * page before a full refresh. getView casts whatever getItem returns to UserDataModel and leaves a
 * row as it was when that is null.
 */
package com.symedex.bildkontakte.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;

import de.velvetia.bildkontakte.R;

import java.util.ArrayList;

public class SearchNicknameAdapter extends BasePaginationAdapter {
	/**
	 * The caller's list: replaceItems edits it in place, while clear swaps in a new one.
	 */
	private ArrayList<UserDataModel> users;
	private Context context;

	public SearchNicknameAdapter(ArrayList<UserDataModel> users, Context context) {
		this.users = users;
		this.context = context;
	}

	@Override
	public UserDataModel getRawItem(int position) {
		// Positions at or past the end give null instead of an item.
		if (position < users.size() && users.size() > 0) return users.get(position);
		else return null;
	}

	public void replaceItems(ArrayList<UserDataModel> users, int from) {
		while (this.users.size() > from) this.users.remove(this.users.size() - 1);
		this.users.addAll(users);
		notifyDataSetChanged();
	}

	public void clear() {
		// A new empty list replaces the old one, so the list passed to the constructor is left as
		// it was.
		users = new ArrayList<UserDataModel>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public long getItemId(int position) {
		// Unlike getRawItem, this reads the list directly with no range check.
		return users.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_nickname, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else holder = (ViewHolder) convertView.getTag();

		UserDataModel user = (UserDataModel) getItem(position);
		if (user != null) {
			String nickname = user.getNickname();
			holder.username.setText(nickname);
			FontUtils.getInst().setRobotoMedium(holder.username);
			// A missing or empty image URL shows the placeholder drawable, so a recycled row
			// doesn't keep the previous user's avatar.
			if (user.getImage() != null && !TextUtils.isEmpty(user.getImage())) {
				UIUtils.loadImage(context, holder.avatar, user.getImage());
			} else {
				holder.avatar.setImageResource(R.drawable.icon_profilepic_placeholder_listview);
			}
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;

		TextView username;

		public ViewHolder(View v) {
			ButterKnife.inject(this, v);
		}
	}
}
