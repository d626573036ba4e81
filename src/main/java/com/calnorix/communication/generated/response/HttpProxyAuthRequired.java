/*
 * Represents a 407 response, grouped under ApiClientErrorResponse rather than the server error
 * types.
 */
package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 407 - http-status-code on error.
 */
public class HttpProxyAuthRequired extends ApiClientErrorResponse {
    /**
     * Hides the inherited code, which stays 0 when read through ApiErrorResponse.
     */
    public final int code = 407;

    public HttpProxyAuthRequired() {
        super();
    }

    public HttpProxyAuthRequired(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
