package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 414 - http-status-code on error.
 * <p>
 * url generated (probably on client side) is too long to understand by server.
 * </p>
 */
public class HttpUriTooLong extends ApiClientErrorResponse {
    /**
     * Hides the inherited code field. Reads 414 only through an HttpUriTooLong reference.
     */
    public final int code = 414;

    public HttpUriTooLong() {
        super();
    }

    public HttpUriTooLong(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
