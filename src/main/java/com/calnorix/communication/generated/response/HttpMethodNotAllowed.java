package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 405 - http-status-code on error.
 * <p>
 * more meaningful message is "method not allowed" instead of "general error".
 * </p>
 */
public class HttpMethodNotAllowed extends ApiClientErrorResponse {
    /**
     * Hides ApiErrorResponse.code. Reads 405 only through an HttpMethodNotAllowed reference; a
     * base-typed reference gives 0.
     */
    public final int code = 405;

    public HttpMethodNotAllowed() {
        super();
    }

    public HttpMethodNotAllowed(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
