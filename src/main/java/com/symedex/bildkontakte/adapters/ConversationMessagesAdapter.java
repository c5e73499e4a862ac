package com.symedex.bildkontakte.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.data.MessagingHandler;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.models.ConversationMessagesModel.Message;
import com.symedex.bildkontakte.utils.EmoticonUtils;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * List adapter for one conversation. Messages are sorted by send time, and divider rows are
 * interleaved with them. Neither add method calls notifyDataSetChanged, so callers must.
 */
public class ConversationMessagesAdapter extends BaseAdapter {

	/**
	 * These view types are indices below getViewTypeCount() (7), which ListView uses to pick
	 * recycled views. Adding a type means raising that count.
	 */
	private static final int MESSAGE_OTHER = 0;
	private static final int MESSAGE_ME = 1;
	private static final int MESSAGE_ME_PENDING = 2;
	private static final int MESSAGE_TODAY_DIVIDER = 3;
	private static final int MESSAGE_YESTERDAY_DIVIDER = 4;
	private static final int MESSAGE_NEW_DIVIDER = 5;
	private static final int MESSAGE_DIFF_DAY_DIVIDER = 6;

	/**
	 * Orders messages oldest first. sendtime is in seconds, since it is multiplied by 1000 for
	 * Calendar. Collections.sort is stable, so equal times keep insertion order.
	 */
	private static final Comparator<Message> messageComparator = new Comparator<Message>() {

		@Override
		public int compare(Message m1, Message m2) {
			return m1.sendtime - m2.sendtime;
		}

	};

	private final LayoutInflater inflater;
	private final Context context;
	private ArrayList<Message> messages = new ArrayList<>();
	/**
	 * Holds message indices, not list positions, kept sorted ascending. A divider at index k is
	 * shown just before message k. Two dividers can share an index.
	 */
	List<Integer> dividerPositions = new ArrayList<>();
	private OnErrorIconClickedListener errorIconListener;
	private boolean unreadDividerEnabled = true;
	private int firstUnreadIndex = -1;
	private int todayIndex = -1;
	private int yesterdayIndex = -1;
	private long latestSentId = -1;
	private boolean latestSentRead = false;

	public ConversationMessagesAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public interface OnErrorIconClickedListener {
		void onErrorIconClicked(int itemPos);
	}

	/**
	 * Recomputes every divider index and latestSentId from the current messages. It must run after
	 * each change to messages, or getCount/getItem go out of step.
	 */
	private void updateDividers() {
		firstUnreadIndex = -1;
		todayIndex = -1;
		yesterdayIndex = -1;
		latestSentId = -1;

		dividerPositions.clear();
		// Starts at now, so the first message from an earlier day always gets a date divider.
		Calendar lastDate = Calendar.getInstance();

		for (int i = 0; i < messages.size(); i++) {
			Message msg = messages.get(i);
			Calendar msgDate = Calendar.getInstance();
			msgDate.setTimeInMillis(msg.sendtime * 1000L);

			// The unread marker goes before the first received message that is unread.
			if (unreadDividerEnabled && firstUnreadIndex == -1 && isOwnSender(msg.receiverId) && !msg.read) {
				firstUnreadIndex = i;
			}
			if (todayIndex == -1 && Utils.isToday(msgDate)) {
				todayIndex = i;
			}
			if (yesterdayIndex == -1 && Utils.isYesterday(msgDate)) {
				yesterdayIndex = i;
			}
			// Date dividers are only added before any yesterday/today message. From there on only
			// the yesterday and today dividers appear.
			if (yesterdayIndex == -1 && todayIndex == -1
					&& (lastDate.get(Calendar.YEAR) != msgDate.get(Calendar.YEAR) || lastDate.get(Calendar.DAY_OF_YEAR) != msgDate.get(Calendar.DAY_OF_YEAR))) {
				dividerPositions.add(i);
				lastDate = msgDate;
			}

			// latestSentId becomes the highest id among own messages that are not pending.
			if (isOwnSender(msg.senderId) && MessagingHandler.getInstance().isNotPending(msg.conversationId, msg.id)) {
				updateLatestSentId(msg.id);
			}
		}
		if (unreadDividerEnabled && firstUnreadIndex >= 0) {
			dividerPositions.add(firstUnreadIndex);
		}
		if (yesterdayIndex >= 0) {
			dividerPositions.add(yesterdayIndex);
		}
		if (todayIndex >= 0) {
			dividerPositions.add(todayIndex);
		}

		// getItem relies on ascending order, so positions added last must be sorted in.
		Collections.sort(dividerPositions);
	}

	public void addMessage(Message msg) {
		messages.add(msg);
		Collections.sort(messages, messageComparator);
		updateDividers();
	}

	/**
	 * Skips ids already held. Newly added messages are checked too, so duplicates within the batch
	 * are dropped as well. Null input is ignored.
	 */
	public void addMessages(List<Message> conversations) {
		if (conversations == null) return;

		for (Message msg : conversations) {
			boolean found = false;
			for (Message oldMsg : messages) {
				if (msg.id == oldMsg.id) {
					found = true;
					break;
				}
			}

			if (!found) {
				messages.add(msg);
			}
		}
		Collections.sort(messages, messageComparator);
		updateDividers();
	}

	public String getDividerText(int type, int position) {
		if (type == MESSAGE_TODAY_DIVIDER) {
			return context.getString(R.string.conversation_today_divider_text);
		} else if (type == MESSAGE_YESTERDAY_DIVIDER) {
			return context.getString(R.string.conversation_yesterday_divider_text);
		} else if (type == MESSAGE_DIFF_DAY_DIVIDER) {
			// A divider is always followed by its message, so position + 1 is in range.
			Message msg = getItem(position + 1);
			if (msg != null) {
				return Utils.getExtendedDateFormatter().format(new Date(msg.sendtime * 1000L));
			}
			return "";
		} else {
			// Any type not matched above, including the new-messages divider, shows the unread
			// count.
			int count = getNewMessageCount();
			return context.getResources().getQuantityString(R.plurals.conversation_new_messages_divider_text, count, count);
		}
	}

	@Override
	public int getCount() {
		return messages.size() + dividerPositions.size();
	}

	/**
	 * Returns null for divider rows. With dividers at indices [0, 3]: position 0 is a divider, 1–3
	 * are messages 0–2, 4 is a divider, and 5 is message 3.
	 */
	@Override
	public Message getItem(int position) {
		if (dividerPositions.size() == 0 && messages.size() > 0) {
			return messages.get(position);
		} else {
			// handle dividers
			for (int i = 0; i < dividerPositions.size(); i++) {
				if (position == dividerPositions.get(i)+i) {
					// position is divider
					return null;
				} else if (position < dividerPositions.get(i) + i) {
					// position is a message before this divider
					return messages.get(position - i);
				}
			}
			return messages.get(position - dividerPositions.size());
		}
	}

	@Override
	public long getItemId(int i) {
		Message m = getItem(i);
		return m != null ? m.id : -1;
	}

	@Override
	public int getItemViewType(int position) {
		Message m = getItem(position);

		if (m != null) {
			// check if it is own sent or received
			if (m.senderId == ProfileHandler.getInstance().getUserId()) {
				if (MessagingHandler.getInstance().isPending(m.conversationId, m.id)) {
					return MESSAGE_ME_PENDING;
				}
				return MESSAGE_ME;
			} else {
				return MESSAGE_OTHER;
			}
		} else {
			// handle divider text
			// get the next message and check day
			Message nextMsg = getItem(position + 1);
			// Two dividers share this index. The first becomes the new-messages divider, and the
			// second gets a day type because its previous item is null.
			if (nextMsg == null) {
				return MESSAGE_NEW_DIVIDER;
			}

			Calendar dividerDay = Calendar.getInstance();
			dividerDay.setTimeInMillis(nextMsg.sendtime * 1000L);

			// Divider types are derived from neighbouring messages, not from which index produced
			// them. A divider between two messages of the same day must be the unread one.
			if (position <= 0) {
				// no previous message, do this with next message
				if (Utils.isToday(dividerDay)) {
					return MESSAGE_TODAY_DIVIDER;
				} else if (Utils.isYesterday(dividerDay)) {
					return MESSAGE_YESTERDAY_DIVIDER;
				} else if (!nextMsg.read) {
					return MESSAGE_NEW_DIVIDER;
				} else {
					return MESSAGE_DIFF_DAY_DIVIDER;
				}
			} else {
				Message prevMsg = getItem(position - 1);
				if (prevMsg == null) {
					// previous item is a divider as well, check day
					if (Utils.isToday(dividerDay)) {
						return MESSAGE_TODAY_DIVIDER;
					} else if (Utils.isYesterday(dividerDay)) {
						return MESSAGE_YESTERDAY_DIVIDER;
					} else {
						return MESSAGE_DIFF_DAY_DIVIDER;
					}
				} else {
					// i have a previous message, check day
					if (Utils.isToday(dividerDay)) {
						// check if prev was also today
						dividerDay.setTimeInMillis(prevMsg.sendtime * 1000L);
						if (Utils.isToday(dividerDay)) {
							return MESSAGE_NEW_DIVIDER;
						}
						return MESSAGE_TODAY_DIVIDER;
					} else if (Utils.isYesterday(dividerDay)) {
						dividerDay.setTimeInMillis(prevMsg.sendtime * 1000L);
						if (Utils.isYesterday(dividerDay)) {
							return MESSAGE_NEW_DIVIDER;
						}
						return MESSAGE_YESTERDAY_DIVIDER;
					} else {
						Calendar prevMsgDay = Calendar.getInstance();
						prevMsgDay.setTimeInMillis(prevMsg.sendtime * 1000L);
						if (dividerDay.get(Calendar.YEAR) == prevMsgDay.get(Calendar.YEAR)
								&& dividerDay.get(Calendar.DAY_OF_YEAR) == prevMsgDay.get(Calendar.DAY_OF_YEAR)) {
							return MESSAGE_NEW_DIVIDER;
						} else {
							return MESSAGE_DIFF_DAY_DIVIDER;
						}
					}
				}
			}
		}
	}

	/**
	 * Must match the number of MESSAGE_* constants.
	 */
	@Override
	public int getViewTypeCount() {
		return 7;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);

		// ListView only passes back a view built for the same type, so the tag is a holder with
		// that type's layout.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();

		} else {
			if (type == MESSAGE_ME) {
				convertView = inflater.inflate(R.layout.item_conversation_message_right, parent, false);
			} else if (type == MESSAGE_ME_PENDING) {
				convertView = inflater.inflate(R.layout.item_conversation_message_right2, parent, false);
			} else if (type == MESSAGE_OTHER) {
				convertView = inflater.inflate(R.layout.item_conversation_message_left, parent, false);
			} else if (type == MESSAGE_NEW_DIVIDER){
				convertView = inflater.inflate(R.layout.item_conversation_divider_new_messages, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.item_conversation_divider_day, parent, false);
			}
			holder = new ViewHolder(convertView);

			if (type == MESSAGE_ME_PENDING) {
				holder.errorClickListener = new ErrorIconClickListener();
				holder.statusErrorIcon.setOnClickListener(holder.errorClickListener);
			}
			if (type == MESSAGE_ME || type == MESSAGE_OTHER || type == MESSAGE_ME_PENDING) {
				FontUtils.getInst().setRobotoLightItalian(holder.sendTime);
				FontUtils.getInst().setRobotoRegular(holder.messageText);
			} else {
				if (type == MESSAGE_NEW_DIVIDER) {
					FontUtils.getInst().setRobotoMedium(holder.messageText);
				} else {
					FontUtils.getInst().setRobotoLight(holder.messageText);
				}
			}
			convertView.setTag(holder);
		}

		Message m = getItem(position);
		if (m != null) {
			try {
				if (m.text != null) {
					// UTF-8 is a charset every Java platform supports, so the catch below does not
					// run for this name.
					EmoticonUtils.setText(holder.messageText, new String(m.text.getBytes(), "UTF-8"), true);
				}

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(m.sendtime * 1000L);

				if (type == MESSAGE_ME_PENDING) {
					if (MessagingHandler.getInstance().isFailed(m.conversationId, (m.id))) {
						holder.statusErrorIcon.setVisibility(View.VISIBLE);
						holder.statusTextView.setVisibility(View.VISIBLE);
						// Rows are recycled, so the list position is refreshed on every bind.
						holder.errorClickListener.position = position;
					} else {
						holder.statusErrorIcon.setVisibility(View.GONE);
						holder.statusTextView.setVisibility(View.GONE);
					}
				} else {
					holder.sendTime.setText(Utils.getTimeFormatter().format(new Date(m.sendtime * 1000L)));
				}

				if (type == MESSAGE_ME) {
					// Only the newest sent message shows a status. "Read" also needs premium and
					// setLatestSentRead(true).
					if (ProfileHandler.getInstance().isPremium() && latestSentId == m.id && latestSentRead) {
						holder.statusTextView.setVisibility(View.VISIBLE);
						holder.statusTextView.setText(R.string.user_message_status_read);
					} else if (latestSentId == m.id) {
						holder.statusTextView.setVisibility(View.VISIBLE);
						holder.statusTextView.setText(R.string.user_message_status_sent);
					} else {
						holder.statusTextView.setVisibility(View.GONE);
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// divider
			holder.messageText.setText(getDividerText(type, position));
		}
		return convertView;
	}

	/**
	 * Marks everything from the first unread index on, own messages included. It turns the unread
	 * divider off until setUnreadDividerEnabled(true) is called.
	 */
	public void markNewMessagesRead() {
		if (firstUnreadIndex < 0) return;

		for (int i = firstUnreadIndex; i < messages.size(); i++) {
			messages.get(i).read = true;
		}
		firstUnreadIndex = -1;
		unreadDividerEnabled = false;
		updateDividers();
	}

	public int getNewMessageCount() {
		if (firstUnreadIndex == -1) {
			return 0;
		} else {
			// Counts every message from the first unread one, own replies included. For example,
			// 10 messages with the first unread at 7 gives 3.
			return messages.size() - firstUnreadIndex;
		}
	}

	public boolean hasNewMessages() {
		return firstUnreadIndex >= 0;
	}

	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);
		if (type == MESSAGE_NEW_DIVIDER || type == MESSAGE_TODAY_DIVIDER
				|| type == MESSAGE_YESTERDAY_DIVIDER || type == MESSAGE_DIFF_DAY_DIVIDER) {
			return false;
		}
		return true;
	}

	public void removeMessage(Message msg) {
		messages.remove(msg);
		updateDividers();
	}

	public void clearMessages() {
		messages.clear();
		updateDividers();
		notifyDataSetChanged();
	}

	/**
	 * Only ever raises the id. updateDividers resets it to -1 and recomputes it.
	 */
	public void updateLatestSentId(long latestSentId) {
		if (latestSentId > this.latestSentId) {
			this.latestSentId = latestSentId;
		}
	}

	/**
	 * Also used with receiverId, to find received messages.
	 */
	private boolean isOwnSender(long senderId) {
		return senderId == ProfileHandler.getInstance().getUserId();
	}

	// whether the position holds a day divider (today, yesterday or another day)
	public boolean isDividerAt(int position) {
		int type = getItemViewType(position);
		if(type == MESSAGE_YESTERDAY_DIVIDER
				|| type == MESSAGE_TODAY_DIVIDER
				|| type == MESSAGE_DIFF_DAY_DIVIDER ) {
			return true;
		}
		return false;
	}

	public void setErrorIconListener(OnErrorIconClickedListener errorIconListener) {
		this.errorIconListener = errorIconListener;
	}

	public void setUnreadDividerEnabled(boolean enabled) {
		this.unreadDividerEnabled = enabled;
	}

	public void setLatestSentRead(boolean read) {
		latestSentRead = read;
	}

	static class ViewHolder {

		// views are bound by ConversationMessagesAdapter$ViewHolder$$ViewInjector
		TextView messageText;
		/**
		 * sendTime, the status views and the listener are null in layouts that lack them.
		 * errorClickListener is set only for pending rows.
		 */
		TextView sendTime;
		ImageView statusErrorIcon;
		TextView statusTextView;
		ErrorIconClickListener errorClickListener;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	class ErrorIconClickListener implements View.OnClickListener {

		/**
		 * This is a list position including dividers, not a message index.
		 */
		int position;

		@Override
		public void onClick(View v) {
			if (errorIconListener != null) {
				errorIconListener.onErrorIconClicked(position);
			}
		}
	}
}
