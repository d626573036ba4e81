package com.calnorix.communication.generated;

import com.google.gson.JsonElement;
import com.calnorix.communication.generated.response.ApiErrorResponse;
import com.calnorix.communication.generated.response.HttpParseError;
import com.calnorix.models.repository.Repositories;
import com.calnorix.models.repository.Repository;
import com.calnorix.utils.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the outcome of one API call. The JSON is turned into the type given at construction
 * (a model class, or a List of one) before onResponse is called. Both callbacks do nothing unless
 * overridden.
 */
public class ApiResponseListener<T> {

    private static final Logger log = Logger.getLogger(ApiResponseListener.class);
    private final Type mType;

    public ApiResponseListener(Type type) {
        mType = type;
    }

    public void onResponse(T response) {
    }

    /**
     * error is null for a status that ApiErrorResponse does not map.
     */
    public void onErrorResponse(ApiErrorResponse error) {
    }

    /**
     * Called by CalnorixJsonElementRequest with the parsed body; an empty body arrives as {}. A body
     * that does not fit the type is reported as an HttpParseError.
     */
    @SuppressWarnings("unchecked")
    public void onJSONResponse(JsonElement json) {
        T response;
        try {
            response = (T) convert(json, mType);
        } catch (RuntimeException e) {
            log.exception("onJSONResponse", e);
            onErrorResponse(new HttpParseError());
            return;
        }
        onResponse(response);
    }

    /**
     * Lists become ArrayLists. Registered model classes go through their Repository, which keeps
     * one instance per uuid and sets rawJson; anything else is read by JsonUtil.
     */
    private static Object convert(JsonElement json, Type type) {
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == List.class) {
            Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                list.add(convert(element, elementType));
            }
            return list;
        }
        if (type instanceof Class) {
            Repository repository = Repositories.getInstance((Class) type);
            if (repository != null) {
                return repository.get(json);
            }
            return JsonUtil.deserializeToObject(json.toString(), (Class) type);
        }
        return JsonUtil.getGson().fromJson(json, type);
    }
}
