package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 500 - http-status-code on error.
 * <p>
 * more meaningful error message id "internal server error".
 * </p>
 */
public class HttpBadImplementation extends ApiServerErrorResponse {
    /**
     * Hides the inherited code. Reads 500 only when the reference is typed HttpBadImplementation.
     */
    public final int code = 500;

    public HttpBadImplementation() {
        super();
    }

    public HttpBadImplementation(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
