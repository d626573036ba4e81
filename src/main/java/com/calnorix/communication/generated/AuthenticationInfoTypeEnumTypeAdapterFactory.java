/*
 * Converts AuthenticationInfo.TypeEnum to and from its JSON string key for Gson. write emits
 * getKey(), or JSON null for a null value. read consumes a null token and returns null, and
 * otherwise resolves the string with fromKey.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.AuthenticationInfo;

import java.io.IOException;

class AuthenticationInfoTypeEnumTypeAdapterFactory extends TypeAdapter<AuthenticationInfo.TypeEnum> {

    @Override
    public void write(JsonWriter jsonWriter, AuthenticationInfo.TypeEnum enumeration) throws IOException {
        if(enumeration == null) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.value(enumeration.getKey());
        }
    }

    @Override
    public AuthenticationInfo.TypeEnum read(JsonReader jsonReader) throws IOException {
        if(jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        // nextString also accepts a JSON number, read as its text; any other token kind throws
        // IllegalStateException.
        String key = jsonReader.nextString();
        return AuthenticationInfo.TypeEnum.fromKey(key);
    }
}
