/*
 * Gives Gson a string-key form for UserCreate.GenderEnum, using getKey when writing, fromKey when
 * reading, and null for JSON null either way; JsonUtil registers it next to separate adapters for
 * the other gender enums.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.UserCreate;

import java.io.IOException;

class UserCreateGenderEnumTypeAdapterFactory extends TypeAdapter<UserCreate.GenderEnum> {
    /**
     * The output is the text from getKey, not the constant's Java name.
     */
    @Override
    public void write(final JsonWriter jsonWriter, final UserCreate.GenderEnum enumeration) throws IOException {
        if (enumeration == null) {
            jsonWriter.nullValue();

        } else {
            jsonWriter.value(enumeration.getKey());

        }
    }

    @Override
    public UserCreate.GenderEnum read(final JsonReader jsonReader) throws IOException {
        UserCreate.GenderEnum enumeration;
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            enumeration = null;
        } else {
            // The key string is passed to fromKey exactly as it was read, with no trimming or case
            // change here.
            String key = jsonReader.nextString();
            enumeration = UserCreate.GenderEnum.fromKey(key);
        }
        return enumeration;
    }
}
