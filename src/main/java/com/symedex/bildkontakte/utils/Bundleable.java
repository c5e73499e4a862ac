/*
 * Defines the two halves of a round trip: toBundle writes an object's state, and a Factory turns
 * exactly that Bundle back into an equivalent object.
 */
package com.symedex.bildkontakte.utils;

import android.os.Bundle;

/**
 * An object that writes its state into a Bundle, so it can travel in fragment arguments and
 * events. A Factory, registered with BundleableCache, builds such an object again from that Bundle.
 */
public interface Bundleable {

	public Bundle toBundle();

	/**
	 * Builds an object from the Bundle its toBundle wrote.
	 */
	public interface Factory<T extends Bundleable> {
		public T createFromBundle(Bundle bundle);
	}

}
