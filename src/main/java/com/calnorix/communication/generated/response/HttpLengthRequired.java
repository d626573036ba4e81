package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 411 - http-status-code on error.
 * <p>
 * more meaningful error message is "length required".
 * </p>
 */
public class HttpLengthRequired extends ApiClientErrorResponse {
    /**
     * Hides the inherited code field. Reads 411 only through an HttpLengthRequired reference.
     */
    public final int code = 411;

    public HttpLengthRequired() {
        super();
    }

    public HttpLengthRequired(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
