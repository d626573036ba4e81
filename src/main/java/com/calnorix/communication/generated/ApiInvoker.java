package com.calnorix.communication.generated;

import android.util.Base64;

import com.android.volley.Request;
import com.calnorix.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends every API call: builds the URL from Config's host, the path and the parameters, serializes
 * the body with JsonUtil and adds the current credential as the Authorization header. The
 * credential is shared by all later calls until it is replaced or cleared.
 */
public class ApiInvoker {

    public enum AuthenticationType {
        TOKEN,
        FACEBOOK
    }

    private static ApiInvoker sInstance;

    /**
     * Full Authorization header value, or null to send none.
     */
    private String mAuthorization;

    private ApiInvoker() {
    }

    public static ApiInvoker getInstance() {
        if (sInstance == null) {
            sInstance = new ApiInvoker();
        }
        return sInstance;
    }

    /**
     * An app token is sent as "Bearer", a Facebook access token as "Facebook". A null credential
     * removes the header.
     */
    public void setAuthentication(String credential, AuthenticationType type) {
        if (credential == null) {
            mAuthorization = null;
        } else if (type == AuthenticationType.FACEBOOK) {
            mAuthorization = "Facebook " + credential;
        } else {
            mAuthorization = "Bearer " + credential;
        }
    }

    /**
     * Email and password are sent as HTTP Basic credentials.
     */
    public void setAuthentication(String email, String password) {
        try {
            byte[] credentials = (email + ":" + password).getBytes("UTF-8");
            mAuthorization = "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void clearAuthentication() {
        mAuthorization = null;
    }

    public <T> void get(String path, ApiParam pathParams, ApiParam queryParams, Object body, ApiResponseListener<T> listener) {
        invoke(Request.Method.GET, path, pathParams, queryParams, body, listener);
    }

    public <T> void post(String path, ApiParam pathParams, ApiParam queryParams, Object body, ApiResponseListener<T> listener) {
        invoke(Request.Method.POST, path, pathParams, queryParams, body, listener);
    }

    public <T> void put(String path, ApiParam pathParams, ApiParam queryParams, Object body, ApiResponseListener<T> listener) {
        invoke(Request.Method.PUT, path, pathParams, queryParams, body, listener);
    }

    public <T> void patch(String path, ApiParam pathParams, ApiParam queryParams, Object body, ApiResponseListener<T> listener) {
        invoke(Request.Method.PATCH, path, pathParams, queryParams, body, listener);
    }

    public <T> void delete(String path, ApiParam pathParams, ApiParam queryParams, Object body, ApiResponseListener<T> listener) {
        invoke(Request.Method.DELETE, path, pathParams, queryParams, body, listener);
    }

    private void invoke(int method, String path, ApiParam pathParams, ApiParam queryParams, Object body, ApiResponseListener<?> listener) {
        String url = buildUrl(path, pathParams, queryParams);
        String requestBody = body == null ? null : JsonUtil.serialize(body);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", Utils.getUserAgent());
        if (mAuthorization != null) {
            headers.put("Authorization", mAuthorization);
        }
        ApiRequestQueue.get().add(new CalnorixJsonElementRequest(method, url, requestBody, listener, headers));
    }

    /**
     * The host ends with "/" and every path starts with one, so the path's is dropped. Each {name}
     * is filled from pathParams; query parameters follow in order, without nulls, a list as one
     * comma-separated value.
     */
    static String buildUrl(String path, ApiParam pathParams, ApiParam queryParams) {
        String filledPath = path.substring(1);
        if (pathParams != null) {
            for (Map.Entry<String, Object> entry : pathParams.entrySet()) {
                filledPath = filledPath.replace("{" + entry.getKey() + "}", encode(String.valueOf(entry.getValue())));
            }
        }
        StringBuilder url = new StringBuilder(Config.getHost()).append(filledPath);
        if (queryParams != null) {
            String separator = "?";
            for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
                String value = queryValue(entry.getValue());
                if (value != null) {
                    url.append(separator).append(encode(entry.getKey())).append('=').append(value);
                    separator = "&";
                }
            }
        }
        return url.toString();
    }

    /**
     * Encoded value, or null when there is nothing to send (a null, or a list of nulls only).
     */
    private static String queryValue(Object value) {
        if (value instanceof List) {
            StringBuilder joined = null;
            for (Object item : (List<?>) value) {
                if (item != null) {
                    joined = joined == null ? new StringBuilder() : joined.append(',');
                    joined.append(encode(String.valueOf(item)));
                }
            }
            return joined == null ? null : joined.toString();
        }
        return value == null ? null : encode(String.valueOf(value));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
