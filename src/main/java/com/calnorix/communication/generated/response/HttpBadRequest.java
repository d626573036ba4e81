package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 400 - http-status-code on error.
 * <p>
 * problem on client side probably so getting this response it is better to check request.
 * </p>
 */
public class HttpBadRequest extends ApiClientErrorResponse {
    /**
     * Hides ApiErrorResponse.code. Reads 400 only through an HttpBadRequest reference; a
     * base-typed reference gives 0.
     */
    public final int code = 400;

    public HttpBadRequest() {
        super();
    }

    public HttpBadRequest(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
