/*
 * Stores individual app settings in Android SharedPreferences, each bound to one key in one
 * preferences file, and can later wipe the settings that were marked for deletion. initInstance
 * must run first: every ObjectBase constructor calls getInstance() to open its preferences file
 * and to register itself in clearPreferencesMap under its (filename, name) pair. Values are loaded
 * lazily on the first get() and then served from memory, while set() updates memory and writes
 * through to the file. Typed subclasses map values to the matching SharedPreferences calls, and
 * UserObject stores any object as JSON via Gson. clearVariables() walks the registry and calls
 * remove() on every entry whose ClearSetting is Delete.
 */
package com.symedex.bildkontakte.utils.persistence;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The nested classes String, Long, Integer, Float and Boolean hide the java.lang types inside this
 * class, so every plain reference to those types here has to be written fully qualified.
 */
public class PersistentStorage {

	/**
	 * Preferences file used by the constructors that take no filename.
	 */
	private static final java.lang.String PREFERENCES_NAME_DEFAULT = "persistent_storage";
	/**
	 * Set only by initInstance; volatile so a reference written on one thread is seen by
	 * getInstance on others.
	 */
	private static volatile PersistentStorage ourInstance = null;
	private Application application;
	/**
	 * Delete entries are wiped by clearVariables; Keep entries survive it and also keep their
	 * place against later registrations of the same key.
	 */
	public enum ClearSetting {
		Keep,
		Delete
	}

	/**
	 * Binds one key in one preferences file and caches its value; subclasses supply read and
	 * write, which must use the typed helpers below so they hit the same key.
	 */
	static abstract class ObjectBase<T> implements Cloneable {

		private static class ObjectHolder<T> {
			public T object;
		}

		private final SharedPreferences preferences;
		private final java.lang.String name;
		private final java.lang.String filename;
		private final T initValue;
		/**
		 * False until the first get or set; after that get serves holder.object without touching
		 * the file.
		 */
		private boolean isInitialized;
		private final ObjectHolder<T> holder = new ObjectHolder<>();
		/**
		 * Guards isInitialized and holder together so a concurrent get and set cannot interleave
		 * the load and the store.
		 */
		private final Object lock = new Object();

		/**
		 * Needs initInstance to have run, because getInstance() returns null before that and both
		 * calls below would throw a NullPointerException.
		 */
		protected ObjectBase(ClearSetting clearSetting, java.lang.String filename, java.lang.String name, T inInitValue) {
			preferences = getInstance().getPreferences(filename);
			this.name = name;
			this.filename = filename;
			initValue = inInitValue;
			isInitialized = false;
			getInstance().preservePreference(filename, name, this, clearSetting);
		}

		protected ObjectBase(ClearSetting clearSetting, java.lang.String name, T inInitValue) {
			this(clearSetting, PREFERENCES_NAME_DEFAULT, name, inInitValue);
		}

		protected abstract T read();

		protected abstract void write(T newValue);

		/**
		 * The first call decides the value: if the key exists it is read from the file, otherwise
		 * initValue is used; e.g. a Boolean with init true and no stored key returns true, not the
		 * false default of readBoolean. Later calls return the cached value even if other code
		 * changed the file meanwhile.
		 */
		public T get() {
			synchronized (lock) {
				if (!isInitialized) {
					if (preferences.contains(name))
						holder.object = read();
					else
						holder.object = initValue;
					isInitialized = true;
				}
				return holder.object;
			}
		}

		/**
		 * The cache is updated before the write, so get returns the new value at once; apply()
		 * updates the in-memory preferences immediately and writes to disk in the background.
		 */
		public void set(T object) {
			synchronized (lock) {
				holder.object = object;
				write(object);
				isInitialized = true;
			}
		}

		/**
		 * The read helpers' defaults (null, false, 0) only apply when the key is missing, which
		 * get never lets happen because it checks contains first.
		 */
		protected void writeString(java.lang.String value) {
			preferences.edit().putString(name, value).apply();
		}

		protected java.lang.String readString() {
			return preferences.getString(name, null);
		}

		protected void writeStringSet(Set<java.lang.String> value) {
			preferences.edit().putStringSet(name, value).apply();
		}

		protected Set<java.lang.String> readStringSet() {
			// The returned set is a copy, so modifying it in place leaves the stored data in
			// step with what is on disk.
			Set<java.lang.String> stored = preferences.getStringSet(name, null);
			return stored == null ? null : new HashSet<>(stored);
		}

		protected void writeBoolean(java.lang.Boolean value) {
			preferences.edit().putBoolean(name, value).apply();
		}

		protected java.lang.Boolean readBoolean() {
			return preferences.getBoolean(name, false);
		}

		protected void writeFloat(java.lang.Float value) {
			preferences.edit().putFloat(name, value).apply();
		}

		protected java.lang.Float readFloat() {
			return preferences.getFloat(name, 0);
		}

		protected void writeInt(java.lang.Integer value) {
			preferences.edit().putInt(name, value).apply();
		}

		protected java.lang.Integer readInt() {
			return preferences.getInt(name, 0);
		}

		protected void writeLong(java.lang.Long value) {
			preferences.edit().putLong(name, value).apply();
		}

		protected java.lang.Long readLong() {
			return preferences.getLong(name, 0);
		}

		public java.lang.String getFilename() {
			return filename;
		}

		public java.lang.String getName() {
			return name;
		}

		/**
		 * Resets the cache to initValue as well as deleting the key, so get returns initValue
		 * afterwards whether or not the value had been loaded before.
		 */
		public void remove() {
			preferences.edit().remove(name).apply();
			holder.object = initValue;
		}

	}


	/**
	 * Persists any value as a JSON string; type tells Gson what to rebuild on read, which matters
	 * for generic types that the erased T cannot express.
	 */
	public static class UserObject<T> extends ObjectBase<T> {

		private final Object gsonLock = new Object();
		private final Type type;
		private Gson gson;

		public UserObject(ClearSetting clearSetting, java.lang.String name, T initValue, Type type) {
			super(clearSetting, name, initValue);
			this.type = type;
			buildGson(null);
		}

		public UserObject(ClearSetting clearSetting, java.lang.String filename, java.lang.String name, T initValue, Type type) {
			super(clearSetting, filename, name, initValue);
			this.type = type;
			buildGson(null);
		}

		public UserObject(ClearSetting clearSetting, java.lang.String name, T initValue, Type type, TypeAdapter<T> adapter) {
			super(clearSetting, name, initValue);
			this.type = type;
			buildGson(adapter);
		}

		public UserObject(ClearSetting clearSetting, java.lang.String filename, java.lang.String name, T initValue, Type type, TypeAdapter<T> adapter) {
			super(clearSetting, filename, name, initValue);
			this.type = type;
			buildGson(adapter);
		}

		/**
		 * serializeNulls keeps null fields in the JSON; when an adapter is given it handles
		 * exactly the declared type.
		 */
		private void buildGson(TypeAdapter<T> adapter) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			if (adapter != null)
				gsonBuilder.registerTypeAdapter(type, adapter);
			gson = gsonBuilder.serializeNulls().setPrettyPrinting().create();
		}

		@Override
		protected T read() {
			// The Gson instance is per object, and this lock keeps its read and write calls from
			// running at the same time.
			synchronized (gsonLock) {
				return gson.fromJson(readString(), type);
			}
		}

		@Override
		protected void write(T value) {
			synchronized (gsonLock) {
				writeString(gson.toJson(value));
			}
		}
	}

	/**
	 * Set values go through readStringSet, so get hands out the copied set, not the preferences'
	 * own instance.
	 */
	public static class StringSet extends ObjectBase<Set<java.lang.String>> {

		public StringSet(ClearSetting clearSetting, java.lang.String name, Set<java.lang.String> inInitValue) {
			super(clearSetting, name, inInitValue);
		}

		public StringSet(ClearSetting clearSetting, java.lang.String filename, java.lang.String name, Set<java.lang.String> inInitValue) {
			super(clearSetting, filename, name, inInitValue);
		}

		@Override
		protected Set<java.lang.String> read() {
			return readStringSet();
		}

		@Override
		protected void write(Set<java.lang.String> newValue) {
			writeStringSet(newValue);
		}
	}

	public static class String extends ObjectBase<java.lang.String> {

		public String(ClearSetting clearSetting, java.lang.String name, java.lang.String inInitValue) {
			super(clearSetting, name, inInitValue);
		}

		public String(ClearSetting clearSetting, java.lang.String filename, java.lang.String name, java.lang.String inInitValue) {
			super(clearSetting, filename, name, inInitValue);
		}

		@Override
		protected java.lang.String read() {
			return readString();
		}

		@Override
		protected void write(java.lang.String value) {
			writeString(value);
		}
	}

	/**
	 * Like the other typed subclasses, a null value passed to set fails when it is unboxed in the
	 * matching write helper.
	 */
	public static class Long extends ObjectBase<java.lang.Long> {

		public Long(ClearSetting clearSetting, java.lang.String name, java.lang.Long inInitValue) {
			super(clearSetting, name, inInitValue);
		}

		public Long(ClearSetting clearSetting, java.lang.String filename, java.lang.String name, java.lang.Long inInitValue) {
			super(clearSetting, filename, name, inInitValue);
		}

		@Override
		protected java.lang.Long read() {
			return readLong();
		}

		@Override
		protected void write(java.lang.Long newValue) {
			writeLong(newValue);
		}
	}

	public static class Integer extends ObjectBase<java.lang.Integer> {

		public Integer(ClearSetting clearSetting, java.lang.String name, java.lang.Integer inInitValue) {
			super(clearSetting, name, inInitValue);
		}

		public Integer(ClearSetting clearSetting, java.lang.String filename, java.lang.String name, java.lang.Integer inInitValue) {
			super(clearSetting, filename, name, inInitValue);
		}

		@Override
		protected java.lang.Integer read() {
			return readInt();
		}

		@Override
		protected void write(java.lang.Integer newValue) {
			writeInt(newValue);
		}
	}

	public static class Float extends ObjectBase<java.lang.Float> {

		public Float(ClearSetting clearSetting, java.lang.String name, java.lang.Float inInitValue) {
			super(clearSetting, name, inInitValue);
		}

		public Float(ClearSetting clearSetting, java.lang.String filename, java.lang.String name, java.lang.Float inInitValue) {
			super(clearSetting, filename, name, inInitValue);
		}

		@Override
		protected java.lang.Float read() {
			return readFloat();
		}

		@Override
		protected void write(java.lang.Float value) {
			writeFloat(value);
		}
	}

	public static class Boolean extends ObjectBase<java.lang.Boolean> {

		public Boolean(ClearSetting clearSetting, java.lang.String name, java.lang.Boolean inInitValue) {
			super(clearSetting, name, inInitValue);
		}

		public Boolean(ClearSetting clearSetting, java.lang.String filename, java.lang.String name, java.lang.Boolean inInitValue) {
			super(clearSetting, filename, name, inInitValue);
		}

		@Override
		protected java.lang.Boolean read() {
			return readBoolean();
		}

		@Override
		protected void write(java.lang.Boolean value) {
			writeBoolean(value);
		}
	}

	/**
	 * Equality uses both parts, so the same name in two different files makes two registry
	 * entries; hashCode combines them as 31 * filename hash + name hash.
	 */
	private static class ClearPreferenceKey {
		public final java.lang.String filename;
		public final java.lang.String name;

		public ClearPreferenceKey(java.lang.String inFilename, java.lang.String inName) {
			filename = inFilename;
			name = inName;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ClearPreferenceKey that = (ClearPreferenceKey) o;

			if (!filename.equals(that.filename)) return false;
			return name.equals(that.name);

		}

		@Override
		public int hashCode() {
			int result = filename.hashCode();
			result = 31 * result + name.hashCode();
			return result;
		}
	}

	/**
	 * object is compared with equals, which ObjectBase does not override, so two values match only
	 * when they hold the same instance.
	 */
	private static class ClearPreferenceValue {
		public final ObjectBase object;
		public final ClearSetting clearSetting;

		public ClearPreferenceValue(ObjectBase inObject, ClearSetting inClearSetting) {
			object = inObject;
			clearSetting = inClearSetting;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ClearPreferenceValue that = (ClearPreferenceValue) o;

			if (!object.equals(that.object)) return false;
			return clearSetting == that.clearSetting;

		}

		@Override
		public int hashCode() {
			int result = object.hashCode();
			result = 31 * result + clearSetting.hashCode();
			return result;
		}
	}

	/**
	 * One entry per (filename, name); which object is stored follows the rules in
	 * preservePreference.
	 */
	private Map<ClearPreferenceKey, ClearPreferenceValue> clearPreferencesMap;

	private PersistentStorage(Application application) {
		this.clearPreferencesMap = new HashMap<ClearPreferenceKey, ClearPreferenceValue>();
		this.application = application;
	}

	/**
	 * Only the first call creates the instance; later calls leave it unchanged and ignore their
	 * argument.
	 */
	public static void initInstance(Application application) {
		if (ourInstance == null) {
			ourInstance = new PersistentStorage(application);
		}
	}

	/**
	 * A key seen for the first time is always stored. After that a Keep entry is never replaced,
	 * while a Delete entry is replaced by the newest registration. For example, Keep then Delete
	 * stays Keep, and Delete then Keep becomes Keep.
	 */
	private void preservePreference(java.lang.String filename, java.lang.String name, ObjectBase object, ClearSetting clearSetting) {
		ClearPreferenceKey key = new ClearPreferenceKey(filename, name);
		if (!clearPreferencesMap.containsKey(key))
			this.clearPreferencesMap.put(key, new ClearPreferenceValue(object, clearSetting));
		else
			if (clearPreferencesMap.get(key).clearSetting != ClearSetting.Keep)
				this.clearPreferencesMap.put(key, new ClearPreferenceValue(object, clearSetting));
	}

	/**
	 * Entries are not removed from the map, so calling this again deletes the same keys again and
	 * resets their cached values to initValue.
	 */
	public void clearVariables() {
		Iterator it = clearPreferencesMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (((ClearPreferenceValue) entry.getValue()).clearSetting == ClearSetting.Delete) {
				((ClearPreferenceValue) entry.getValue()).object.remove();
				Log.d(PersistentStorage.class.getSimpleName(), "Deleting (" + ((ClearPreferenceKey) entry.getKey()).filename + ":" + ((ClearPreferenceKey) entry.getKey()).name + ")");
			} else {
				Log.d(PersistentStorage.class.getSimpleName(), "Keeping (" + ((ClearPreferenceKey) entry.getKey()).filename + ":" + ((ClearPreferenceKey) entry.getKey()).name + ")");
			}
		}
	}

	/**
	 * Returns null until initInstance has been called.
	 */
	public static synchronized PersistentStorage getInstance() {
		return ourInstance;
	}

	/**
	 * The application context is used so no activity is held, and MODE_PRIVATE keeps the file to
	 * this app.
	 */
	private SharedPreferences getPreferences(java.lang.String filename) {
		Context context = application.getApplicationContext();
		return context.getSharedPreferences(filename, Context.MODE_PRIVATE);
	}
}
