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

/**
 * Removes empty arrays at every object level before deserializing, so an empty array arrives as an
 * absent field rather than an empty collection.
 */
public class CustomJsonParser implements JsonDeserializer<BaseModel<?>> {

	private void removeEmptyArrays(final JsonElement node) {
		if (node.t()) {
			JsonObject obj = node.d();
			Set<Map.Entry<String, JsonElement>> set = obj.w();

			// The entries are copied into an array first so that removing keys does not disturb
			// the loop.
			@SuppressWarnings("unchecked")
			Map.Entry<String, JsonElement>[] entries = obj.w().toArray(
					new Map.Entry[set.size()]);
			for (int i = 0; i < entries.length; i++) {
				String key = entries[i].getKey();
				JsonElement value = entries[i].getValue();

				if (value.t()) {
					removeEmptyArrays(value.d());
				} else if (value.k() && value.b().size() <= 0) {
					obj.x(key);
				} else if (value.k() && value.b().size() > 0) {
					removeEmptyArrays(value);
				}
			}
		} else if (node.k()) {
			// arrays of primitive types left intact
			for (JsonElement jsonElement : node.b()) {
				removeEmptyArrays(jsonElement);
			}
		}
	}

	@Override
	public BaseModel<?> deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {

		// The root must be a JSON object, otherwise conversion fails here.
		JsonObject jsonObject = json.d();
		removeEmptyArrays(jsonObject);

		// A fresh Gson without this deserializer registered, so deserializing does not re-enter
		// this class.
		Gson gson = new GsonBuilder().b();
		return gson.f(jsonObject, typeOfT);
	}

}
