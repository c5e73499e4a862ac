/*
 * Shows the premium upgrade screen and switches between a basic-user intro and a premium-user
 * intro. onViewCreated binds the views, requires a buy reason argument, and picks which intro to
 * show from ProfileHandler's premium flag. It then sets the title and fonts and registers with
 * EventBus; onDestroyView undoes the binding and the registration. Buy clicks open
 * BuyPremiumDialogFragment with the buy reason. Help clicks and the help menu item post a
 * BaseEvent carrying a title and URL bundle, and a RefreshPremiumPurchase event switches the
 * screen to the premium intro.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.events.RefreshPremiumPurchase;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

public class PremiumFragment extends Fragment {
    private static final String TAG = LogUtils.makeLogTag(PremiumFragment.class);

    /**
     * Bound in onViewCreated and set to null by reset in onDestroyView; basicIntro and
     * premiumIntro are required, while basicBottomIntro may be null.
     */
    LinearLayout basicIntro;
    LinearLayout premiumIntro;
    LinearLayout basicBottomIntro;

    /**
     * Set from the required "arg_buy_reason" argument in onViewCreated and passed on to each buy
     * dialog.
     */
    private String buyReason;

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction that shows the new
     * one, and show commits that transaction, so this path never stacks two dialogs with that tag.
     */
    void showBuyDialog() {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button","Click","Premium/Uebersicht/Premium");
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragmentDialog = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (fragmentDialog != null) {
            fragmentTransaction.remove(fragmentDialog);
        }
        // Create and show the dialog.
        BuyPremiumDialogFragment newFragment = BuyPremiumDialogFragment.create(buyReason,"PremiumView");
        newFragment.show(fragmentTransaction, "dialog");
    }

    /**
     * Does not navigate itself; it posts to the default EventBus, and subscribers to BaseEvent
     * handle code 1361 with the bundle's "title_info" and "web_info" strings. The help menu item
     * sends the same payload.
     */
    void showHelpDialog(){
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button","Click","Premium/Uebersicht/PremiumInfo");

        Bundle bl = new Bundle();
        bl.putString("title_info", getString(R.string.information_help));
        bl.putString("web_info", getString(R.string.help_url_premium));
        EventBus.getDefault().post(new BaseEvent(null, 1361, bl));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The options menu is also requested in onViewCreated; both calls set the same flag.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_premium, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to come before the argument check, because the visibility branches below use
        // the injected layouts.
        ButterKnife.inject(this, view);

        Bundle bundle = getArguments();
        // A missing key and a null value both throw, so the fragment must be created with a
        // non-null "arg_buy_reason" string. For a premium user, premiumIntro is shown and both
        // basic layouts are hidden; for a basic user, basicIntro is shown and premiumIntro is
        // gone.
        if(bundle != null && bundle.containsKey("arg_buy_reason")) {
            buyReason = bundle.getString("arg_buy_reason");
            if (buyReason != null) {
                if (ProfileHandler.getInstance().isPremium()){
                    premiumIntro.setVisibility(View.VISIBLE);
                    basicIntro.setVisibility(View.GONE);
                    if (basicBottomIntro!=null)
                         basicBottomIntro.setVisibility(View.GONE);
                } else {
                    basicIntro.setVisibility(View.VISIBLE);
                    if (basicBottomIntro!=null)
                         basicBottomIntro.setVerticalGravity(Gravity.NO_GRAVITY);
                    premiumIntro.setVisibility(View.GONE);
                }
            } else {
                throw new IllegalArgumentException("buyReason argument is null in PremiumFragment");
            }
        } else {
            throw new IllegalArgumentException("Missing buyReason argument in PremiumFragment");
        }

        setHasOptionsMenu(true);
        final ActionBar actionBar = Utils.getSupportActionBar(this);
        if (actionBar != null) {
            actionBar.setTitle(R.string.premium_title);
        }
        setupFonts(view);

        // The guard prevents a second registration if the view is recreated while the fragment is
        // still registered; greenrobot EventBus rejects duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the host or other fragments, so the menu holds
        // just the items from menu_help.
        menu.clear();
        inflater.inflate(R.menu.menu_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_help) {
            // The tracking label ends with the selected item's visible title.
            BildkontakteApp.getApplicationInstance().trackLegacyEvent("aktionOverflowButton","Click","Premium/Uebersicht/"+menuItem.getTitle());

            Bundle bl = new Bundle();
            bl.putString("title_info", getString(R.string.information_help));
            bl.putString("web_info", getString(R.string.help_url_premium));
            EventBus.getDefault().post(new BaseEvent(null, 1361, bl));

        }
        // Returns the superclass result even when the help item was handled here.
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getActivity()!=null) {
            BildkontakteApp.getApplicationInstance().trackScreenView("Premium/Uebersicht");
            // Repeats the title set in onViewCreated, so it is restored each time the fragment
            // resumes.
            Utils.getSupportActionBar(this).setTitle(R.string.premium_title);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * EventBus calls this on the main thread when a RefreshPremiumPurchase is posted. It applies
     * the same layout as the premium branch of onViewCreated, without checking ProfileHandler
     * again.
     */
    public void onEventMainThread(RefreshPremiumPurchase result) {
        LogUtils.LOGE(TAG, "[onEventMainThread]: RefreshPurchase");
        premiumIntro.setVisibility(View.VISIBLE);
        basicIntro.setVisibility(View.GONE);
        if (basicBottomIntro!=null)
             basicBottomIntro.setVisibility(View.GONE);
    }

    /**
     * Buttons, titles and the more-info link get the medium typeface, and body texts get the light
     * one. Each id is looked up under the given root and cast to Button or TextView.
     */
    private void setupFonts(View view) {
        FontUtils.getInst().setRobotoMedium((Button) ButterKnife.findById(view, R.id.premium_button));
        FontUtils.getInst().setRobotoMedium((Button) ButterKnife.findById(view, R.id.premium_button2));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.premium_premium_user_intro_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.premium_premium_user_intro_title));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.premium_allpics_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.premium_allpics_title));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.premium_matchpartner_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.premium_matchpartner_title));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.premium_wants_you_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.premium_wants_you_title));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.premium_you_want_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.premium_you_want_title));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.premium_click_on_profile_matching_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.premium_click_on_profile_matching_title));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.premium_invisible_visitor_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.premium_invisible_visitor_title));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.premium_less_status_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.premium_less_status_title));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.premium_see_old_messages_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.premium_see_old_messages_title));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.premium_see_visitors_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.premium_see_visitors_title));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.premium_active_conversation_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.premium_active_conversation_title));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.premium_search_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.premium_search_title));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.premium_mark_message_unread_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.premium_mark_message_unread_title));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.premium_invisible_online_text));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.premium_invisible_online_title));
        FontUtils.getInst().setRobotoMedium((TextView) ButterKnife.findById(view, R.id.premium_more_info));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.premium_intro_text));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the layout fields and balances the registration made in onViewCreated, so later
        // purchase events no longer touch the released views.
        ButterKnife.reset(this);
        EventBus.getDefault().unregister(this);
    }

}
