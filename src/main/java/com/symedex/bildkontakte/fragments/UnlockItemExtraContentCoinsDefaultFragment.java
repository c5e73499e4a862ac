/*
 * Shows a not-enough-coins link below an unlock dialog when the user's credits are too low for a
 * price, and a click hands the buy reason to the coin purchase flow. newInstance stores the price
 * and the reason in the arguments. onViewCreated binds the view, then checks and reads those
 * arguments back, and the click posts two EventBus events in order.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.CoinsSpendingHandler;
import com.symedex.bildkontakte.data.events.SwitchContainerTabEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.utils.FontUtils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

public class UnlockItemExtraContentCoinsDefaultFragment extends Fragment {
    /**
     * Read from the arguments in onViewCreated; the initial 0 matters only before that.
     */
    int coinsPrice = 0;
    TextView notEnoughCoinsText;
    private String buyReason;

    /**
     * A null buyReason is still stored under its key, so it passes the containsKey check and is
     * only rejected by the later null check in onViewCreated.
     */
    public static UnlockItemExtraContentCoinsDefaultFragment newInstance(int coinsPrice, String buyReason){
        UnlockItemExtraContentCoinsDefaultFragment fragment = new UnlockItemExtraContentCoinsDefaultFragment();
        Bundle args = new Bundle();
        args.putInt("CoinsPrice", coinsPrice);
        args.putString("arg_buy_reason", buyReason);
        fragment.setArguments(args);

        BildkontakteApp.logParcelable(fragment.getArguments());

        return fragment;
    }


    public void onNotEnoughCoinsLinkClick(){
        Bundle bundle = new Bundle();
        bundle.putString("arg_buy_reason", buyReason);
        // Event code 1363 carries the buy reason, and the tab switch follows as a second post.
        EventBus.getDefault().post(new BaseEvent(null, 1363, bundle));
        EventBus.getDefault().post(new SwitchContainerTabEvent(1));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        Bundle arguments = getArguments();
        // Missing arguments fail at once instead of showing the link with a default price.
        if (arguments == null) throw new IllegalArgumentException("Missing arguments for UnlockItemExtraContentCoinsDefaultFragment");
        if (!arguments.containsKey("arg_buy_reason")) throw new IllegalArgumentException("Missing buyReason argument for UnlockItemExtraContentCoinsDefaultFragment");
        if (!arguments.containsKey("CoinsPrice")) throw new IllegalArgumentException("Missing coinsPrice argument for UnlockItemExtraContentCoinsDefaultFragment");
        coinsPrice = arguments.getInt("CoinsPrice", 0);

        buyReason = arguments.getString("arg_buy_reason");
        if(buyReason == null) throw new IllegalArgumentException("buyReason argument is null in arguments for UnlockItemExtraContentCoinsDefaultFragment");

        // The comparison is strictly greater: with 50 credits and a price of 30 the whole fragment
        // view is hidden, but with exactly 30 credits the link stays visible.
        if (CoinsSpendingHandler.getInstance().getCredits() > coinsPrice) {
            view.setVisibility(View.GONE);
        }
        FontUtils.getInst().setRobotoLight(notEnoughCoinsText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unlock_with_coins_default_extra_content, container, false);
    }

}
