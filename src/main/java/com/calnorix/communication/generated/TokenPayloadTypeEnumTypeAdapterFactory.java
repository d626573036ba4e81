/*
 * Serializes TokenPayload.TypeEnum through its key string and deserializes by passing the string
 * to fromKey, with JSON null and a null reference standing for each other. JsonUtil registers it
 * for this type only.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.TokenPayload;

import java.io.IOException;

class TokenPayloadTypeEnumTypeAdapterFactory extends TypeAdapter<TokenPayload.TypeEnum> {
    /**
     * A null becomes a JSON null literal, and any other constant becomes its getKey string.
     */
    @Override
    public void write(final JsonWriter jsonWriter, final TokenPayload.TypeEnum enumeration) throws IOException {
        if (enumeration == null) {
            jsonWriter.nullValue();

        } else {
            jsonWriter.value(enumeration.getKey());

        }
    }

    @Override
    public TokenPayload.TypeEnum read(final JsonReader jsonReader) throws IOException {
        TokenPayload.TypeEnum enumeration;
        // Reading a null consumes the token before returning, which leaves the reader at the next
        // value.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            enumeration = null;
        } else {
            String key = jsonReader.nextString();
            enumeration = TokenPayload.TypeEnum.fromKey(key);
        }
        return enumeration;
    }
}
