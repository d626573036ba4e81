package com.calnorix.communication.generated;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Writes a null or empty collection as null, so the field is left out of the JSON. Only
 * serializes; reading keeps Gson's default collection handling.
 */
class AvoidEmptyCollectionAdapter<T> implements JsonSerializer<Collection<T>> {

    @Override
    public JsonElement serialize(Collection<T> src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null || src.isEmpty()) {
            return null;
        }
        JsonArray array = new JsonArray();
        // Element by element: serializing src itself would come back to this adapter.
        for (T element : src) {
            array.add(context.serialize(element));
        }
        return array;
    }
}
