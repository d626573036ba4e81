package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 401 - http-status-code on error.
 * <p>
 * more meaningful error message is "unauthorized client".
 * </p>
 */
public class HttpUnauthorized extends ApiClientErrorResponse {
    /**
     * Hides the inherited code field. Reads 401 only through an HttpUnauthorized reference.
     */
    public final int code = 401;

    public HttpUnauthorized() {
        super();
    }

    public HttpUnauthorized(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
