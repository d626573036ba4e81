package com.calnorix.communication.generated;

import com.google.gson.JsonObject;

/**
 * Root of every generated model. Models extend it directly, since JsonUtil serializes an object as
 * its direct ApiModel subclass. Also used on its own for responses whose body is ignored.
 */
public class ApiModel {

    /**
     * JSON the object was last read from. Repository sets it by name when it builds or updates a
     * cached object; transient keeps it out of every serialized form.
     */
    protected transient JsonObject rawJson;

    public JsonObject getRawJson() {
        return rawJson;
    }
}
