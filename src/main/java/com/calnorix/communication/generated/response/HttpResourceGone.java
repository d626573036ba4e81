package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 410 - http-status-code on error.
 * <p>
 * sounds better "resource requested is gone"
 * </p>
 */
public class HttpResourceGone extends ApiClientErrorResponse {
    /**
     * Hides the inherited code. Reads 410 only through an HttpResourceGone reference.
     */
    public final int code = 410;

    public HttpResourceGone() {
        super();
    }

    public HttpResourceGone(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
