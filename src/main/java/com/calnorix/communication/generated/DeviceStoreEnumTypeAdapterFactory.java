/*
 * Serializes Device.StoreEnum for Gson as its string key. Reading looks the key up with fromKey,
 * and a null value or JSON null maps to the other in either direction.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.Device;

import java.io.IOException;

class DeviceStoreEnumTypeAdapterFactory extends TypeAdapter<Device.StoreEnum> {

    @Override
    public void write(JsonWriter jsonWriter, Device.StoreEnum enumeration) throws IOException {
        if(enumeration == null) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.value(enumeration.getKey());
        }
    }

    @Override
    public Device.StoreEnum read(JsonReader jsonReader) throws IOException {
        if(jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        // Whatever fromKey returns for an unrecognized key is passed back unchanged to the object
        // being deserialized.
        String key = jsonReader.nextString();
        return Device.StoreEnum.fromKey(key);
    }
}
