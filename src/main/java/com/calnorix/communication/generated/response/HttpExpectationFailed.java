/*
 * Represents a 417 response created by fromVolleyError; the no-argument constructor leaves
 * networkResponse null.
 */
package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 417 - http-status-code on error.
 */
public class HttpExpectationFailed extends ApiClientErrorResponse {
    /**
     * Reads 417 only through this type; the inherited field still holds 0.
     */
    public final int code = 417;

    public HttpExpectationFailed() {
        super();
    }

    public HttpExpectationFailed(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
