/*
 * Reads and writes Seed.TypeEnum as its key string, with null mapped to JSON null and back;
 * JsonUtil registers it for Seed.TypeEnum in its static setup.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.Seed;

import java.io.IOException;

class SeedTypeEnumTypeAdapterFactory extends TypeAdapter<Seed.TypeEnum> {
    /**
     * The string from getKey is the whole wire form, so the enum's Java name never appears in the
     * output.
     */
    @Override
    public void write(final JsonWriter jsonWriter, final Seed.TypeEnum enumeration) throws IOException {
        if (enumeration == null) {
            jsonWriter.nullValue();

        } else {
            jsonWriter.value(enumeration.getKey());

        }
    }

    @Override
    public Seed.TypeEnum read(final JsonReader jsonReader) throws IOException {
        Seed.TypeEnum enumeration;
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            enumeration = null;
        } else {
            // Whatever fromKey returns for this key, including for a key it does not know, is
            // returned unchanged.
            String key = jsonReader.nextString();
            enumeration = Seed.TypeEnum.fromKey(key);
        }
        return enumeration;
    }
}
