/*
 * Maps Token.TypeEnum to the key string the enum supplies and back through fromKey, keeping null
 * as JSON null; JsonUtil registers this adapter for Token.TypeEnum, separately from the
 * TokenPayload adapter.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.Token;

import java.io.IOException;

class TokenTypeEnumTypeAdapterFactory extends TypeAdapter<Token.TypeEnum> {
    /**
     * The output uses getKey, so changing a key changes the JSON that is sent.
     */
    @Override
    public void write(final JsonWriter jsonWriter, final Token.TypeEnum enumeration) throws IOException {
        if (enumeration == null) {
            jsonWriter.nullValue();

        } else {
            jsonWriter.value(enumeration.getKey());

        }
    }

    @Override
    public Token.TypeEnum read(final JsonReader jsonReader) throws IOException {
        Token.TypeEnum enumeration;
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            enumeration = null;
        } else {
            // A token that is not null is read as text and resolved by fromKey.
            String key = jsonReader.nextString();
            enumeration = Token.TypeEnum.fromKey(key);
        }
        return enumeration;
    }
}
