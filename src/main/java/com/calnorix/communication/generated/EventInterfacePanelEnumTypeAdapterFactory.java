/*
 * Gson adapter for EventInterface.PanelEnum. Writing emits the constant's getKey() string or JSON
 * null, and reading turns a JSON null into null and any other string into fromKey(key).
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.EventInterface;

import java.io.IOException;

class EventInterfacePanelEnumTypeAdapterFactory extends TypeAdapter<EventInterface.PanelEnum> {

    @Override
    public void write(JsonWriter writer, EventInterface.PanelEnum enumeration) throws IOException {
        if(enumeration == null) {
            writer.nullValue();
        } else {
            writer.value(enumeration.getKey());
        }
    }

    @Override
    public EventInterface.PanelEnum read(JsonReader reader) throws IOException {
        if(reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // nextString accepts a string or number token; other token kinds throw
        // IllegalStateException.
        String key = reader.nextString();
        return EventInterface.PanelEnum.fromKey(key);
    }
}
