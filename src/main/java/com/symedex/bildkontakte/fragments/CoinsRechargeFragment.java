/*
 * Shows the user's coin balance and the coin packages for sale, and starts a purchase when a
 * package card is tapped. onViewCreated binds the views, shows the cached balance with a spinner,
 * hides or pools the cards and reads the required buy reason. onStart calls loadOffers, which
 * chains fetchSkus, sorts the results and, on the UI thread, reveals each matched card with its
 * localized price before showing the content. On tablets, offerCount is shared state:
 * arrangeOffersTablet resets it and showOfferTablet advances it to fill two rows of three. A card
 * click tracks an event and passes its SKU id to purchaseProduct, whose callback refreshes the
 * balance.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.CoinsSpendingHandler;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.PurchaseStateModel;
import com.symedex.bildkontakte.services.InAppPurchaseService;
import com.symedex.bildkontakte.utils.FirebaseAnalyticsEvent;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UtilKt;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Fragment to recharge coins
 */
public class CoinsRechargeFragment extends Fragment {
    private static String logTag = LogUtils.makeLogTag(CoinsRechargeFragment.class);

    /**
     * Key under which newInstance stores the buy reason; onViewCreated throws if it is missing or
     * null.
     */
    private static final String ARG_BUY_REASON = "arg_buy_reason";
    private String buyReason;


    /**
     * Next tablet slot for an offer card: slot n goes to row n / 3 at position n % 3.
     */
    private int offerCount = 0;

    /**
     * View fields are set by the ViewInjector in onViewCreated and nulled in onDestroyView, so
     * they hold views only between those two calls.
     */
    TextView coinsValue;
    TextView coinsTitle;
    TextView coinsSubTitle;

    TextView probierTitle;
    TextView specialTitle;
    TextView standardTitle;
    TextView startTitle;
    TextView xlTitle;
    TextView xxlTitle;

    TextView probierValue;
    TextView specialValue;
    TextView standardValue;
    TextView startValue;
    TextView xlValue;
    TextView xxlValue;

    TextView probierValueEuro;
    TextView specialValueEuro;
    TextView standardValueEuro;
    TextView startValueEuro;
    TextView xlValueEuro;
    TextView xxlValueEuro;

    /**
     * Each card is hidden or pooled by arrangeOffers and revealed by showOffer only when its SKU
     * comes back from the store.
     */
    RelativeLayout probierLayout;
    RelativeLayout startLayout;
    RelativeLayout standardLayout;
    RelativeLayout xlLayout;
    RelativeLayout xxlLayout;
    RelativeLayout spezialLayout;

    ProgressBar progressBar;
    View coinsContainer;
    TextView noInternet;

    /**
     * offerPool holds cards that have not been placed yet, and firstLine and secondLine each take
     * up to three placed cards.
     */
    LinearLayout offerPool;
    LinearLayout firstLine;
    LinearLayout secondLine;

    /**
     * Static constructor.
     */
    public static CoinsRechargeFragment newInstance(String buyReason) {
        // The argument bundle is the only shown way to supply buyReason; without it onViewCreated
        // throws.
        CoinsRechargeFragment f = new CoinsRechargeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BUY_REASON, buyReason);
        f.setArguments(args);
        return f;
    }

    public CoinsRechargeFragment() {
    }

    /**
     * On phones every card starts hidden. On tablets the cards move back into the pool and slot
     * counting restarts, so each new load places cards from slot 0.
     */
    private void arrangeOffers() {
        if (Utils.isTablet()) {
            arrangeOffersTablet();
        } else {
            hideAllOffers();
        }
    }

    private void hideAllOffers() {
        RelativeLayout[] offers = {probierLayout, startLayout, standardLayout, xlLayout, xxlLayout, spezialLayout};
        for (RelativeLayout offer : offers) {
            if (offer != null) {
                offer.setVisibility(View.GONE);
            }
        }
    }

    private void arrangeOffersTablet() {
        RelativeLayout[] loadedOffers = {probierLayout, startLayout, standardLayout, xlLayout, xxlLayout, spezialLayout};
        for (RelativeLayout offer : loadedOffers) {
            moveViewTo(offerPool, offer);
        }
        offerCount = 0;
    }

    /**
     * Removes view from its current parent before adding it to targetGroup, because Android
     * refuses to add a view that still has a parent. A view with no parent is neither removed nor
     * added. Null arguments are logged and ignored.
     */
    private void moveViewTo(ViewGroup targetGroup, View view) {
        if (view == null) {
            LogUtils.LOGE(logTag, "moveViewTo: view is null");
            return;
        }
        if (targetGroup == null) {
            LogUtils.LOGE(logTag, "moveViewTo: targetGroup is null");
            return;
        }

        ViewGroup currentGroup = (ViewGroup) view.getParent();
        if (currentGroup != null) {
            currentGroup.removeView(view);
            targetGroup.addView(view);
        }
    }

    /**
     * Returns the first locale NumberFormat knows whose default currency has this ISO code, so the
     * price prints with that locale's symbol and separators. Which locale wins depends on the
     * order getAvailableLocales returns. With no match, the device default locale is used, and the
     * amount then prints in that locale's own currency.
     */
    private Locale findLocaleByCurrency(String currencyCode) {
        Locale[] availableLocales = NumberFormat.getAvailableLocales();
        for (Locale locale : availableLocales) {
            String debugCurrencyCode = NumberFormat.getCurrencyInstance(locale)
                    .getCurrency().getCurrencyCode();
            if (currencyCode.equals(debugCurrencyCode)) {
                return locale;
            }
        }
        return Locale.getDefault();
    }

    private void refreshCredits() {
        final Activity a = getActivity();
        if (a == null || a.isFinishing() || a.isDestroyed()) {
            //we aren't attached to the Activity anymore
            return;
        }
        // Shows the cached balance at once, then replaces it when the asynchronous refresh
        // answers.
        coinsValue.setText("" + CoinsSpendingHandler.getInstance().getCredits());
        CoinsSpendingHandler.getInstance().refreshCredits(new CoinsSpendingHandler.OnCreditsRefreshedInterface() {
            @Override
            public void onCreditsRefreshed(int credits) {
                // The view may have been destroyed, and this field nulled by reset, before the
                // refresh returns.
                if (coinsValue != null) {
                    coinsValue.setText("" + credits);
                }
            }
        });
    }

    private boolean isActivityAlive() {
        final Activity act = getActivity();
        if (act != null && !act.isFinishing() && !act.isDestroyed()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Makes the offer card visible; on tablets it is also placed into the next free slot
     */
    private void showOffer(RelativeLayout offer) {
        if (Utils.isTablet()) {
            showOfferTablet(offer);
        } else {
            showOfferPhone(offer);
        }
    }

    private void showOfferPhone(RelativeLayout offer) {
        if (offer == null) {
            LogUtils.LOGE(logTag, "showOfferPhone: offer is null");
            return;
        }
        offer.setVisibility(View.VISIBLE);
    }

    private void showOfferTablet(RelativeLayout offer) {
        if (offer == null) {
            LogUtils.LOGE(logTag, "showOfferTablet: offer is null");
            return;
        }
        LinearLayout[] targetLayouts = {firstLine, secondLine};
        // The row is chosen by offerCount / 3: slots 0–2 land in firstLine and 3–5 in secondLine.
        // For example, offerCount 4 gives row 1.
        LinearLayout targetParent = targetLayouts[offerCount / 3];

        int left = 0;
        // Every card except the first in its row gets a left gap of 12 × 1.875 = 22.5 dp,
        // converted to pixels and truncated. At density 2.0 that is 45 px; at 1.5 it is 33.75,
        // cast to 33.
        if (offerCount % 3 != 0) {
            left = (int) (12f * 1.875f * getResources().getDisplayMetrics().density);
        }
        LinearLayout.MarginLayoutParams marginLayoutParams;

        marginLayoutParams = (LinearLayout.MarginLayoutParams) offer.getLayoutParams();
        marginLayoutParams.setMargins(left, 0, 0, 0);
        offer.requestLayout();

        // Cards fill slots in the order showOffer is called, which is the sorted SKU order.
        this.moveViewTo(targetParent, offer);
        offerCount++;
    }

    private void loadOffers() {
        if (!isActivityAlive()) {
            return;
        }

        fetchSkus(new Function1<List<SkuEntry>, Unit>() {
            @Override
            public Unit invoke(final List<SkuEntry> skus) {
                // The list arrives through nested store callbacks, so the activity is checked
                // again here.
                final Activity a = getActivity();
                if (a == null || a.isDestroyed() || a.isFinishing()) {
                    return Unit.INSTANCE;
                }
                // Sorting before any card is shown makes the tablet slot order follow the Items
                // declaration order, through SkuEntry.compareTo.
                Collections.sort(skus);
                // View changes are posted to the UI thread because the thread this callback runs
                // on is not fixed here.
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        arrangeOffers();

                        for (SkuEntry skuEntry : skus) {
                            InAppPurchaseService.Sku sku = skuEntry.sku;
                            SkuDetails skuDetails = skuEntry.details;
                            // The locale comes from the store's currency code, not the device, so
                            // the price shows in the currency the store charges.
                            Locale locale = findLocaleByCurrency(skuDetails.getPriceCurrencyCode());
                            if (sku.getSkuId().equals(InAppPurchaseService.Items.CoinsProbe.getSkuId())) {
                                showOffer(probierLayout);
                                // Store prices are in micros: 4,990,000 / 1,000,000 = 4.99, which
                                // is then formatted as currency.
                                probierValueEuro.setText(NumberFormat.getCurrencyInstance(locale).format(skuDetails.getPriceAmountMicros() / 1000000d));
                            }
                            if (sku.getSkuId().equals(InAppPurchaseService.Items.CoinsStarter.getSkuId())) {
                                showOffer(startLayout);
                                startValueEuro.setText(NumberFormat.getCurrencyInstance(locale).format(skuDetails.getPriceAmountMicros() / 1000000d));
                            }
                            if (sku.getSkuId().equals(InAppPurchaseService.Items.CoinsStandard.getSkuId())) {
                                showOffer(standardLayout);
                                standardValueEuro.setText(NumberFormat.getCurrencyInstance(locale).format(skuDetails.getPriceAmountMicros() / 1000000d));
                            }
                            if (sku.getSkuId().equals(InAppPurchaseService.Items.CoinsXL.getSkuId())) {
                                showOffer(xlLayout);
                                xlValueEuro.setText(NumberFormat.getCurrencyInstance(locale).format(skuDetails.getPriceAmountMicros() / 1000000d));
                            }
                            if (sku.getSkuId().equals(InAppPurchaseService.Items.CoinsXXL.getSkuId())) {
                                showOffer(xxlLayout);
                                xxlValueEuro.setText(NumberFormat.getCurrencyInstance(locale).format(skuDetails.getPriceAmountMicros() / 1000000d));
                            }
                            if (sku.getSkuId().equals(InAppPurchaseService.Items.CoinsSpezial.getSkuId())) {
                                showOffer(spezialLayout);
                                specialValueEuro.setText(NumberFormat.getCurrencyInstance(locale).format(skuDetails.getPriceAmountMicros() / 1000000d));
                            }
                        }
                        // Runs even when no SKU matched, so the spinner clears even when no card
                        // is shown.
                        showContent();
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coins_recharge, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Nulls the injected fields before the view goes away, which is why asynchronous callbacks
        // must null-check them.
        ButterKnife.reset(this);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            Bundle b = new Bundle();
            b.putString("title_info", getString(R.string.information_help));
            b.putString("web_info", getString(R.string.help_url_coins));

            // Tablets open the help page in a dialog owned by this fragment. Phones post the same
            // bundle as a BaseEvent on the default EventBus instead, and other items fall through
            // to the superclass.
            if (Utils.isTablet()) {
                InformationWebViewFragment dialog = new InformationWebViewFragment();
                dialog.setArguments(b);
                BildkontakteApp.logParcelable(b);
                dialog.show(getChildFragmentManager(), "");
            } else {
                EventBus.getDefault().post(new BaseEvent(null, 1361, b));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets needed options for actionbar
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        // ButterKnife.inject must run first, because every call after it dereferences the injected
        // views.
        refreshCredits();
        showProgress();
        applyFonts();
        this.setHasOptionsMenu(true);
        arrangeOffers();
        Bundle b = this.getArguments();
        // buyReason is checked only after the views are set up. A fragment not built through
        // newInstance fails here with IllegalArgumentException.
        if (b != null && b.containsKey(ARG_BUY_REASON)) {
            buyReason = b.getString(ARG_BUY_REASON);
        } else {
            throw new IllegalArgumentException("Missing buyReason argument in CoinsRechargeFragment");
        }

        if (buyReason == null) {
            throw new IllegalArgumentException("buyReason argument is null in CoinsRechargeFragment");
        }

        // The app does not require the activity for analytics, but it has to be attached here.
        // getActivity() is not checked for null.
        FirebaseAnalyticsEvent.Builder.with(getActivity().getApplication()).event("view_item_list").set("item_category", "premium").create().log();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment queries the store again and rebuilds
        // the card layout.
        loadOffers();
    }

    /**
     * Shows the spinner and starts the store purchase for sku, tagged with buyReason and the
     * screen label. The callback ignores status, pending state and purchase. It refreshes the
     * balance and calls showContent, so a cancelled or failed purchase also returns to the
     * content.
     */
    void purchaseProduct(String sku) {
        showProgress();
        UtilKt.buyProduct(getActivity(), sku, buyReason, "CoinsAufladen", new Function3<InAppPurchaseService.Status, PurchaseStateModel.State, Purchase, Unit>() {
            @Override
            public Unit invoke(InAppPurchaseService.Status status, PurchaseStateModel.State pendingPurchaseState, Purchase purchase) {
                refreshCredits();
                showContent();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Mirror of showProgress: does nothing once the activity is gone, and touches coinsContainer
     * only when the layout has one.
     */
    void showContent() {
        if (!isActivityAlive()) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        if (coinsContainer != null) {
            coinsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each purchaseCoins method is a card click target wired in the ViewInjector. It records a
     * tracking event for its package, then buys that package's SKU id.
     */
    void purchaseCoinsProbier() {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Coins", "Change", "Coins/Kaufen/Probier");
        purchaseProduct(InAppPurchaseService.Items.CoinsProbe.getSkuId());
    }

    void purchaseCoinsSpezial() {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Coins", "Change", "Coins/Kaufen/Special");
        purchaseProduct(InAppPurchaseService.Items.CoinsSpezial.getSkuId());
    }

    void purchaseCoinsStandard() {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Coins", "Change", "Coins/Kaufen/Standard");
        purchaseProduct(InAppPurchaseService.Items.CoinsStandard.getSkuId());
    }

    void purchaseCoinsStarter() {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Coins", "Change", "Coins/Kaufen/Starter");
        purchaseProduct(InAppPurchaseService.Items.CoinsStarter.getSkuId());
    }

    void purchaseCoinsXL() {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Coins", "Change", "Coins/Kaufen/XL");
        purchaseProduct(InAppPurchaseService.Items.CoinsXL.getSkuId());
    }

    void purchaseCoinsXXL() {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Coins", "Change", "Coins/Kaufen/XXL");
        purchaseProduct(InAppPurchaseService.Items.CoinsXXL.getSkuId());
    }

    /**
     * The balance, titles and prices get the light face, while coin counts and the subtitle get
     * the medium face. This reads the view fields, so it must run after injection.
     */
    public void applyFonts() {
        FontUtils.getInst().setRobotoLight(coinsValue);
        FontUtils.getInst().setRobotoMedium(coinsSubTitle);
        FontUtils.getInst().setRobotoLight(coinsTitle);

        FontUtils.getInst().setRobotoLight(specialTitle);
        FontUtils.getInst().setRobotoLight(probierTitle);
        FontUtils.getInst().setRobotoLight(standardTitle);
        FontUtils.getInst().setRobotoLight(startTitle);
        FontUtils.getInst().setRobotoLight(xlTitle);
        FontUtils.getInst().setRobotoLight(xxlTitle);

        FontUtils.getInst().setRobotoLight(specialValueEuro);
        FontUtils.getInst().setRobotoLight(probierValueEuro);
        FontUtils.getInst().setRobotoLight(standardValueEuro);
        FontUtils.getInst().setRobotoLight(startValueEuro);
        FontUtils.getInst().setRobotoLight(xlValueEuro);
        FontUtils.getInst().setRobotoLight(xxlValueEuro);

        FontUtils.getInst().setRobotoMedium(specialValue);
        FontUtils.getInst().setRobotoMedium(probierValue);
        FontUtils.getInst().setRobotoMedium(standardValue);
        FontUtils.getInst().setRobotoMedium(startValue);
        FontUtils.getInst().setRobotoMedium(xlValue);
        FontUtils.getInst().setRobotoMedium(xxlValue);
    }

    void showProgress() {
        if (!isActivityAlive()) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        if (coinsContainer != null) {
            coinsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs a SKU from the service with the store details for it, and orders entries by where
     * their id appears in InAppPurchaseService.Items.
     */
    private static class SkuEntry implements Comparable<SkuEntry> {
        final InAppPurchaseService.Sku sku;
        final SkuDetails details;

        public SkuEntry(InAppPurchaseService.Sku sku, SkuDetails details) {
            this.sku = sku;
            this.details = details;
        }

        @Override
        public int compareTo(SkuEntry skuEntry) {
            // The priority list is rebuilt on every comparison from Items.values(), which keeps
            // declaration order. An id missing from Items gets index -1, so it sorts before every
            // listed id, and two such entries compare equal.
            List<String> priority = new ArrayList<>();
            for(InAppPurchaseService.Items item : InAppPurchaseService.Items.values()) {
                priority.add(item.getSkuId());
            }
            return Integer.compare(priority.indexOf(sku.getSkuId()), priority.indexOf(skuEntry.sku.getSkuId()));
        }
    }

    /**
     * Will fetch SKUs and its properties and notify the listener once the data is ready to
     *  be used.
     */
    private void fetchSkus(final Function1<List<SkuEntry>, Unit> onLoaded) {
        // Two asynchronous steps: first the SKUs the service offers, then the store details for
        // their ids.
        BildkontakteApp.getInAppPurchaseServiceFromCompanion().loadAvailableSkus(new Function1<List<InAppPurchaseService.Sku>, Unit>() {
            @Override
            public Unit invoke(final List<InAppPurchaseService.Sku> skus) {
                final List<String> skuIds = new LinkedList<>();
                for(InAppPurchaseService.Sku sku : skus) {
                    skuIds.add(sku.getSkuId());
                }
                // The Boolean flag is ignored; whatever detail list comes back is used, and an
                // empty list gives an empty result.
                BildkontakteApp.getInAppPurchaseServiceFromCompanion().querySkuDetailsForList(skuIds, new Function2<Boolean, List<? extends SkuDetails>, Unit>() {
                    @Override
                    public Unit invoke(Boolean aBoolean, List<? extends SkuDetails> skuDetails) {
                        List<SkuEntry> result = new LinkedList<>();
                        // Each detail is paired with every SKU that has the same id, and a detail
                        // with no matching SKU is dropped. Result order follows the detail list
                        // until loadOffers sorts it.
                        for(SkuDetails details : skuDetails) {
                            for(final InAppPurchaseService.Sku sku : skus) {
                                if(sku.getSkuId().equals(details.getSku())) {
                                    result.add(new SkuEntry(sku, details));
                                }
                            }
                        }
                        onLoaded.invoke(result);
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }
}
