package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 5xx-server-errors
 * <p>
 * The server failed to fulfill an apparently valid request.
 * </p>
 */
abstract class ApiServerErrorResponse extends ApiErrorResponse {
    /**
     * Leaves networkResponse null and the inherited code at 0, as with client errors.
     */
    public ApiServerErrorResponse() {
        super();
    }

    public ApiServerErrorResponse(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
