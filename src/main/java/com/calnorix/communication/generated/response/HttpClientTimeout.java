package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 408 - http-status-code on error.
 * <p>
 * client did not able to produce a request on time.
 * </p>
 */
public class HttpClientTimeout extends ApiClientErrorResponse {
    /**
     * Hides the inherited code. Reads 408 only through an HttpClientTimeout reference.
     */
    public final int code = 408;

    public HttpClientTimeout() {
        super();
    }

    public HttpClientTimeout(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
