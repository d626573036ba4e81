/*
 * Groups the client-error types under one package-private abstract class whose constructors pass
 * straight through to ApiErrorResponse.
 */
package com.calnorix.communication.generated.response;

import com.android.volley.NetworkResponse;

/**
 * 4xx-client-errors
 */
abstract class ApiClientErrorResponse extends ApiErrorResponse {
    public ApiClientErrorResponse() {
        super();
    }

    public ApiClientErrorResponse(NetworkResponse networkResponse) {
        super(networkResponse);
    }
}
