/*
 * Carries the achievement id from a push payload and keeps it through Bundle round trips under the
 * same "achievementId" key; it overrides no display methods, so how it is shown comes from the
 * base class.
 */
package com.symedex.bildkontakte.pushnotifications;

import android.os.Bundle;

import java.util.Map;

public class GotAchievementNotification extends BildkontakteNotification {

	protected int achievementId;

	public GotAchievementNotification() {
		super();
	}

	protected GotAchievementNotification(Map<String, String> data) {
		super(data);
		achievementId = parseInt(data, "achievementId");
	}

	@Override
	public Bundle writeToBundle() {
		Bundle bundle = super.writeToBundle();
		bundle.putInt("achievementId", achievementId);
		return bundle;
	}

	@Override
	public void readFromBundle(Bundle bundle) {
		super.readFromBundle(bundle);
		achievementId = bundle.getInt("achievementId");
	}
}
