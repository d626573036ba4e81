/*
 * Converts EventVideoPlay.ReasonEnum to and from a JSON string that holds the enum's key, and maps
 * JSON null and a null reference to each other in both directions; JsonUtil registers it for that
 * enum type.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.EventVideoPlay;

import java.io.IOException;

class EventVideoPlayReasonEnumTypeAdapterFactory extends TypeAdapter<EventVideoPlay.ReasonEnum> {
    /**
     * A null value is passed to nullValue, so the writer's null handling decides how it appears;
     * any other constant is written as the string getKey returns.
     */
    @Override
    public void write(final JsonWriter jsonWriter, final EventVideoPlay.ReasonEnum enumeration) throws IOException {
        if (enumeration == null) {
            jsonWriter.nullValue();

        } else {
            jsonWriter.value(enumeration.getKey());

        }
    }

    @Override
    public EventVideoPlay.ReasonEnum read(final JsonReader jsonReader) throws IOException {
        EventVideoPlay.ReasonEnum enumeration;
        // nextNull consumes the null token, so the reader is past it before null is returned.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            enumeration = null;
        } else {
            String key = jsonReader.nextString();
            enumeration = EventVideoPlay.ReasonEnum.fromKey(key);
        }
        return enumeration;
    }
}
