/*
 * Builds notification boxes for the home list run by HomeFragment and reacts to taps on them.
 * Factory turns a NotificationType into an item with its strings, icon, optional background and
 * text colour, and a click action; each constructor chain ends in the five-argument one, which
 * logs an analytics event. The important flag picks between two view types registered once for the
 * class. bind fills the injected views from the stored values and installs this object as click
 * and long-click listener, and unbind nulls the injected fields, so they are usable only between
 * those calls.
 */
package com.symedex.bildkontakte.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.fragments.HomeFragment;
import com.symedex.bildkontakte.services.DeepLinkingService;
import com.symedex.bildkontakte.services.deeplinkactions.EmailConfirmationTipAction;
import com.symedex.bildkontakte.services.deeplinkactions.NavigateAction;
import com.symedex.bildkontakte.services.deeplinkactions.OpenBrowserAction;
import com.symedex.bildkontakte.utils.FirebaseAnalyticsEvent;
import com.symedex.bildkontakte.utils.FontUtils;

import de.velvetia.bildkontakte.R;

public class HomeNotificationItem implements HomeFragment.BoxHandler, View.OnClickListener, View.OnLongClickListener {
    private final static String logTag = HomeNotificationItem.class.getSimpleName();

    /**
     * Filled by ButterKnife.inject in bind and set back to null by reset in unbind.
     */
    CardView container;
    LinearLayout backgroundImageContainer;
    ImageView icon;
    TextView title;
    TextView text;

	private String titleText;
	private String bodyText;
	private int itemId;
	private int iconResId;
	/**
	 * Zero means no background resource, so bind clears or keeps the layout's background instead
	 * of setting one.
	 */
	private int backgroundResId=0;
	/**
	 * Zero means no override, and bind then uses the main_description_text and black colour
	 * resources; any non-zero int is applied as a colour value.
	 */
	private int textColor=0;
	private boolean important;
    /**
     * Either action may be null; with a null click action the click is still logged, and with a
     * null long-click action the long click goes unconsumed.
     */
    private DeepLinkingService.Action clickAction;
    private DeepLinkingService.Action longClickAction;

    /**
     * Both view types are registered once when the class is initialised and are shared by every
     * instance; each inflater builds its layout without attaching it to container.
     */
    private static final int genericViewType = HomeFragment.Companion.register(new HomeFragment.BoxViewInflater() {
        @Override
        public View inflate(Context context, ViewGroup container) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_home_notification_generic, container, false);
            return view;
        }
    });

    private static final int importantViewType = HomeFragment.Companion.register(new HomeFragment.BoxViewInflater() {
        @Override
        public View inflate(Context context, ViewGroup container) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_home_notification_important, container, false);
            return view;
        }
    });

    @Override
    public int getViewType() {
        // Of the Factory types only OPEN_INVOICE sets important, so only it uses the important
        // layout.
        if (important)
            return importantViewType;
        else
            return genericViewType;
    }

    @Override
    public void bind(View view) {
        // Injection repeats on each bind so the fields refer to the view passed now, which may
        // differ from one bound earlier.
        ButterKnife.inject(this, view);

        FontUtils.getInst().setRobotoMedium(title);
        FontUtils.getInst().setRobotoLight(text);

        title.setText(titleText);
        icon.setImageResource(iconResId);
        text.setText(bodyText);

        // Zero values set the layout's own background and colours again, so a recycled view
        // keeps nothing of the item it showed before.
        if (backgroundResId !=0)
            backgroundImageContainer.setBackgroundResource(backgroundResId);
        else if (!important)
            backgroundImageContainer.setBackground(null);
        // Title and body share one override colour; without one they get separate colour
        // resources.
        if (textColor!=0) {
            text.setTextColor(textColor);
            title.setTextColor(textColor);
        } else {
            text.setTextColor(view.getResources().getColor(R.color.main_description_text));
            title.setTextColor(view.getResources().getColor(R.color.black));
        }

        // This item becomes the listener, so taps on the whole box reach onClick and onLongClick
        // below.
        view.setOnLongClickListener(this);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (clickAction != null)
            clickAction.perform();

        // The click is logged whether or not an action ran, keyed by class name, a slash and the
        // title text.
        FirebaseAnalyticsEvent.Builder.with(BildkontakteApp.getApplicationInstance())
                .event("element_clicked")
                .set("field", this.getClass().getSimpleName() + "/" + titleText)
                .create().log();
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true only when an action ran marks the long click as consumed; false tells the
        // view it was not handled.
        if (longClickAction != null) {
            longClickAction.perform();

            return true;
        }

        return false;
    }

    public static class Factory {
        public enum NotificationType {
            PROFILE_PHOTO, EMAIL_CHECK, SEARCH_OTHERS, MATCH_PLAY, PROFILE_DATA, OPEN_INVOICE
        }

        /**
         * Reads all texts from ctx resources at call time; each call builds a new item and so logs
         * one creation event.
         */
        public static HomeNotificationItem create(Context ctx, int itemId, NotificationType type) {
            switch (type) {
                case PROFILE_PHOTO:
                    return new HomeNotificationItem(
                            false,
                            itemId,
                            ctx.getResources().getString(R.string.hint_profile_picture_title),
                            ctx.getResources().getString(R.string.hint_profile_picture_description),
                            R.drawable.ic_bild_hochladen,
                            new NavigateAction(NavigateAction.Section.Profile, "pictures"),
                            null
                    );
                case EMAIL_CHECK:
                    return new HomeNotificationItem(
                            false,
                            itemId,
                            ctx.getResources().getString(R.string.hint_email_title),
                            ctx.getResources().getString(R.string.hint_email_description),
                            R.drawable.ic_mail_bestaetigen,
                            new EmailConfirmationTipAction(),
                            null
                    );
                // -1 is non-zero, so bind applies it as the colour of both title and body,
                // alongside the search background.
                case SEARCH_OTHERS:
                    return new HomeNotificationItem(
                            false,
                            itemId,
                            ctx.getResources().getString(R.string.hint_search_title),
                            ctx.getResources().getString(R.string.hint_search_description),
                            R.drawable.ic_suche_tipp,
                            R.drawable.bg_suche_tipp,
                            -1,
                            new NavigateAction(NavigateAction.Section.Search),
                            null
                    );
                case MATCH_PLAY:
                    return new HomeNotificationItem(
                            false,
                            itemId,
                            ctx.getResources().getString(R.string.hint_matching_play_title),
                            ctx.getResources().getString(R.string.hint_matching_play_description),
                            R.drawable.ic_matching_tipp,
                            R.drawable.bg_machting_tipp,
                            -1,
                            new NavigateAction(NavigateAction.Section.Matching),
                            null
                    );
                case PROFILE_DATA:
                    return new HomeNotificationItem(
                            false,
                            itemId,
                            ctx.getResources().getString(R.string.hint_profile_data_title),
                            ctx.getResources().getString(R.string.hint_profile_data_description),
                            R.drawable.ic_profil_ausfuellen,
                            new NavigateAction(NavigateAction.Section.Profile, "edit"),
                            null
                    );
                // The only important type: it uses the important layout and opens the bk_url
                // string in a browser on click.
                case OPEN_INVOICE:
                    return new HomeNotificationItem(
                            true,
                            itemId,
                            ctx.getResources().getString(R.string.alert_chargeback_title),
                            ctx.getResources().getString(R.string.alert_chargeback_text),
                            R.drawable.ic_wichtig_rot,
                            new OpenBrowserAction(ctx.getResources().getString(R.string.bk_url)),
                            null
                    );
                default:
                    return null;
            }
        }
    }

	/**
	 * Background and colour are set after delegating, so the shorter constructors leave both at
	 * zero and bind falls back to the layout defaults.
	 */
	public HomeNotificationItem(boolean important, int itemId, String titleText, String bodyText, int iconResId, int bgResId, int textColor, DeepLinkingService.Action clickAction, DeepLinkingService.Action longClickAction) {
		this(important, itemId, titleText, bodyText, iconResId, clickAction, longClickAction);

		backgroundResId = bgResId;
		this.textColor=textColor;
	}

	/**
	 * Delegates first, so the creation event is logged before the actions are stored.
	 */
	public HomeNotificationItem(boolean important, int itemId, String titleText, String bodyText, int iconResId, DeepLinkingService.Action clickAction, DeepLinkingService.Action longClickAction)  {
        this(important, itemId, titleText, bodyText, iconResId);

        this.clickAction = clickAction;
        this.longClickAction = longClickAction;
	}
	
	public HomeNotificationItem(boolean important, int itemId, String titleText, String bodyText, int iconResId)  {
		this.important = important;
		this.itemId = itemId;
		this.titleText = titleText;
		this.bodyText = bodyText;
		this.iconResId = iconResId;

        // Logged once per constructed item, whichever constructor was called, named by class and
        // title.
        FirebaseAnalyticsEvent.Builder.with(BildkontakteApp.getApplicationInstance())
                .event("element_created")
                .set("name", this.getClass().getSimpleName() + "/" + titleText)
                .create().log();
	}

    @Override
    public int getSortOrder() {
        return itemId;
    }

    @Override
    public void unbind(View view) {
        ButterKnife.reset(this);
    }
}
