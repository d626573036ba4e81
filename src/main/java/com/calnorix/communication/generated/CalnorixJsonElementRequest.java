/*
 * Sends a Volley HTTP request whose response body is parsed into a Gson JsonElement and hands the
 * outcome to an ApiResponseListener. The constructor wraps that listener in Volley's success and
 * error callbacks, so a parsed element goes to onJSONResponse and a failure is first logged, then
 * converted with ApiErrorResponse.fromVolleyError. parseNetworkResponse runs before the success
 * callback: it swaps an empty body for "{}", decodes the bytes with the response's charset and
 * parses them with Gson. The headers map given at construction is both sent with the request and
 * copied into the error log, with the Authorization value masked.
 */
package com.calnorix.communication.generated;

import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.calnorix.communication.generated.response.ApiErrorResponse;
import com.calnorix.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalnorixJsonElementRequest extends JsonRequest<JsonElement> {

    private static final Logger log = Logger.getLogger(CalnorixJsonElementRequest.class);
    /**
     * The same map is sent as request headers and iterated when logging an error, so it must not
     * be null or the error path throws before the listener is told.
     */
    private final HashMap<String, String> mHeaders;

    public CalnorixJsonElementRequest(final int method, final String url, final String requestBody,
            final ApiResponseListener listener, final HashMap<String, String> headers) {
        super(method, url, requestBody,
                new Response.Listener<JsonElement>() {
                    @Override
                    public void onResponse(JsonElement response) {
                        listener.onJSONResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logging runs before the listener is notified, so the warning is written
                        // even if the listener's handler throws.
                        logResponseError(method, url, requestBody, headers, error);
                        listener.onErrorResponse(ApiErrorResponse.fromVolleyError(error));
                    }
                });
        mHeaders = headers;
    }

    /**
     * Builds one warning entry holding the status code and message when present, plus the method
     * code, url, request body and headers, tagged by url for filtering.
     */
    private static void logResponseError(int method, String url, String requestBody, HashMap<String, String> headers, VolleyError error) {
        JsonObject extra = new JsonObject();
        JsonObject extraHeaders = new JsonObject();

        if (error.networkResponse != null) {
            extra.addProperty("statusCode", error.networkResponse.statusCode);
        }
        if (error.getMessage() != null) {
            extra.addProperty("message", error.getMessage());
        }
        extra.addProperty("method", method);
        extra.addProperty("url", url);
        extra.addProperty("requestBody", requestBody);
        // Keys are matched case-insensitively, so "authorization" or "AUTHORIZATION" are masked
        // too, while every other header is logged with its real value.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Keep credentials out of the log
            if ("Authorization".equalsIgnoreCase(entry.getKey())) {
                extraHeaders.addProperty(entry.getKey(), "[REDACTED]");
            } else {
                extraHeaders.addProperty(entry.getKey(), entry.getValue());
            }
        }
        extra.add("headers", extraHeaders);
        List<Pair<String, String>> tags = new ArrayList<>();
        tags.add(new Pair<>("url", url));
        log.w(tags, error.toString(), extra);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    protected Response<JsonElement> parseNetworkResponse(NetworkResponse response) {
        // A zero-length body, as a 204 reply would have, is replaced so the listener receives an
        // empty JsonObject rather than no element.
        if (response.data.length == 0) {
            response = convertEmptyResponse(response);
        }

        Response<JsonElement> jsonResponse;
        try {
            // The charset comes from the Content-Type header, falling back to Volley's default
            // when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JsonElement jsonElement = new Gson().fromJson(jsonString, JsonElement.class);
            // Cache metadata is derived from the response headers so Volley's cache can store and
            // reuse the parsed result.
            jsonResponse =  Response.success(jsonElement, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Decoding and syntax failures both become a ParseError, which Volley routes to the
            // error listener above.
            jsonResponse =  Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            jsonResponse =  Response.error(new ParseError(e));
        }
        return jsonResponse;
    }

    // Replaces an empty response body with an empty JSON object
    private NetworkResponse convertEmptyResponse(NetworkResponse response) {
        try {
            // UTF-8 is supported on every Java platform, so the catch below is not expected to
            // run.
            byte[] responseData = "{}".getBytes("UTF-8");
            // Status code, headers and notModified are carried over; only the body changes.
            response = new NetworkResponse(response.statusCode, responseData, response.headers, response.notModified);
        } catch (UnsupportedEncodingException e) {
            // If conversion fails, the original empty response is returned unchanged.
            log.i(e.getMessage());
        }
        return response;
    }
}
