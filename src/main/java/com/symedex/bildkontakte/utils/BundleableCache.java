/*
 * Hands Bundleable objects across screens by identity where possible. storeBundleable keeps a weak
 * reference under a fresh random id and returns a Bundle with class name, id and state.
 * getBundleable first looks the id up and only falls back to the class's registered Factory.
 * Factories register themselves when their class is loaded, which getBundleable forces. Both maps
 * are concurrent, so calls may come from several threads.
 */
package com.symedex.bildkontakte.utils;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Passes Bundleable objects (e.g. result providers) between screens. storeBundleable keeps the
 * object itself and returns a Bundle naming it; getBundleable gives back the same object while it
 * is still alive, and otherwise (e.g. after the process was restarted) builds a new one from its
 * toBundle state with the Factory its class registered.
 */
public final class BundleableCache {

	private static final String KEY_CLASS = "bundleable_class";
	private static final String KEY_ID = "bundleable_id";
	private static final String KEY_STATE = "bundleable_state";

	/**
	 * Keyed by the exact runtime class name that storeBundleable writes, so a subclass needs its
	 * own registration or restoring it yields null.
	 */
	private static final Map<String, Bundleable.Factory<?>> factories = new ConcurrentHashMap<>();
	/**
	 * Weak, so a stored object that nobody uses any more can be collected; it is then rebuilt
	 * from its state.
	 */
	private static final Map<String, WeakReference<Bundleable>> objects = new ConcurrentHashMap<>();

	private BundleableCache() {
	}

	/**
	 * Called from the static block of each Bundleable class.
	 */
	public static <T extends Bundleable> void registerFactory(Class<T> type, Bundleable.Factory<T> factory) {
		factories.put(type.getName(), factory);
	}

	public static Bundle storeBundleable(Bundleable bundleable) {
		// drop the entries whose objects are gone
		for (Iterator<WeakReference<Bundleable>> it = objects.values().iterator(); it.hasNext(); ) {
			if (it.next().get() == null) {
				it.remove();
			}
		}

		// A new id for every call: storing the same object twice gives two independent entries.
		String id = UUID.randomUUID().toString();
		objects.put(id, new WeakReference<>(bundleable));

		Bundle bundle = new Bundle();
		bundle.putString(KEY_CLASS, bundleable.getClass().getName());
		bundle.putString(KEY_ID, id);
		// The state is taken now, so a rebuilt object has the state from storing time; later
		// changes reach only the live object.
		bundle.putBundle(KEY_STATE, bundleable.toBundle());
		return bundle;
	}

	/**
	 * Returns null if the object is gone and its class registered no Factory.
	 */
	public static Bundleable getBundleable(Bundle bundle) {
		WeakReference<Bundleable> reference = objects.get(bundle.getString(KEY_ID));
		Bundleable bundleable = reference != null ? reference.get() : null;
		if (bundleable != null) {
			return bundleable;
		}

		String className = bundle.getString(KEY_CLASS);
		try {
			// loading the class runs its static block, which registers the factory
			Class.forName(className, true, BundleableCache.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
		Bundleable.Factory<?> factory = factories.get(className);
		return factory != null ? factory.createFromBundle(bundle.getBundle(KEY_STATE)) : null;
	}
}
