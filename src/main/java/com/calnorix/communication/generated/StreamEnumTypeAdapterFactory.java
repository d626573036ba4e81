/*
 * Lets Gson read and write the top-level StreamEnum as a string key, calling getKey on output and
 * fromKey on input, and keeps null as null in either form.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.StreamEnum;

import java.io.IOException;

class StreamEnumTypeAdapterFactory extends TypeAdapter<StreamEnum> {
    /**
     * Because this adapter handles null itself, JsonUtil registers it without the nullSafe wrapper
     * that its Date adapter uses.
     */
    @Override
    public void write(final JsonWriter jsonWriter, final StreamEnum enumeration) throws IOException {
        if (enumeration == null) {
            jsonWriter.nullValue();

        } else {
            jsonWriter.value(enumeration.getKey());

        }
    }

    @Override
    public StreamEnum read(final JsonReader jsonReader) throws IOException {
        StreamEnum enumeration;
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            enumeration = null;
        } else {
            // Only the string key is used to choose the constant.
            String key = jsonReader.nextString();
            enumeration = StreamEnum.fromKey(key);
        }
        return enumeration;
    }
}
