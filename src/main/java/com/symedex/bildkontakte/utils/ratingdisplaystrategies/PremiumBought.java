/*
 * Shows the rating dialog after a purchase, but only when the product bought is a subscription and
 * the user has not rated yet. registerToController subscribes this object to InAppPurchaseEvent
 * and stores the controller, and handleEvent depends on that stored controller. The product type
 * is looked up through the in-app purchase service obtained from BildkontakteApp. The dialog
 * callbacks report each step to analytics with labels under "Appbewertung/Premiumkauf" or under
 * the feedback and Play Store paths.
 */
package com.symedex.bildkontakte.utils.ratingdisplaystrategies;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.events.InAppPurchaseEvent;
import com.symedex.bildkontakte.fragments.RateAppFragment;
import com.symedex.bildkontakte.services.InAppPurchaseService;
import com.symedex.bildkontakte.utils.AppRatingController;

public class PremiumBought implements AppRatingController.RatingDialogDisplayStrategy, AppRatingController.RatingDialogListener {

	private AppRatingController controller;

	/**
	 * Only InAppPurchaseEvent is registered, so the cast holds for events routed by registration;
	 * any other object passed here throws ClassCastException.
	 */
	@Override
	public void handleEvent(Object event) {
		InAppPurchaseEvent inAppPurchaseEvent = (InAppPurchaseEvent) event;

		//get Product which was really bought
		InAppPurchaseService inAppPurchaseService = BildkontakteApp.getInAppPurchaseServiceFromCompanion();
		// Only the first SKU of the purchase decides the product type, so a purchase whose first
		// SKU is not a subscription never shows the dialog.
		InAppPurchaseService.ProductType type = inAppPurchaseService.getProductType(inAppPurchaseEvent.getPurchase().getSkus().get(0));
		boolean isSubscription = type == InAppPurchaseService.ProductType.Subscription;
		if (!isSubscription)
			return;

		//Display Dialog only if not rated yet
		if (controller.hasRated())
			return;
		else
			controller.showRatingDialog(this);
	}

	@Override
	public void registerToController(AppRatingController controller) {
		this.controller = controller;
		controller.registerStrategyForEvent(InAppPurchaseEvent.class, this);
	}

	/**
	 * The rating from the dialog becomes the analytics value; onClosed and onShown send no value.
	 */
	@Override
	public void onAppRated(RateAppFragment fragment, int ratingValue) {
		((BildkontakteApp)fragment.getActivity().getApplication()).trackLegacyEventWithValue("Appbewertung", "complete", "Appbewertung/Premiumkauf", ratingValue);
	}

	@Override
	public void onClosed(RateAppFragment fragment) {
		((BildkontakteApp)fragment.getActivity().getApplication()).trackLegacyEvent("Appbewertung", "close", "Appbewertung/Premiumkauf");
	}

	@Override
	public void onFeedbackOpened(RateAppFragment fragment, int ratingValue) {
		((BildkontakteApp)fragment.getActivity().getApplication()).trackLegacyEventWithValue("Appbewertung", "complete", "Appbewertung/Echtheitscheck/Feedback", ratingValue);
	}

	@Override
	public void onRedirectedToPlayStore(RateAppFragment fragment, int ratingValue) {
		((BildkontakteApp)fragment.getActivity().getApplication()).trackLegacyEventWithValue("Appbewertung", "complete", "Appbewertung/Echtheitscheck/PlayStore", ratingValue);
	}

	@Override
	public void onShown(RateAppFragment fragment) {
		((BildkontakteApp)fragment.getActivity().getApplication()).trackLegacyEvent("Appbewertung", "show", "Appbewertung/Premiumkauf");
	}
}
