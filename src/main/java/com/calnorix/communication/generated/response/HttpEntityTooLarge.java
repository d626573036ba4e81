package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 413 - http-status-code on error.
 * <p>
 * data send by client is to large for the server to respond.
 * </p>
 */
public class HttpEntityTooLarge extends ApiClientErrorResponse {
    /**
     * Hides the inherited code field. Reads 413 only through an HttpEntityTooLarge reference.
     */
    public final int code = 413;

    public HttpEntityTooLarge() {
        super();
    }

    public HttpEntityTooLarge(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
