/*
 * Turns EventVideoPlay.ScreenEnum values into their key strings for JSON and reads them back
 * through fromKey, treating JSON null and a null reference as the same; JsonUtil registers it on
 * the shared builder.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.EventVideoPlay;

import java.io.IOException;

class EventVideoPlayScreenEnumTypeAdapterFactory extends TypeAdapter<EventVideoPlay.ScreenEnum> {
    /**
     * Writes the string from getKey rather than the constant name that Gson would use by default.
     */
    @Override
    public void write(final JsonWriter jsonWriter, final EventVideoPlay.ScreenEnum enumeration) throws IOException {
        if (enumeration == null) {
            jsonWriter.nullValue();

        } else {
            jsonWriter.value(enumeration.getKey());

        }
    }

    @Override
    public EventVideoPlay.ScreenEnum read(final JsonReader jsonReader) throws IOException {
        EventVideoPlay.ScreenEnum enumeration;
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            enumeration = null;
        } else {
            // nextString also accepts a JSON number and returns its text, but it throws
            // IllegalStateException for an object, an array or a boolean.
            String key = jsonReader.nextString();
            enumeration = EventVideoPlay.ScreenEnum.fromKey(key);
        }
        return enumeration;
    }
}
