/*
 * Adds a first-row help link and a not-enough-coins link below an unlock dialog. The price comes
 * from optional arguments, and the not-enough-coins text is hidden once credits exceed it. The
 * help link tracks two analytics events, requests the help page and then closes the enclosing
 * unlock dialog through a CloseEvent.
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

public class UnlockItemExtraContentFirstRowFragment extends Fragment {
    int coinsPrice = 0;
    TextView notEnoughCoinsText;

    /**
     * Only the price is stored; unlike the coins-default variant, this one takes no buy reason.
     */
    public static UnlockItemExtraContentFirstRowFragment newInstance(int coinsPrice){
        UnlockItemExtraContentFirstRowFragment fragment = new UnlockItemExtraContentFirstRowFragment();
        Bundle args = new Bundle();
        args.putInt("CoinsPrice", coinsPrice);
        fragment.setArguments(args);

        BildkontakteApp.logParcelable(fragment.getArguments());

        return fragment;
    }

    public void onFirstRowLinkClick(){
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("PremiumLayer", "WasIstDieErsteReihe", "ErsteReiheBuchen");
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Link", "Click", "ErsteReihe/BezahlenLayer/Hilfe");
        Bundle bundle = new Bundle();
        // The title and URL reach the receiver of event code 1361 through this bundle.
        bundle.putString("title_info", getString(R.string.information_help));
        bundle.putString("web_info", getString(R.string.help_url_first_row));
        EventBus.getDefault().post(new BaseEvent(null, 1361, bundle));
        // UnlockItemFragment handles CloseEvent only while it is resumed, so the dialog closes
        // only when it is in front.
        EventBus.getDefault().post(new UnlockItemFragment.CloseEvent());
    }

    public void onNotEnoughCoinsLinkClick(){
        // The bundle is null, so no buy reason reaches the receiver of code 1363.
        EventBus.getDefault().post(new BaseEvent(null, 1363, null));
        EventBus.getDefault().post(new SwitchContainerTabEvent(1));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        // Without arguments the price stays 0, so any positive credit balance hides the link.
        if (getArguments() != null) {
            coinsPrice = getArguments().getInt("CoinsPrice", 0);
        }

        if (CoinsSpendingHandler.getInstance().getCredits() > coinsPrice) {
            // Only the text is hidden here; the help link stays visible.
            notEnoughCoinsText.setVisibility(View.GONE);
        }
        FontUtils.getInst().setRobotoLight(notEnoughCoinsText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unlock_first_row_extra_content, container, false);
    }

}
