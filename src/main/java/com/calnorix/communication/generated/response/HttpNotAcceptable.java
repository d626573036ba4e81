package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 406 - http-status-code on error.
 * <p>
 * problem on client side probably so getting this response it is better to check request.
 * </p>
 */
public class HttpNotAcceptable extends ApiClientErrorResponse {
    /**
     * Hides ApiErrorResponse.code. Reads 406 only through an HttpNotAcceptable reference; a
     * base-typed reference gives 0.
     */
    public final int code = 406;

    public HttpNotAcceptable() {
        super();
    }

    public HttpNotAcceptable(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
