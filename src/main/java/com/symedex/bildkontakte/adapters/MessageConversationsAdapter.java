package com.symedex.bildkontakte.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.ConversationsModel;
import com.symedex.bildkontakte.data.models.ConversationsModel.ConversationModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.EmoticonUtils;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Paginated adapter for conversation rows. User id 3 is handled apart from other partners: its
 * messages are templates, and its avatar is fixed and cannot be clicked.
 */
public class MessageConversationsAdapter extends BasePaginationAdapter {

    static class ViewHolder {
        String conversationId;
        ImageClick clickListener;

        ImageView avatar;

        TextView username;

        TextView age;

        TextView datetime;

        TextView status;

        ImageView verified;

        TextView counter;

        View divider1;

        View divider2;

        ImageView onlineStatus;

        ImageView msgStatus;

        public ViewHolder(View root) {
            ButterKnife.inject(this, root);
        }
    }

    /**
     * Opens the partner's profile by posting event 1346 with the user id; the key is the
     * conversation id.
     */
    public class ImageClick implements View.OnClickListener {
        private String key;
        @Override
        public void onClick(View v) {
            Bundle data = new Bundle();
            // the part after the dash is the partner's user id
            int userId = Integer.parseInt(key.split("-")[1]);
            // User 3 does not open a profile on click.
            if (userId != 3) {
                data.putInt("extra_user_id", userId);
                EventBus.getDefault().post(new BaseEvent(null,
                        1346, data));
            }
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    private ArrayList<ConversationModel> conversations;
    private Context context;

    public MessageConversationsAdapter(ArrayList<ConversationModel> conversations, Context context) {
        this.conversations = conversations;
        this.context = context;
    }

    @Override
    public ConversationsModel.ConversationModel getRawItem(int position) {
        // Returns null instead of throwing for a position past the end of the list.
        if (position < conversations.size() && conversations.size() > 0) {
            return conversations.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_message_conversation, parent, false);
            holder = new ViewHolder(convertView);
            FontUtils.getInst().setRobotoLight(holder.age);
            FontUtils.getInst().setRobotoLightItalian(holder.datetime);
            FontUtils.getInst().setRobotoMedium(holder.username);
            FontUtils.getInst().setRobotoLight(holder.counter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConversationModel conversation = (ConversationModel) getItem(position);
        // A conversation with a null partner keeps all of the recycled row's previous content.
        UserDataModel profile = conversation.partner;

        holder.conversationId = conversation.id;

        if (profile != null) {
            String partnerName = profile.getNickname();
            holder.username.setText(partnerName);
            holder.age.setText(profile.getAge() + "");

            String dateTime = formatDate(conversation.lastMessageOn, convertView.getContext());
            holder.datetime.setText(dateTime);

            UIUtils.setOnlineImage(holder.onlineStatus, conversation.partner.getOnline());

            if (conversation.unreadMessages > 0) {
                holder.counter.setText(conversation.unreadMessages + "");
                holder.counter.setVisibility(View.VISIBLE);
            } else {
                holder.counter.setVisibility(View.GONE);
            }


            String lastMessageText = conversation.lastMessage;

            // messages from user 3 carry template keys instead of text
            if (profile.getId() == 3) {
                switch (lastMessageText) {
                    case "$template=willkommen":
                        lastMessageText = context.getString(R.string.user_message_bk_welcome);
                        break;
                    case "$template=geburtstag":
                        lastMessageText = context.getString(R.string.user_message_bk_birthday);
                        break;
                    case "$template=favHatGeburtstag":
                        lastMessageText = context.getString(R.string.user_message_bk_fav_birthday);
                        break;
                    case "$template=freundHatGeburtstag":
                        lastMessageText = context.getString(R.string.user_message_bk_friend_birthday);
                        break;
                }
            }

            EmoticonUtils.setText(holder.status, lastMessageText, false);

            // Bold text marks unread messages, except when the partner is suspended.
            if (conversation.hasUnreadMessages() && !conversation.partner.isSuspended()) {
                FontUtils.getInst().setRobotoMedium(holder.status);
            } else {
                FontUtils.getInst().setRobotoLight(holder.status);
            }
            if (profile.getEcheck() > 0) {
                holder.verified.setVisibility(View.VISIBLE);
            } else {
                holder.verified.setVisibility(View.GONE);
            }
            if (profile.getId() != 3) {
                holder.divider1.setVisibility(View.VISIBLE);
                holder.divider2.setVisibility(View.VISIBLE);
                holder.age.setVisibility(View.VISIBLE);

                // The image URL is cached in the avatar's tag, so the image is only reloaded when
                // the URL changes. This throws if getImage returns null.
                if (!profile.getImage().equals(holder.avatar.getTag())) {
                    holder.avatar.setImageResource(R.drawable.ic_postfach_bkprofilepic);
                    String image = profile.getImage();

                    if (image != null && !TextUtils.isEmpty(image)) {
                        UIUtils.loadImage(context, holder.avatar, image);
                    } else {
                        holder.avatar.setImageResource(R.drawable.icon_profilepic_placeholder_listview);
                    }
                    holder.avatar.setTag(profile.getImage());
                }
            } else {
                holder.divider1.setVisibility(View.GONE);
                holder.divider2.setVisibility(View.GONE);
                holder.age.setVisibility(View. GONE);

                // Cancels any image load still pending on this recycled view so it cannot
                // overwrite the fixed avatar; the "bk" tag forces a reload if the view is later
                // used for another partner.
                UIUtils.cancelRequest(holder.avatar);
                holder.avatar.setImageResource(R.drawable.ic_postfach_bkprofilepic);
                holder.avatar.setTag("bk");
            }


            // A new listener is created on every bind so that its key matches the current
            // conversation.
            holder.clickListener = new ImageClick();
            holder.clickListener.setKey(holder.conversationId);
            holder.avatar.setOnClickListener(holder.clickListener);
            // For states other than those listed, msgStatus keeps its visibility from the recycled
            // row.
            if (conversation.partner.getConversationState() != null) {
                switch (conversation.partner.getConversationState()) {
                    case "read":
                        holder.msgStatus.setVisibility(View.GONE);
                        break;
                    case "unread":
                        holder.msgStatus.setVisibility(View.GONE);
                        break;
                    case "transmitted":
                        // The read icon is only shown to premium users; everyone else sees the
                        // sent icon.
                        if (conversation.unseen.equals("seen") && ProfileHandler.getInstance().isPremium()) {
                            holder.msgStatus.setVisibility(View.VISIBLE);
                            holder.msgStatus.setImageResource(R.drawable.btn_postfach_read);
                        } else {
                            holder.msgStatus.setVisibility(View.VISIBLE);
                            holder.msgStatus.setImageResource(R.drawable.btn_postfach_send);
                        }
                        break;
                }
            }
        }
        return convertView;
    }

    /**
     * The timestamp is in seconds. It returns the time for today, the yesterday label for the
     * previous day, and an extended date for older messages. It returns null for future
     * timestamps.
     */
    private String formatDate(long timestamp, Context context) {
        Calendar today = Calendar.getInstance();
        // HOUR is the 12-hour field, so after midday today is set to noon rather than midnight.
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);

        Calendar msgDate = Calendar.getInstance();
        msgDate.setTimeInMillis(timestamp * 1000);

        int msgYear = msgDate.get(Calendar.YEAR);
        int msgDay = msgDate.get(Calendar.DAY_OF_YEAR);

        int todayYear = today.get(Calendar.YEAR);
        int todayDay = today.get(Calendar.DAY_OF_YEAR);

        if (msgDay == todayDay && msgYear == todayYear) {
            return Utils.getTimeFormatter().format(msgDate.getTime());
        } else if (todayDay - msgDay == 1 && msgYear == todayYear) {
            return context.getString(R.string.msg_conversations_yesterday);
        } else {
            if (msgDate.before(today)) {
                return Utils.getExtendedDateFormatter().format(msgDate.getTime());
            }
        }

        return null;
    }

    /**
     * Truncates the list to position entries and then appends, the same as the users update in
     * IgnoredListAdapter.
     */
    public void updateConversations(ArrayList<ConversationModel> imagesModells, int position) {

        while (conversations.size() > position) {
            conversations.remove(conversations.size() - 1);
        }
        conversations.addAll(imagesModells);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list object, so references from an earlier getConversations call stop tracking
     * the adapter.
     */
    public void clearConversations() {
        conversations = new ArrayList<>();
        notifyDataSetChanged();
    }

    public ArrayList<ConversationModel> getConversations() {
        return conversations;
    }
}
