package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 404 - http-status-code on error.
 * <p>
 * more meaningful string is "resource not found".
 * </p>
 */
public class HttpNotFound extends ApiClientErrorResponse {
    /**
     * Hides the inherited code. Reads 404 only through an HttpNotFound reference.
     */
    public final int code = 404;

    public HttpNotFound() {
        super();
    }

    public HttpNotFound(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
