/*
 * Serializes EventVideoShare.ServiceEnum as the string key the enum provides and parses such a
 * string back through fromKey. A null on either side passes through as null, and JsonUtil
 * registers one instance.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.EventVideoShare;

import java.io.IOException;

class EventVideoShareServiceEnumTypeAdapterFactory extends TypeAdapter<EventVideoShare.ServiceEnum> {
    /**
     * Each branch emits exactly one JSON value, which is what the writer expects for the value
     * slot it is filling.
     */
    @Override
    public void write(final JsonWriter jsonWriter, final EventVideoShare.ServiceEnum enumeration) throws IOException {
        if (enumeration == null) {
            jsonWriter.nullValue();

        } else {
            jsonWriter.value(enumeration.getKey());

        }
    }

    @Override
    public EventVideoShare.ServiceEnum read(final JsonReader jsonReader) throws IOException {
        EventVideoShare.ServiceEnum enumeration;
        // Peeking first keeps a JSON null away from nextString, which would throw on it.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            enumeration = null;
        } else {
            String key = jsonReader.nextString();
            enumeration = EventVideoShare.ServiceEnum.fromKey(key);
        }
        return enumeration;
    }
}
