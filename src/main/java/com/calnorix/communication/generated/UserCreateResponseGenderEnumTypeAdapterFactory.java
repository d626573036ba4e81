/*
 * Converts UserCreateResponse.GenderEnum between its key string and the enum constant, reading
 * through fromKey and writing through getKey, with JSON null matching a null reference; JsonUtil
 * registers it for this enum type.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.UserCreateResponse;

import java.io.IOException;

class UserCreateResponseGenderEnumTypeAdapterFactory extends TypeAdapter<UserCreateResponse.GenderEnum> {
    /**
     * Gson calls this for every value of this type, and a null value goes through nullValue.
     */
    @Override
    public void write(final JsonWriter jsonWriter, final UserCreateResponse.GenderEnum enumeration) throws IOException {
        if (enumeration == null) {
            jsonWriter.nullValue();

        } else {
            jsonWriter.value(enumeration.getKey());

        }
    }

    @Override
    public UserCreateResponse.GenderEnum read(final JsonReader jsonReader) throws IOException {
        UserCreateResponse.GenderEnum enumeration;
        // nextNull consumes the null, so reading continues at the following token.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            enumeration = null;
        } else {
            String key = jsonReader.nextString();
            enumeration = UserCreateResponse.GenderEnum.fromKey(key);
        }
        return enumeration;
    }
}
