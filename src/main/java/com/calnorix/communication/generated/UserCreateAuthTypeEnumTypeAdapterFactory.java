/*
 * Writes UserCreate.AuthTypeEnum as its key string and reads that string back through fromKey,
 * with JSON null and a null reference mapped to each other; JsonUtil registers it for the enum.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.UserCreate;

import java.io.IOException;

class UserCreateAuthTypeEnumTypeAdapterFactory extends TypeAdapter<UserCreate.AuthTypeEnum> {
    /**
     * A null goes to nullValue, and every other constant goes to value as its key string.
     */
    @Override
    public void write(final JsonWriter jsonWriter, final UserCreate.AuthTypeEnum enumeration) throws IOException {
        if (enumeration == null) {
            jsonWriter.nullValue();

        } else {
            jsonWriter.value(enumeration.getKey());

        }
    }

    @Override
    public UserCreate.AuthTypeEnum read(final JsonReader jsonReader) throws IOException {
        UserCreate.AuthTypeEnum enumeration;
        // Peeking before reading lets a JSON null be consumed as null instead of reaching
        // nextString, which throws on it.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            enumeration = null;
        } else {
            String key = jsonReader.nextString();
            enumeration = UserCreate.AuthTypeEnum.fromKey(key);
        }
        return enumeration;
    }
}
