/*
 * Gson TypeAdapter for Device.PlatformEnum that writes each constant as its getKey() string and
 * reads a string back through fromKey. JSON null maps to a null enum in both directions.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.Device;

import java.io.IOException;

class DevicePlatformEnumTypeAdapterFactory extends TypeAdapter<Device.PlatformEnum> {

    @Override
    public void write(JsonWriter jsonWriter, Device.PlatformEnum enumeration) throws IOException {
        if(enumeration == null) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.value(enumeration.getKey());
        }
    }

    @Override
    public Device.PlatformEnum read(JsonReader jsonReader) throws IOException {
        // The null token must be consumed with nextNull before returning; otherwise the reader
        // would be left positioned on it.
        if(jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        String key = jsonReader.nextString();
        return Device.PlatformEnum.fromKey(key);
    }
}
