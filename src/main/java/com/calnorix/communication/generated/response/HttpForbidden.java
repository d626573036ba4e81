package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 403 - http-status-code on error.
 * <p>
 * more meaningful string is "access denied" error code is "forbidden" which tells about the type of error.
 * </p>
 */
public class HttpForbidden extends ApiClientErrorResponse {
    /**
     * Hides ApiErrorResponse.code. Reads 403 only through an HttpForbidden reference; a base-typed
     * reference gives 0.
     */
    public final int code = 403;

    public HttpForbidden() {
        super();
    }

    public HttpForbidden(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
