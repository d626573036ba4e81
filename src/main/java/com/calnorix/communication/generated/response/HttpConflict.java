package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 409 - http-status-code on error.
 * <p>
 * more meaningful message "conflict" error code only tell the type of error.
 * </p>
 */
public class HttpConflict extends ApiClientErrorResponse {
    /**
     * Hides the inherited code field. Reads 409 only through an HttpConflict reference.
     */
    public final int code = 409;

    public HttpConflict() {
        super();
    }

    public HttpConflict(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
