package com.calnorix.communication.generated;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Path or query parameters of one call, kept in insertion order. Null values are kept here and
 * left out by ApiInvoker.
 */
public class ApiParam {

    private final Map<String, Object> mParams = new LinkedHashMap<>();

    public ApiParam put(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public Object get(String key) {
        return mParams.get(key);
    }

    public Set<Map.Entry<String, Object>> entrySet() {
        return mParams.entrySet();
    }
}
