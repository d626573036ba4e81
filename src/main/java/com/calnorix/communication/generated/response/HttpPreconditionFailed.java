package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 412 - http-status-code on error.
 * <p>
 * more meaningful error message is "precondition failed".
 * </p>
 */
public class HttpPreconditionFailed extends ApiClientErrorResponse {
    /**
     * Hides the inherited code field. Reads 412 only through an HttpPreconditionFailed reference.
     */
    public final int code = 412;

    public HttpPreconditionFailed() {
        super();
    }

    public HttpPreconditionFailed(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
