/*
 * Converts VideoTask.StatusEnum to and from JSON for Gson: a value is written as its getKey()
 * string and read back through fromKey, and JSON null maps to Java null in both directions.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.VideoTask;

import java.io.IOException;

class VideoTaskStatusEnumTypeAdapterFactory extends TypeAdapter<VideoTask.StatusEnum> {

    public void write(JsonWriter out, VideoTask.StatusEnum v) throws IOException {
        if (v == null) {
            out.nullValue();
        } else {
            out.value(v.getKey());
        }
    }

    public VideoTask.StatusEnum read(JsonReader in) throws IOException {
        VideoTask.StatusEnum enuum;
        // A null token must be consumed with nextNull, otherwise the reader stays on it and the
        // next field read fails.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            enuum = null;
        } else {
            String key = in.nextString();
            enuum = VideoTask.StatusEnum.fromKey(key);
        }
        return enuum;
    }
}
