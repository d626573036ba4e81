/*
 * Converts RatingEnum to and from JSON for Gson using an integer key: a value is written as
 * getKey() and read back through fromKey, and JSON null maps to Java null.
 */
package com.calnorix.communication.generated;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnorix.communication.generated.model.RatingEnum;

import java.io.IOException;

class WatchedVideoRatingEnumTypeAdapterFactory extends TypeAdapter<RatingEnum> {

    public void write(JsonWriter out, RatingEnum v) throws IOException {
        if (v == null) {
            out.nullValue();
        } else {
            out.value(v.getKey());
        }
    }

    public RatingEnum read(JsonReader in) throws IOException {
        RatingEnum enuum;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            enuum = null;
        } else {
            // The key is read as an int, so a token that cannot be parsed as an integer makes
            // nextInt throw.
            Integer key = in.nextInt();
            enuum = RatingEnum.fromKey(key);
        }
        return enuum;
    }
}
