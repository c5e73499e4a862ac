/*
 * Keeps the app-wide coin balance and the coin price of each item in one lazily created singleton,
 * and runs coin payments against the server. refreshPrices and refreshCredits overwrite the cached
 * values from the server. payForItem updates the balance on success, or corrects a price when the
 * server reports that it changed. The getters read whatever was stored last. Balance changes go
 * out on the default EventBus, and callers also get results through the three callback interfaces.
 * The cached prices start at built-in defaults, so they can be read before any refresh has
 * finished.
 */
package com.symedex.bildkontakte.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.symedex.bildkontakte.data.events.CoinsRefreshEvent;
import com.symedex.bildkontakte.data.events.CoinsSpentEvent;
import com.symedex.bildkontakte.data.events.SwitchContainerTabEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.CoinsModel;
import com.symedex.bildkontakte.data.models.ItemsForCoinsModel;
import com.symedex.bildkontakte.data.models.PayWithCoinsModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.UIUtils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public class CoinsSpendingHandler {

	/**
	 * Notified after refreshPrices has stored every price from a successful load; it is not called
	 * when the load fails.
	 */
	public interface OnPricesRefreshedInterface {
		public void onPricesRefreshed();
	}

	/**
	 * Receives the balance that refreshCredits has just stored.
	 */
	public interface OnCreditsRefreshedInterface {
		public void onCreditsRefreshed(int newCreditsValue);
	}

	/**
	 * Told whether a payForItem call ended in a completed purchase; false covers transport errors
	 * and the server error codes handled in onDataError.
	 */
	public interface OnPayCallCompletedInterface {
		public void onCompleted(boolean success);
	}

	private static CoinsSpendingHandler instance;
	/**
	 * Default prices used until refreshPrices or a price-changed payment error replaces them. The
	 * switch statements below map item type 1 to this field, 2 to the next field, and so on in
	 * declaration order up to 6 for wantToKnowMePrice.
	 */
	private int matchingListPrice = 100;
	private int matchingWantToKnowListPrice = 50;
	private int nicknamePrice = 20;
	private int profileVisitorPrice = 100;
	private int wallOfFamePrice = 100;
	private int wantToKnowMePrice = 100;
	private int favoriteLoginPrice = 200;
	/**
	 * Last balance known from the server. It stays 0 until refreshCredits or a successful payment
	 * sets it, and resetCredits puts it back to 0.
	 */
	private int credits = 0;

	private CoinsSpendingHandler() {

	}

	/**
	 * Returns an instance of <code>CoinsSpendingHandler</code>.
	 */
	public static CoinsSpendingHandler getInstance() {
		// Created on first use and then shared through the static field, so prices and balance
		// live as long as the process.
		if (instance == null) {
			instance = new CoinsSpendingHandler();
		}

		return instance;
	}

	/**
	 * Finds the cached price for an item id by comparing it against getId() of each
	 * ItemsForCoinsModel.Item.Type. An id that matches none of the seven types throws, so callers
	 * must pass only those ids.
	 */
	public int getCostForItem(int itemId) {
		if (itemId == ItemsForCoinsModel.Item.Type.ClickableNickname.getId()) {
			return getNicknameCost();
		} else if (itemId == ItemsForCoinsModel.Item.Type.FavoriteLoginNotification.getId()) {
			return getFavoriteLoginCost();
		} else if (itemId == ItemsForCoinsModel.Item.Type.MatchingListUser.getId()) {
			return getMatchingListCost();
		} else if (itemId == ItemsForCoinsModel.Item.Type.MatchingWantToKnowMe.getId()) {
			return getWantToKnowMeCost();
		} else if (itemId == ItemsForCoinsModel.Item.Type.MatchingYouWantToKnowListUser.getId()) {
			return getMatchingYouWantToKnowCost();
		} else if (itemId == ItemsForCoinsModel.Item.Type.ProfileVisitorList.getId()) {
			return getProfileVisitorCost();
		} else if (itemId == ItemsForCoinsModel.Item.Type.WallOfFameEntry.getId()) {
			return getWallOfFameCost();
		}

		throw new RuntimeException("Querying cost for invalid item " + itemId);
	}

	/**
	 * Sends a coin payment for itemType and reports the outcome through callback. quantity is
	 * passed on unchanged, and a non-null itemId selects the server call that includes it.
	 */
	public void payForItem(final Activity activity, final int itemType, int quantity, final Integer itemId,
						   final String buyReason, final OnPayCallCompletedInterface callback) {
		ApiCallback<PayWithCoinsModel> callbackWrapper = new ApiCallback<PayWithCoinsModel>() {
			@Override
			public void onSuccess(PayWithCoinsModel data, boolean isCachedValue) {
				// A response without state set leaves the stored balance unchanged and posts no
				// spent event.
				if (data.state) {
					CoinsSpendingHandler.this.credits = data.credits;

					EventBus.getDefault().post(new CoinsSpentEvent(CoinsSpendingHandler.this.credits));

					callback.onCompleted(true);
				}
			}

			@Override
			public void onError(ErrorType type, RetrofitError error, PayWithCoinsModel data) {
				// Only a lost connection gets a UI hint here; every transport error still ends
				// with onCompleted(false).
				if (type == ErrorType.NO_CONNECTION) {
					UIUtils.showNoConnection(activity);
				}
				callback.onCompleted(false);
			}

			@Override
			public void onDataError(ErrorType type, final BaseModel<PayWithCoinsModel> response) {
				// The server's error number picks the dialog; numbers not listed fall through to
				// an immediate failure callback.
				int errorCode = response.errorNumber;

				if (errorCode == 15001) {
					// Price changed since last update
					if (!activity.isFinishing()) {
						DialogHandler.showNonCancelableSingleButtonAlert(activity,
								R.string.microtransactions_price_changed_title,
								R.string.microtransactions_price_changed_text,
								R.string.microtransactions_price_changed_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										// The outcome reported is the state carried in the error
										// response, not a fixed false.
										callback.onCompleted(response.data.state);
									}
								}
						);
					}
					// Stores the server's current price so that the next getCostForItem returns
					// it. For example, itemType 3 with currentPrice 25 makes getNicknameCost
					// return 25. Types outside 1 to 6 leave all prices unchanged.
					switch (itemType) {
						case 1:
							matchingListPrice = response.data.currentPrice;
							break;
						case 2:
							matchingWantToKnowListPrice = response.data.currentPrice;
							break;
						case 3:
							nicknamePrice = response.data.currentPrice;
							break;
						case 4:
							profileVisitorPrice = response.data.currentPrice;
							break;
						case 5:
							wallOfFamePrice = response.data.currentPrice;
							break;
						case 6:
							wantToKnowMePrice = response.data.currentPrice;
							break;
					}

				} else if (errorCode == 15002) {

					// Offers a recharge when the balance is too low; whichever button is pressed,
					// the purchase is reported as failed.
					DialogHandler.showCancelableAlert(activity,
							R.string.microtransactions_insufficient_coins_title,
							R.string.microtransactions_insufficient_coins_text,
							R.string.microtransactions_insufficient_coins_recharge,
							R.string.microtransactions_insufficient_coins_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										// EventBus: switch tab to recharge screen
										Bundle arguments = new Bundle();
										// Passes the caller's buyReason on under arg_buy_reason,
										// ahead of the tab switch posted below.
										arguments.putString("arg_buy_reason", buyReason);

										BaseEvent data = new BaseEvent(null,
												1363, arguments);
										EventBus.getDefault().post(data);

										EventBus.getDefault().post(new SwitchContainerTabEvent(1));
									}

									callback.onCompleted(false);
								}
							}
					);

				} else if (errorCode == 15003) {

					// Already-purchased case: the failure callback waits until the user confirms
					// the alert.
					DialogHandler.showNonCancelableSingleButtonAlert(activity,
							R.string.microtransactions_already_purchased_title,
							R.string.microtransactions_already_purchased_text,
							R.string.microtransactions_already_purchased_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									callback.onCompleted(false);
								}
							}
					);

				} else {
					callback.onCompleted(false);
				}
			}
		};

		// itemId is a boxed Integer so that null can select the call that sends only type and
		// quantity.
		if (itemId != null) {
			Calls.payWithCoinsWithItemId(itemType, quantity, itemId, callbackWrapper);
		} else {
			Calls.payWithCoins2(itemType, quantity, callbackWrapper);
		}
	}

	/**
	 * Sets the cached balance to 0 without contacting the server; a later refreshCredits loads the
	 * real value again.
	 */
	public void resetCredits() {
		credits = 0;
	}

	public int getCredits() {
		return credits;
	}

	public int getFavoriteLoginCost() {
		return favoriteLoginPrice;
	}

	public int getNicknameCost() {
		return nicknamePrice;
	}

	public int getMatchingListCost() {
		return matchingListPrice;
	}

	public int getWantToKnowMeCost() {
		return wantToKnowMePrice;
	}

	public int getMatchingYouWantToKnowCost() {
		return matchingWantToKnowListPrice;
	}

	public int getProfileVisitorCost() {
		return profileVisitorPrice;
	}

	public int getWallOfFameCost() {
		return wallOfFamePrice;
	}

	/**
	 * Method used to refresh the coins credits current value
	 */
	public void refreshCredits(final OnCreditsRefreshedInterface callback) {
		// On failure the stored balance is left alone and the callback is not called, so callers
		// waiting for onCreditsRefreshed get nothing.
		Calls.loadCredits(new ApiCallback<CoinsModel>() {
			@Override
			public void onSuccess(CoinsModel data, boolean isCachedValue) {
				credits = data.coins;

				// Posted sticky so that a subscriber which registers later still receives the
				// latest balance.
				EventBus.getDefault().postSticky(new CoinsRefreshEvent(data.coins));

				if (callback != null) {
					callback.onCreditsRefreshed(credits);
				}
			}

			@Override
			public void onError(ErrorType type, RetrofitError error, CoinsModel data) {
				// nothing
			}

			@Override
			public void onDataError(ErrorType type, BaseModel<CoinsModel> data) {
				// nothing
			}
		});
	}

	/**
	 * Method used to refresh the items current prices
	 */
	public void refreshPrices(final OnPricesRefreshedInterface callback) {
		// Overwrites the cached price of each returned item of type 1 to 6. Unknown types are
		// ignored, and prices missing from the response keep their previous value.
		Calls.loadAvailableItemsForCoins(new ApiCallback<ItemsForCoinsModel>() {
			@Override
			public void onSuccess(ItemsForCoinsModel data, boolean isCachedValue) {
				for (ItemsForCoinsModel.Item item : data.items) {
					switch (item.type) {
						case 1:
							matchingListPrice = item.price;
							break;
						case 2:
							matchingWantToKnowListPrice = item.price;
							break;
						case 3:
							nicknamePrice = item.price;
							break;
						case 4:
							profileVisitorPrice = item.price;
							break;
						case 5:
							wallOfFamePrice = item.price;
							break;
						case 6:
							wantToKnowMePrice = item.price;
							break;
					}
				}

				// Called once after all items are stored, and only on success.
				if (callback != null) {
					callback.onPricesRefreshed();
				}
			}

			@Override
			public void onError(ErrorType type, RetrofitError error, ItemsForCoinsModel data) {
				// nothing
			}

			@Override
			public void onDataError(ErrorType type, BaseModel<ItemsForCoinsModel> data) {
				// nothing
			}
		});
	}

}
