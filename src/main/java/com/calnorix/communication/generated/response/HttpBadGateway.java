package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 502 - http-status-code on error.
 * <p>
 * This error response means that the server, while working as a
 * gateway to get a response needed to handle the request, got an invalid response.
 * </p>
 */
public class HttpBadGateway extends ApiServerErrorResponse {
    /**
     * Hides the inherited code field. Through an ApiErrorResponse reference, code still reads 0,
     * not 502.
     */
    public final int code = 502;

    public HttpBadGateway() {
        super();
    }

    public HttpBadGateway(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
