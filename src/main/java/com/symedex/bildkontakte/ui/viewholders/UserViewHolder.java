/*
 * Holds the views of one user row or grid cell and fills them from a user model. createForViewType
 * picks the layout for a view type and builds the holder. The constructor looks up the views, sets
 * their fonts and wires the click listeners for every type but loading. bind writes a user into
 * the views, hiding details for locked types. The click handlers turn taps into callbacks carrying
 * the current adapter position and the holder's fixed view type; the adapter sets the listeners
 * after creation, and they may stay null.
 */
package com.symedex.bildkontakte.ui.viewholders;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symedex.bildkontakte.data.models.FavoriteUserDataModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;

import de.velvetia.bildkontakte.R;

/**
 * Row or cell of a paged user list (adapters/UserListAdapter). The view type decides the layout:
 * 0 the loading row of a page, 1 a grid cell, 2 a locked grid cell, 3 a list row, 4 a locked list
 * row, 5 a favorite with its note. Locked users (basic view for non-premium members) show only
 * their picture until they are unlocked. Listeners get the adapter position and the view type.
 */
public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Callbacks get the position at the time of the click, not the one at bind time.
     */
    public interface OnClickListener {
        void onItemClick(int position, int viewType);
    }

    public interface OnLongClickListener {
        boolean onLongClick(int position, int viewType);
    }

    public interface OnSetFavoriteClickListener {
        void onSetFavoriteClick(int position, int viewType);
    }

    public static final int TYPE_LOADING = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_GRID_LOCKED = 2;
    public static final int TYPE_LIST = 3;
    public static final int TYPE_LIST_LOCKED = 4;
    public static final int TYPE_FAVORITE = 5;

    private final Context context;
    private final int viewType;

    private final ImageView avatar;
    private final ImageView onlineStatus;
    private final ImageView verified;
    private final TextView username;
    private final TextView age;
    private final TextView location;
    private final TextView status;
    private final TextView note;
    private final View noteButton;

    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;
    private OnSetFavoriteClickListener favoriteClickListener;

    /**
     * Locked and unlocked variants share one layout, and only bind tells them apart. Any type
     * outside 0–5 throws, so the adapter must report only these constants.
     */
    public static UserViewHolder createForViewType(Context context, ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case TYPE_LOADING:
                layout = R.layout.progress_layout;
                break;
            case TYPE_GRID:
            case TYPE_GRID_LOCKED:
                layout = R.layout.item_news_grid;
                break;
            case TYPE_LIST:
            case TYPE_LIST_LOCKED:
                layout = R.layout.item_user_list;
                break;
            case TYPE_FAVORITE:
                layout = R.layout.item_user_favorite;
                break;
            default:
                throw new IllegalArgumentException("unknown view type for user lists: " + viewType);
        }
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new UserViewHolder(context, view, viewType);
    }

    public UserViewHolder(Context context, View itemView, int viewType) {
        super(itemView);
        this.context = context;
        this.viewType = viewType;

        // Views that a layout lacks stay null. status, note, noteButton and onlineStatus are
        // checked for null before use, while username, age, location and verified are used without
        // a check in every non-loading type.
        avatar = (ImageView) itemView.findViewById(R.id.user_list_item_image);
        onlineStatus = (ImageView) itemView.findViewById(R.id.user_list_item_status);
        verified = (ImageView) itemView.findViewById(R.id.user_list_item_image_verified);
        username = (TextView) itemView.findViewById(R.id.user_list_item_name);
        age = (TextView) itemView.findViewById(R.id.user_list_item_age);
        location = (TextView) itemView.findViewById(R.id.user_list_item_location);
        status = (TextView) itemView.findViewById(R.id.user_list_item_text);
        note = (TextView) itemView.findViewById(R.id.user_list_item_note);
        noteButton = itemView.findViewById(R.id.user_list_item_note_button);

        // The loading row gets no fonts and no listeners, so taps on it do nothing.
        if (viewType != TYPE_LOADING) {
            FontUtils.getInst().setRobotoMedium(username);
            FontUtils.getInst().setRobotoLight(age);
            FontUtils.getInst().setRobotoLightItalian(location);
            if (status != null) {
                FontUtils.getInst().setRobotoLight(status);
            }
            if (note != null) {
                FontUtils.getInst().setRobotoLightItalian(note);
            }

            // The row and the note button share this holder as their listener; onClick tells them
            // apart by the view that was tapped.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            if (noteButton != null) {
                noteButton.setOnClickListener(this);
            }
        }
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * viewType is fixed at construction, so a holder stays locked or unlocked for its whole life.
     */
    private boolean isLocked() {
        return viewType == TYPE_GRID_LOCKED || viewType == TYPE_LIST_LOCKED;
    }

    /**
     * The loading row has no user (null) and nothing to show but its spinner.
     */
    public void bind(UserDataModel user) {
        // A null user leaves the views as they are, with whatever an earlier bind put into them.
        if (viewType == TYPE_LOADING || user == null) {
            return;
        }

        UIUtils.loadImage(context, avatar, user.getImage());

        // RecyclerView reuses a holder only for items of the same view type, so the views hidden
        // here never need to be shown again in this holder, and the unlocked path below need not
        // restore the visibility of age, location, status or onlineStatus.
        if (isLocked()) {
            username.setText(R.string.user_list_item_locked);
            age.setVisibility(View.GONE);
            location.setVisibility(View.GONE);
            verified.setVisibility(View.GONE);
            if (onlineStatus != null) {
                onlineStatus.setVisibility(View.GONE);
            }
            if (status != null) {
                status.setVisibility(View.GONE);
            }
            return;
        }

        username.setText(user.getNickname());
        // The age goes through Integer.toString because setText(int) would read the number as a
        // string resource id.
        age.setText(Integer.toString(user.getAge()));
        location.setText(user.getCity());
        // Any non-zero echeck shows the verified badge.
        verified.setVisibility(user.getEcheck() != 0 ? View.VISIBLE : View.GONE);
        if (onlineStatus != null) {
            onlineStatus.setImageResource(user.getOnlineState().getAlternateDrawableResourceId());
        }
        if (status != null) {
            // The motto is parsed as HTML, so markup in it is rendered rather than shown as text.
            status.setText(Html.fromHtml(user.getMottoBetweenQuotes()));
        }
        if (note != null) {
            // A user that is not a favorite gets null, which clears a note left by an earlier bind
            // of this holder.
            note.setText(user instanceof FavoriteUserDataModel ? ((FavoriteUserDataModel) user).getNote() : null);
        }
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setFavoriteClickListener(OnSetFavoriteClickListener favoriteClickListener) {
        this.favoriteClickListener = favoriteClickListener;
    }

    @Override
    public void onClick(View view) {
        // NO_POSITION occurs while the item is being removed or while a layout after an adapter
        // change is still pending; such clicks are dropped.
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // A tap on the note button never also fires the item click.
        if (view == noteButton) {
            if (favoriteClickListener != null) {
                favoriteClickListener.onSetFavoriteClick(position, viewType);
            }
        } else if (clickListener != null) {
            clickListener.onItemClick(position, viewType);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int position = getAdapterPosition();
        // Returning false leaves the long press unconsumed.
        if (position == RecyclerView.NO_POSITION || longClickListener == null) {
            return false;
        }
        return longClickListener.onLongClick(position, viewType);
    }
}
