/*
 * Shows an unlock dialog for an item that can be paid for with coins and, for most item kinds,
 * unlocked by buying premium instead. Each Type constant carries a TypeData with texts, icon,
 * coins item id and tracking strings. newInstance stores that TypeData as a nested Bundle in the
 * fragment arguments, and getTypeData rebuilds it lazily, preferring a replacement set by
 * setTypeData or restored from saved state. onBalanceUpdated reads the optional subject id, may
 * swap Matchpartner for its premium-only variant depending on a user test group, and fills the
 * dialog. The coins button calls payForItem and turns the result into an UnlockItemEvent, while
 * the premium button opens BuyPremiumDialogFragment.
 */
package com.symedex.bildkontakte.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.CoinsSpendingHandler;
import com.symedex.bildkontakte.data.models.ItemsForCoinsModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.Bundleable;
import com.symedex.bildkontakte.utils.UtilKt;

import de.velvetia.bildkontakte.R;

public class UnlockWithCoinsFragment extends UnlockItemFragment {
    /**
     * Immutable description of one unlockable item: resource ids, coins item id, premium flag,
     * tracking label and reason. It round-trips through a Bundle so it can travel in fragment
     * arguments and saved state.
     */
    public static class TypeData implements Bundleable {
        /**
         * Compares every field, so two TypeData values are equal only when ids, resources, premium
         * flag and both strings match. onBalanceUpdated relies on this to recognise Matchpartner
         * after its data was rebuilt from a Bundle, where a reference comparison would fail.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TypeData typeData = (TypeData) o;

            if (typeId != typeData.typeId) return false;
            if (titleResource != typeData.titleResource) return false;
            if (descriptionResource != typeData.descriptionResource)
                return false;
            if (descriptionExtraResource != typeData.descriptionExtraResource) return false;
            if (iconResource != typeData.iconResource) return false;
            if (buttonTextResource != typeData.buttonTextResource) return false;
            if (includedWithPremium != typeData.includedWithPremium)
                return false;
            if (!trackingLabel.equals(typeData.trackingLabel))
                return false;
            return reason.equals(typeData.reason);

        }

        /**
         * Combines the same fields as equals with the usual multiply-by-31 scheme, so equal
         * objects keep equal hash codes.
         */
        @Override
        public int hashCode() {
            int result = typeId;
            result = 31 * result + titleResource;
            result = 31 * result + descriptionResource;
            result = 31 * result + descriptionExtraResource;
            result = 31 * result + iconResource;
            result = 31 * result + buttonTextResource;
            result = 31 * result + (includedWithPremium ? 1 : 0);
            result = 31 * result + trackingLabel.hashCode();
            result = 31 * result + reason.hashCode();
            return result;
        }

        /**
         * Numeric id of the ItemsForCoinsModel item type; used for the price lookup, the payment
         * call and as the item id in unlock events.
         */
        private final int typeId;

        private final int iconResource;
        private final int titleResource;
        private final int descriptionResource;
        /**
         * Zero means there is no extra description, and onBalanceUpdated then skips
         * setDescriptionExtra; every Type constant here passes 0.
         */
        private final int descriptionExtraResource;
        private final int buttonTextResource;
        /**
         * When true, the premium button is shown in onBalanceUpdated and onInitialize may make a
         * trial offer.
         */
        private final boolean includedWithPremium;
        private final String trackingLabel;
        /**
         * Suffix of the tracking names, which are built as np_ plus reason and np_trial_ plus
         * reason; for Visitor this gives np_view_visitors.
         */
        private final String reason;

        /**
         * Package-private, so instances come from the Type constants or from the Bundle factory.
         */
        TypeData(int typeId, int titleResource, int descriptionResource, int descriptionExtraResource, int iconResource, int buttonTextResource, boolean includedWithPremium, String trackingLabel, String reason) {
            this.typeId = typeId;

            this.titleResource = titleResource;
            this.descriptionResource = descriptionResource;
            this.descriptionExtraResource = descriptionExtraResource;
            this.iconResource = iconResource;
            this.buttonTextResource = buttonTextResource;
            this.includedWithPremium = includedWithPremium;
            this.trackingLabel = trackingLabel;
            this.reason = reason;
        }

        public int getButtonTextResource() {
            return buttonTextResource;
        }

        public int getDescriptionExtraResource() {
            return descriptionExtraResource;
        }

        public int getDescriptionResource() {
            return descriptionResource;
        }

        public int getIconResource() {
            return iconResource;
        }

        public String getReason() {
            return reason;
        }

        public int getTitleResource() {
            return titleResource;
        }

        public String getTrackingLabel() {
            return trackingLabel;
        }

        public int getTypeId() {
            return typeId;
        }

        public boolean isIncludedWithPremium() {
            return includedWithPremium;
        }

        /**
         * Reads back exactly the keys written by toBundle, so key names must stay in step. A
         * missing int or boolean key reads as 0 or false, which the zero check on
         * descriptionExtraResource treats as no extra text.
         */
        protected static class Factory implements Bundleable.Factory<TypeData> {
            @Override
            public TypeData createFromBundle(Bundle bundle) {
                int typeId = bundle.getInt("type_id");

                int titleResource = bundle.getInt("title_resource");
                int descriptionResource = bundle.getInt("description_resource");
                int descriptionExtraResource = bundle.getInt("description_extra_resource");
                int iconResource = bundle.getInt("icon_resource");
                int buttonTextResource = bundle.getInt("button_text_resource");
                boolean includedWithPremium = bundle.getBoolean("included_with_premium");
                String trackingLabel = bundle.getString("tracking_label");
                String reason = bundle.getString("reason");

                return new TypeData(typeId, titleResource, descriptionResource, descriptionExtraResource, iconResource, buttonTextResource, includedWithPremium, trackingLabel, reason);
            }
        }

        /**
         * Writes each field under its own key so that newInstance, onSaveInstanceState and
         * getTypeData can move the data through Bundles.
         */
        @Override
        public Bundle toBundle() {
            Bundle bundle = new Bundle();

            bundle.putInt("type_id", typeId);

            bundle.putInt("title_resource", titleResource);
            bundle.putInt("description_resource", descriptionResource);
            bundle.putInt("description_extra_resource", descriptionExtraResource);
            bundle.putInt("icon_resource", iconResource);
            bundle.putInt("button_text_resource", buttonTextResource);

            bundle.putBoolean("included_with_premium", includedWithPremium);
            bundle.putString("tracking_label", trackingLabel);
            bundle.putString("reason", reason);

            return bundle;
        }

        /**
         * Shared factory used by getTypeData and onCreate to rebuild TypeData from a Bundle.
         */
        public static final Bundleable.Factory<TypeData> FACTORY = new TypeData.Factory();
    }

    /**
     * Optional id of the subject of the unlock. It stays null unless the arguments hold
     * subject_id, and it is only filled in onBalanceUpdated, so onCoinsUnlockRequested sees it
     * only after that has run.
     */
    private Integer subjectId;

    /**
     * TypeData parsed once from the arguments on the first getTypeData call.
     */
    private TypeData cachedTypeData;

    /**
     * Replacement TypeData that wins over the arguments. It is set by setTypeData (the
     * premium-only swap) or from saved state in onCreate, and it is the only TypeData that
     * onSaveInstanceState writes.
     */
    private TypeData restoredTypeData;

    /**
     * Guards the lazy creation of cachedTypeData in getTypeData.
     */
    private final Object typeDataLock = new Object();

    /**
     * Each constant builds its TypeData once. Matchpartner and MatchpartnerPremiumOnly share item
     * type, title, icon and reason but differ in description and tracking label, and Visitor
     * reuses the want-to-meet button text.
     */
    public enum Type {
        /**
         * The only constant with includedWithPremium false, so it shows no premium button and
         * makes no trial offer.
         */
        FavoriteLoginNotification(
                ItemsForCoinsModel.Item.Type.FavoriteLoginNotification,

                R.string.unlock_fav_notification_title,
                R.string.unlock_fav_notification_description,
                0,
                R.drawable.icon_favorit_np,
                R.string.unlock_fav_notification_button,
                false,
                "FavoritLogin",
                "favorite_login"
        ),

        Matchpartner(
                ItemsForCoinsModel.Item.Type.MatchingListUser,
                R.string.dialog_click_matchpartner_text,
                R.string.dialog_click_matchpartner_description,
                0,
                R.drawable.icon_matchpartner_empty_np,
                R.string.dialog_click_matchpartner_text_button_buy,
                true,
                "Matchpartner",
                "matchpartners"
        ),

        MatchpartnerPremiumOnly(
                ItemsForCoinsModel.Item.Type.MatchingListUser,
                R.string.dialog_click_matchpartner_text,
                R.string.dialog_click_matchpartner_description_premium_only,
                0,
                R.drawable.icon_matchpartner_empty_np,
                R.string.dialog_click_matchpartner_text_button_buy,
                true,
                "MatchpartnerPremiumOnly",
                "matchpartners"
        ),

        MatchingListName(
                ItemsForCoinsModel.Item.Type.ClickableNickname,
                R.string.dialog_click_matching_username_text,
                R.string.dialog_click_matching_username_description,
                0,
                R.drawable.icon_matching_np,
                R.string.dialog_click_matching_username_text_button_buy,
                true,
                "MatchingProfilSehen",
                "profile_matching"
        ),

        WantToMeet(ItemsForCoinsModel.Item.Type.MatchingYouWantToKnowListUser,

                R.string.dialog_click_wanttomeet_text,
                R.string.dialog_click_wanttomeet_description,
                0,
                R.drawable.icon_moechtestdu_empty_np,

                R.string.dialog_click_wanttomeet_text_button_buy, true,
                "MoechtestDuKennenlernen",
                "want_to_meet"
        ),

        WantToMeetMe(
                ItemsForCoinsModel.Item.Type.MatchingWantToKnowMe,

                R.string.dialog_click_wanttomeetme_text,
                R.string.dialog_click_wanttomeetme_description,
                0,
                R.drawable.icon_moechtendich_empty_np,

                R.string.dialog_click_wanttomeetme_text_button_buy, true,
                "MoechteDichKennenlernen",
                "want_to_meet_me"
        ),

        Visitor(
                ItemsForCoinsModel.Item.Type.ProfileVisitorList,

                R.string.visitors_dialog_title,
                R.string.visitors_dialog_description,
                0,
                R.drawable.icon_profilbesucher_empty_np,

                R.string.dialog_click_wanttomeet_text_button_buy, true,
                "ProfilbesucherSehen",
                "view_visitors"
        );

        private final TypeData typeData;

        /**
         * Converts the item type to its numeric id here, so TypeData stores only the int.
         */
        Type(ItemsForCoinsModel.Item.Type itemType, int titleResource, int descriptionResource, int descriptionExtraResource, int iconResource, int buttonTextResource, boolean includedWithPremium, String trackingLabel, String reason) {
            this.typeData = new TypeData(
                    itemType.getId(),

                    titleResource,
                    descriptionResource,
                    descriptionExtraResource,
                    iconResource,
                    buttonTextResource,
                    includedWithPremium,
                    trackingLabel,
                    reason
            );
        }

        public TypeData getTypeData() {
            return typeData;
        }
    }

    /**
     * The item key and the tracking name are the same np_ string.
     */
    @Override
    protected String getItemKey() {
        return buildTrackingName();
    }

    @Override
    protected String getTrackingLabel() {
        return getTypeData().getTrackingLabel();
    }

    @Override
    protected int getItemId() {
        return getTypeData().getTypeId();
    }

    /**
     * The TypeData goes in as a nested Bundle under type_data, which is where getTypeData reads it
     * back from.
     */
    public static UnlockWithCoinsFragment newInstance(Type type) {
        UnlockWithCoinsFragment f = new UnlockWithCoinsFragment();

        Bundle args = new Bundle();

        args.putBundle("type_data", type.getTypeData().toBundle());

        f.setArguments(args);

        BildkontakteApp.logParcelable(f.getArguments());

        return f;
    }

    /**
     * Also stores subject_id, which onBalanceUpdated copies into subjectId and
     * onCoinsUnlockRequested passes to payForItem and into the event extras.
     */
    public static UnlockWithCoinsFragment newInstanceForSubject(Type type, int subjectId) {
        UnlockWithCoinsFragment f = new UnlockWithCoinsFragment();

        Bundle args = new Bundle();

        args.putBundle("type_data", type.getTypeData().toBundle());
        args.putInt("subject_id", subjectId);

        f.setArguments(args);

        BildkontakteApp.logParcelable(f.getArguments());

        return f;
    }

    /**
     * Makes the dialog non-cancelable while the payment runs, so the user cannot dismiss it before
     * the callback decides the outcome.
     */
    @Override
    protected void onCoinsUnlockRequested() {
        getDialog().setCancelable(false);

        // Final so the callback can capture it; it holds subject_id when known, so listeners can
        // tell which subject the event concerns.
        final Bundle extras = new Bundle();

        if (subjectId != null) {
            extras.putInt("subject_id", subjectId);
        }

        int itemId = getTypeData().getTypeId();

        // The cost is looked up again at payment time rather than taken from the button text, so
        // the amount passed is whatever getCostForItem returns now.
        CoinsSpendingHandler.getInstance().payForItem(getActivity(),
                itemId,
                CoinsSpendingHandler.getInstance().getCostForItem(itemId),
                subjectId,
                buildTrackingName(),
                new CoinsSpendingHandler.OnPayCallCompletedInterface() {
                    @Override
                    public void onCompleted(boolean success) {
                        // Success and failure both dispatch an event with the same item id and
                        // extras; only the unlock state differs.
                        if (success) {
                            UnlockItemEvent event = new UnlockItemEvent(getItemId(), UnlockItemEvent.UnlockState.ItemUnlocked, 0, extras);
                            dispatchUnlockEvent(event);
                        } else {
                            UnlockItemEvent event = new UnlockItemEvent(getItemId(), UnlockItemEvent.UnlockState.Error, 0, extras);
                            dispatchUnlockEvent(event);
                        }

                        // The dialog may already be gone when the callback arrives, so dismiss is
                        // called only if it is still present.
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                    }
                });
    }

    /**
     * Closes this dialog and, in one transaction, removes any fragment tagged dialog before
     * showing the premium purchase dialog under that tag, so two such dialogs are not left side by
     * side.
     */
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
     * Order matters: a restored or swapped TypeData wins over the arguments; otherwise the
     * arguments are parsed once and cached. This needs type_data in the arguments, which both
     * factory methods put there.
     */
    protected TypeData getTypeData() {
        synchronized (typeDataLock) {
            if (restoredTypeData != null) {
                return restoredTypeData;
            }
            if (cachedTypeData == null) {
                Bundle args = getArguments();
                cachedTypeData = TypeData.FACTORY.createFromBundle(args.getBundle("type_data"));
            }
            return cachedTypeData;
        }
    }

    /**
     * Takes effect on the next getTypeData call because restoredTypeData is checked first, and the
     * value is also kept across onSaveInstanceState.
     */
    protected void setTypeData(TypeData typeData) {
        restoredTypeData = typeData;
    }

    private String buildTrackingName() {
        return "np_" + getTypeData().getReason();
    }

    /**
     * For Matchpartner this gives np_trial_matchpartners.
     */
    private String buildTrialTrackingName() {
        return "np_trial_" + getTypeData().getReason();
    }

    /**
     * Prefixes the tracking label, so Matchpartner gives TrialMatchpartner.
     */
    private String buildTrialLabel() {
        return "Trial" + getTrackingLabel();
    }

    /**
     * Fills the child fragment slot with the current cost and the np_ tracking name.
     */
    protected void setCoinsExtraContent() {
        int cost = CoinsSpendingHandler.getInstance().getCostForItem(getTypeData().getTypeId());

        setChildFragment(UnlockItemExtraContentCoinsDefaultFragment.newInstance(cost, buildTrackingName()));
    }

    /**
     * Only a replacement TypeData is saved; data from the arguments needs no saving because the
     * fragment framework keeps the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (restoredTypeData != null) {
            outState.putBundle("type_data", restoredTypeData.toBundle());
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the replacement so a swapped variant such as MatchpartnerPremiumOnly survives
     * recreation instead of falling back to the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey("type_data")) {
            restoredTypeData = TypeData.FACTORY.createFromBundle(savedInstanceState.getBundle("type_data"));
        }
    }

    /**
     * Offers a trial only for premium-eligible types, and only while unlockRequested from the base
     * class is still false.
     */
    @Override
    protected void onInitialize() {
        super.onInitialize();

        TypeData typeData = getTypeData();
        if (typeData == null) {
            return;
        }

        if (!unlockRequested && typeData.isIncludedWithPremium()) {
            UtilKt.handleTrialOffer(getActivity(), buildTrialTrackingName(), buildTrialLabel());
        }
    }

    /**
     * Sets coins visible and premium hidden first, then applies the type. This order lets the
     * premium-only swap hide the coins part again and lets includedWithPremium show the premium
     * button again.
     */
    @Override
    protected void onBalanceUpdated() {
        showCoinsAndBalance();

        hidePremiumButton();

        // subjectId is read here rather than at creation, so it stays null until the first balance
        // update.
        Bundle args = getArguments();

        if (args != null) {
            if (args.containsKey("subject_id")) {
                subjectId = args.getInt("subject_id");
            }
        }

        TypeData typeData = getTypeData();

        // Relies on value equality. Users in test group 1 of test_for_coins get the premium-only
        // variant, which is stored through setTypeData and read back, and the coins section is
        // hidden.
        if (typeData.equals(Type.Matchpartner.getTypeData())) {
            UserDataModel model = getUserData();

            if (model.isInTest("test_for_coins") && model.getTestGroupFor("test_for_coins") == 1) {

                setTypeData(Type.MatchpartnerPremiumOnly.getTypeData());
                typeData = getTypeData();
                hideCoinsAndBalance();
            }
        }

        // Price for the item id, which may have been swapped just above; it is filled into the
        // format placeholder of the button text.
        int cost = CoinsSpendingHandler.getInstance().getCostForItem(typeData.getTypeId());

        setIcon(getActivity().getResources().getDrawable(typeData.iconResource));

        setTitle(getActivity().getResources().getString(typeData.titleResource));

        setDescription(getActivity().getResources().getString(typeData.descriptionResource));

        setCoinsButtonText(String.format(getActivity().getResources().getString(typeData.buttonTextResource), cost));

        // Zero marks no extra description, so nothing is set in that case.
        if (typeData.descriptionExtraResource != 0) {
            setDescriptionExtra(getActivity().getResources().getString(typeData.descriptionExtraResource));
        }

        if (typeData.includedWithPremium) {
            showPremiumButton();
        }

        // Runs last so the child content uses the final TypeData, including any swapped variant.
        setCoinsExtraContent();
    }
}
