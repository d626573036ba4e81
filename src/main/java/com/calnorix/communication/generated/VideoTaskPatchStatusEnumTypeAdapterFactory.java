/*
 * Converts VideoTaskPatch.StatusEnum to and from JSON for Gson: a value is written as its getKey()
 * string and read back through fromKey, and JSON null maps to Java null in both directions.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.VideoTaskPatch;

import java.io.IOException;

class VideoTaskPatchStatusEnumTypeAdapterFactory extends TypeAdapter<VideoTaskPatch.StatusEnum> {

    public void write(JsonWriter out, VideoTaskPatch.StatusEnum v) throws IOException {
        if (v == null) {
            out.nullValue();
        } else {
            out.value(v.getKey());
        }
    }

    public VideoTaskPatch.StatusEnum read(JsonReader in) throws IOException {
        VideoTaskPatch.StatusEnum enuum;
        // A null token must be consumed with nextNull, otherwise the reader stays positioned on it
        // and the following field read fails.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            enuum = null;
        } else {
            String key = in.nextString();
            enuum = VideoTaskPatch.StatusEnum.fromKey(key);
        }
        return enuum;
    }
}
