/*
 * Shows an unlock dialog for features that only premium unlocks, with no coins option. A static
 * map keys TypeData (title, description, icon, tracking label and reason) by numeric type id.
 * newInstanceWithParams stores the id and a map of string parameters in the arguments, and
 * onCreateView reads them back into unlockTypeId and renderParams before the base view is built.
 * onBalanceUpdated looks up the id, renders title and description with the parameters, hides the
 * coins section and shows the premium button, which opens BuyPremiumDialogFragment.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.utils.UtilKt;

import de.velvetia.bildkontakte.R;

import java.util.HashMap;
import java.util.Map;

public class UnlockWithPremiumFragment extends UnlockItemFragment {
    /**
     * Defaults to the first map entry and falls back to it when the arguments carry no type id, so
     * lookups find an entry unless an unknown id is passed.
     */
    private int unlockTypeId = 140001;

    public static String typeKey = "premium_unlock_type";
    public static String paramsKey = "premium_unlock_params";

    /**
     * Values substituted into the title and description strings; the map stays empty until
     * onCreateView reads the arguments.
     */
    private Map<String, Object> renderParams = new HashMap<>();

    /**
     * Lighter than the coins variant, with no item id, button text or premium flag, since every
     * entry here is premium-only; it is never put into a Bundle.
     */
    private static class TypeData {
        public final int titleResource;

        public final int descriptionResource;

        public final int iconResource;

        public final String trackingLabel;

        public final String reason;

        public TypeData(int titleResource, int descriptionResource, int iconResource, String trackingLabel, String reason) {
            this.titleResource = titleResource;
            this.descriptionResource = descriptionResource;
            this.iconResource = iconResource;
            this.trackingLabel = trackingLabel;
            this.reason = reason;
        }
    }

    /**
     * Filled once in the static block. Ids 140007 to 140009 share title, icon, tracking label and
     * reason and differ only in the description resource.
     */
    private static final Map<Integer, TypeData> typeDataById = new HashMap<>();

    static {
        typeDataById.put(140001, new TypeData(
                R.string.np_layer_conversation_status_subtitle,
                R.string.np_layer_conversation_status_text,
                R.drawable.ic_mailunlimited_np,
                "PostfachMehrNachrichten",
                "conversation_extras"
        ));

        typeDataById.put(140002, new TypeData(
                R.string.np_layer_user_messaging_subtitle,
                R.string.np_layer_user_messaging_text,
                R.drawable.ic_mailunlimited_np,
                "BestehendeUnterhaltungAnzeigen",
                "conversation_history"
        ));

        typeDataById.put(140003, new TypeData(
                R.string.np_layer_user_gallery_subtitle,
                R.string.np_layer_user_gallery_text,
                R.drawable.icon_np_allpics,
                "BilderWeitereBilder",
                "complete_gallery"
        ));

        typeDataById.put(140004, new TypeData(
                R.string.user_favorite_more_title,
                R.string.user_favorite_more_descr,

                R.drawable.icon_favorites_empty,
                "MehrFavoriten",
                "favorite_limit"
        ));

        typeDataById.put(140005, new TypeData(
                R.string.settings_account_status_np_title,
                R.string.settings_account_status_np_text,
                R.drawable.ic_onlineinvisible_np,
                "OnlinestatusVerbergen",
                "invisible_online"
        ));

        typeDataById.put(140006, new TypeData(
                R.string.settings_account_profile_visitor_np_title,
                R.string.settings_account_profile_visitor_np_text,
                R.drawable.ic_visitinvisible_np,
                "AlsProfilbesucherVerbergen",
                "track_visits"
        ));

        typeDataById.put(140007, new TypeData(
                R.string.np_layer_messaging_restricted_subtitle,
                R.string.np_layer_messaging_restricted_text_male,
                R.drawable.bk_filter_24px,
                "Chatblocker",
                "chat_blocker"
        ));

        typeDataById.put(140008, new TypeData(
                R.string.np_layer_messaging_restricted_subtitle,
                R.string.np_layer_messaging_restricted_text_female,
                R.drawable.bk_filter_24px,
                "Chatblocker",
                "chat_blocker"
        ));

        typeDataById.put(140009, new TypeData(
                R.string.np_layer_messaging_restricted_subtitle,
                R.string.np_layer_messaging_restricted_text_couple,
                R.drawable.bk_filter_24px,
                "Chatblocker",
                "chat_blocker"
        ));
    }


    /**
     * paramsToBundle turns every parameter value into a string, so only the toString form of each
     * value reaches the renderer.
     */
    public static UnlockWithPremiumFragment newInstanceWithParams(int typeId, Map<String, Object> params) {
        UnlockWithPremiumFragment f = new UnlockWithPremiumFragment();

        Bundle args = new Bundle();

        args.putInt(typeKey, typeId);

        args.putBundle(paramsKey, paramsToBundle(params));

        f.setArguments(args);

        BildkontakteApp.logParcelable(f.getArguments());

        return f;
    }

    /**
     * Passes an empty map, so the rendered strings receive no parameters.
     */
    public static UnlockWithPremiumFragment newInstance(int typeId) {
        return newInstanceWithParams(typeId, new HashMap<String, Object>());
    }

    /**
     * Same as newInstanceWithParams; the profile screens pass the text parameters under this name.
     */
    public static UnlockWithPremiumFragment newInstanceWithData(int typeId, Map<String, Object> data) {
        return newInstanceWithParams(typeId, data);
    }

    @Override
    protected String getItemKey() {
        return buildTrackingName();
    }

    @Override
    protected String getTrackingLabel() {
        return getTypeData().trackingLabel;
    }

    /**
     * The raw type id serves as the item id for the base class.
     */
    @Override
    protected int getItemId() {
        return unlockTypeId;
    }

    /**
     * Reads the arguments before calling super, so unlockTypeId and renderParams are set before
     * the base class builds the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup layout, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            unlockTypeId = args.getInt(typeKey, 140001);
            renderParams = paramsFromBundle(args.getBundle(paramsKey));
        }

        return super.onCreateView(inflater, layout, savedInstanceState);
    }

    @Override
    protected void onPremiumUnlockRequested() {
        dismiss();

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        Fragment dialog = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (dialog != null) {
            ft.remove(dialog);
        }

        BuyPremiumDialogFragment.create(buildTrackingName(), getTrackingLabel()).show(ft, "dialog");
    }

    /**
     * Unlike the coins variant, there is no premium check: a trial is offered whenever the entry
     * exists and no unlock was requested.
     */
    @Override
    protected void onInitialize() {
        super.onInitialize();

        TypeData typeData = getTypeData();

        if (typeData == null) {
            return;
        }

        if (!unlockRequested) {
            UtilKt.handleTrialOffer(getActivity(), buildTrialTrackingName(), buildTrialLabel());
        }
    }

    /**
     * Reads each key back as a string; a null or non-string value comes back as the text <unset>.
     */
    private static Map<String, Object> paramsFromBundle(Bundle bundle) {
        Map<String, Object> params = new HashMap<>();

        for (String key : bundle.keySet()) {
            params.put(key, bundle.getString(key, "<unset>"));
        }

        return params;
    }

    /**
     * Converts each value with toString, so an Integer 3 is stored as the string 3.
     */
    private static Bundle paramsToBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();

        for (Map.Entry entry : params.entrySet()) {
            bundle.putString((String) entry.getKey(), entry.getValue().toString());
        }

        return bundle;
    }

    /**
     * An unknown id leaves icon, title and description unset, but coins are still hidden, the
     * premium button is shown and the child fragment slot is cleared.
     */
    @Override
    protected void onBalanceUpdated() {
        TypeData data = typeDataById.get(unlockTypeId);

        if (data != null) {
            setIcon(getActivity().getResources().getDrawable(data.iconResource));

            setTitle(UtilKt.renderString(getActivity(), data.titleResource, renderParams));

            setDescription(UtilKt.renderString(getActivity(), data.descriptionResource, renderParams));
        }

        hideCoinsAndBalance();

        showPremiumButton();

        setChildFragment(null);
    }

    private TypeData getTypeData() {
        return typeDataById.get(unlockTypeId);
    }

    /**
     * For id 140004 this gives np_favorite_limit.
     */
    private String buildTrackingName() {
        return "np_" + getTypeData().reason;
    }

    private String buildTrialTrackingName() {
        return "np_trial_" + getTypeData().reason;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * For id 140004 this gives TrialMehrFavoriten.
     */
    protected String buildTrialLabel() {
        return "Trial" + getTypeData().trackingLabel;
    }
}
