/*
 * Represents a 503 status from the server, separate from HttpTimeoutError, which comes from
 * Volley's TimeoutError class.
 */
package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 503 - http-status-code on error.
 */
public class HttpServerTimeout extends ApiServerErrorResponse {
    public final int code = 503;

    public HttpServerTimeout() {
        super();
    }

    public HttpServerTimeout(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
