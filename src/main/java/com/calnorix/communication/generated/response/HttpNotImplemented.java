package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 501 - http-status-code on error.
 * <p>
 * more meaningful message is "request functionality not supported"
 * </p>
 */

public class HttpNotImplemented extends ApiServerErrorResponse {
    /**
     * Hides the inherited code field. Reads 501 only through an HttpNotImplemented reference.
     */
    public final int code = 501;

    public HttpNotImplemented() {
        super();
    }

    public HttpNotImplemented(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
