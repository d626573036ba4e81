package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 415 - http-status-code on error.
 * <p>
 * more meaningful error message is "unsupported media type".
 * </p>
 */
public class HttpUnsupportedMediaType extends ApiClientErrorResponse {
    /**
     * Hides ApiErrorResponse.code. Reads 415 only through an HttpUnsupportedMediaType reference; a
     * base-typed reference gives 0.
     */
    public final int code = 415;

    public HttpUnsupportedMediaType() {
        super();
    }

    public HttpUnsupportedMediaType(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
