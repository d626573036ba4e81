/*
 * Wraps a Volley TimeoutError with its response when one exists; it declares no code, so code
 * reads 0.
 */
package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * Time-out occurred on api error.
 */
public class HttpTimeoutError extends ApiErrorResponse {
    /**
     * Used when the timed-out request got no response.
     */
    public HttpTimeoutError() {
        super();
    }

    public HttpTimeoutError(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
