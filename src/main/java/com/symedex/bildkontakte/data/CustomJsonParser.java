/*
 * Deserializes API response envelopes after deleting every object member whose value is an empty
 * JSON array. This happens at any depth inside objects and inside arrays of objects, and a plain
 * Gson instance then binds the cleaned tree.
 */
package com.symedex.bildkontakte.data;

import com.symedex.bildkontakte.data.models.BaseModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class CustomJsonParser implements JsonDeserializer<BaseModel<?>> {

	private void removeEmptyArrays(final JsonElement node) {
		if (node.isJsonObject()) {
			JsonObject obj = node.getAsJsonObject();
			Set<Map.Entry<String, JsonElement>> set = obj.entrySet();

			// The entries are copied to an array first, because removing keys while iterating the
			// live entry set would throw ConcurrentModificationException.
			@SuppressWarnings("unchecked")
			Map.Entry<String, JsonElement>[] entries = obj.entrySet().toArray(
					new Map.Entry[set.size()]);
			// Example: {"a":[],"b":{"c":[]},"d":[{"e":[]}]} becomes {"b":{},"d":[{}]}, while an
			// empty array nested directly in another array is kept. A field typed as an object
			// that arrives as [] is then absent instead of failing Gson's binding.
			for (int i = 0; i < entries.length; i++) {
				String key = entries[i].getKey();
				JsonElement value = entries[i].getValue();

				if (value.isJsonObject()) {
					removeEmptyArrays(value.getAsJsonObject());
				} else if (value.isJsonArray() && value.getAsJsonArray().size() <= 0) {
					obj.remove(key);
				} else if (value.isJsonArray() && value.getAsJsonArray().size() > 0) {
					removeEmptyArrays(value);
				}
			}
		} else if (node.isJsonArray()) {
			// arrays of primitive types left intact
			for (JsonElement jsonElement : node.getAsJsonArray()) {
				removeEmptyArrays(jsonElement);
			}
		}
	}

	@Override
	public BaseModel<?> deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {

		JsonObject jsonObject = json.getAsJsonObject();
		removeEmptyArrays(jsonObject);

		// A fresh Gson with no adapters registered, so binding typeOfT does not call this
		// deserializer again.
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(jsonObject, typeOfT);
	}

}
