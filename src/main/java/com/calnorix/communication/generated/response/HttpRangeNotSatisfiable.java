/*
 * Represents a 416 response, the last of the consecutive codes from 400 to 417 that
 * fromVolleyError maps one to one.
 */
package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 416 - http-status-code on error.
 */
public class HttpRangeNotSatisfiable extends ApiClientErrorResponse {
    public final int code = 416;

    public HttpRangeNotSatisfiable() {
        super();
    }

    public HttpRangeNotSatisfiable(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
