/*
 * Extends Bundleable so an existing object can read its state from a Bundle.
 */
package com.symedex.bildkontakte.utils;

import android.os.Bundle;

public interface MutableBundleable extends Bundleable {

	public void fromBundle(Bundle bundle);
	
}
