/*
 * Feeds a paged list or grid of user profiles to an adapter view, each row showing avatar,
 * nickname, age, city, a verified badge and, in list mode, the motto. updateUsers splices a new
 * page into the list at an offset and notifies the view. getView wraps each inflated row in a
 * FavoriteCheckableLayout that carries the holder as its tag, so recycled views come back as that
 * wrapper.
 */
package com.symedex.bildkontakte.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.ui.FavoriteCheckableLayout;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;

import de.velvetia.bildkontakte.R;

import java.util.ArrayList;

public class IgnoredListAdapter extends BasePaginationAdapter {

    static class ViewHolder {
        ImageView avatar;

        TextView username;

        TextView age;

        TextView location;

        TextView status;

        ImageView verified;

        public ViewHolder(View root) {
            ButterKnife.inject(this, root);
        }
    }
    private ArrayList<UserDataModel> users;
    private Context context;
    private boolean grid;
    private static final String TAG = IgnoredListAdapter.class.getSimpleName();

    public IgnoredListAdapter(ArrayList<UserDataModel> items, Context context, boolean grid) {
        this.users = items;
        this.context = context;
        this.grid = grid;
    }

    @Override
    public UserDataModel getRawItem(int position) {
        return users.get(position);
    }

    /**
     * Drops every entry at index position and beyond, then appends the page: with 40 users and
     * position 20, entries 0 to 19 stay and the new ones follow. A position at or past the size
     * removes nothing.
     */
    public void updateUsers(ArrayList<UserDataModel> imagesModells, int position) {

        while (users.size() > position) {
            users.remove(users.size() - 1);
        }
        users.addAll(imagesModells);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list instead of clearing it, so the list passed to the constructor keeps its
     * contents.
     */
    public void clearUsers() {
        users = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (grid) {
                convertView = inflater.inflate(R.layout.item_ignore_grid, parent, false);
                holder = new ViewHolder(convertView);
                // The wrapper fills the cell, holds the holder as its tag and takes the inflated
                // row as its only child.
                FavoriteCheckableLayout checkableLayout = new FavoriteCheckableLayout(context);
                checkableLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                checkableLayout.addView(convertView);
                checkableLayout.setTag(holder);
                convertView = checkableLayout;
            } else {
                convertView = inflater.inflate(R.layout.item_ignore_list, parent, false);
                holder = new ViewHolder(convertView);
                FavoriteCheckableLayout checkableLayout = new FavoriteCheckableLayout(context);
                checkableLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                checkableLayout.addView(convertView);
                checkableLayout.setTag(holder);
                convertView = checkableLayout;
            }
            // Fonts are set once per built row, since recycled rows keep their typefaces.
            FontUtils.getInst().setRobotoLightItalian(holder.location);
            FontUtils.getInst().setRobotoMedium(holder.username);
            FontUtils.getInst().setRobotoLight(holder.status);
            FontUtils.getInst().setRobotoLight(holder.age);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Cast from the base class's getItem; a null result leaves the row as last bound.
        UserDataModel user = (UserDataModel) getItem(position);
        if (user != null) {
            String partnerName = user.getNickname();
            holder.age.setText(user.getAge() + "");
            // Any positive echeck value shows the badge; zero or less hides it without reserving
            // space.
            if (user.getEcheck() > 0) {
                holder.verified.setVisibility(View.VISIBLE);
            } else {
                holder.verified.setVisibility(View.GONE);
            }
            holder.username.setText(partnerName);
            holder.location.setText(user.getCity());
            // Only list rows fill in the motto, parsed as HTML.
            if (!grid) {
                holder.status.setText(Html.fromHtml(user.getMottoBetweenQuotes()));
            }

            // A null or empty image falls back to the placeholder, so a recycled row does not keep
            // another user's picture.
            if (user.getImage() != null && !TextUtils.isEmpty(user.getImage())) {
                UIUtils.loadImage(context, holder.avatar, user.getImage());
            } else {
                holder.avatar.setImageResource(R.drawable.icon_profilepic_placeholder_listview);
            }
        }
        return convertView;
    }

    /**
     * Affects only rows inflated afterwards; recycled views keep the layout they were built with.
     */
    public void setGrid(boolean grid) {
        this.grid = grid;
    }
}
