/*
 * Writes ActionEnum as its string key and reads it back through fromKey, so Gson uses the key
 * rather than the constant name. JSON null and a null enum map to each other.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.ActionEnum;

import java.io.IOException;

class EventActionEnumTypeAdapterFactory extends TypeAdapter<ActionEnum> {

    @Override
    public void write(JsonWriter writer, ActionEnum enumeration) throws IOException {
        if(enumeration == null) {
            writer.nullValue();
        } else {
            writer.value(enumeration.getKey());
        }
    }

    @Override
    public ActionEnum read(JsonReader reader) throws IOException {
        // peek checks for null without consuming, so a null token is skipped explicitly before
        // returning.
        if(reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        String key = reader.nextString();
        return ActionEnum.fromKey(key);
    }
}
