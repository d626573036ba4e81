/*
 * Converts UserBase.GenderEnum to and from JSON for Gson: a value is written as its getKey()
 * string and read back through fromKey, and JSON null maps to Java null in both directions.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.UserBase;

import java.io.IOException;

class UserGenderEnumTypeAdapterFactory extends TypeAdapter<UserBase.GenderEnum> {

    public void write(JsonWriter out, UserBase.GenderEnum v) throws IOException {
        if (v == null) {
            out.nullValue();
        } else {
            out.value(v.getKey());
        }
    }

    public UserBase.GenderEnum read(JsonReader in) throws IOException {
        UserBase.GenderEnum enuum;
        // A null token must be consumed with nextNull, otherwise the reader stays on it and the
        // next field read fails.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            enuum = null;
        } else {
            String key = in.nextString();
            enuum = UserBase.GenderEnum.fromKey(key);
        }
        return enuum;
    }
}
