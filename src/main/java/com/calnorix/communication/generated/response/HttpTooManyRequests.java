package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 429 - http-status-code on error.
 * <p>
 * more meaningful error message is "too many request".
 * </p>
 */
public class HttpTooManyRequests extends ApiClientErrorResponse {
    /**
     * Hides the inherited code field. Reads 429 only through an HttpTooManyRequests reference.
     */
    public final int code = 429;

    public HttpTooManyRequests() {
        super();
    }

    public HttpTooManyRequests(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
