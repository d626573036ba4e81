/*
 * Turns a Volley failure into a typed exception that keeps the raw NetworkResponse.
 * fromVolleyError checks the error's class first, mapping network, parse and timeout failures to
 * their own types. Otherwise it picks a subclass by the response's HTTP status code. Every
 * subclass only forwards to one of the two constructors here, so networkResponse is the one piece
 * of state they share, and code stays 0 at this level.
 */
package com.calnorix.communication.generated.response;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Extends the checked Exception with no message or cause, so getMessage() returns null and the
 * Volley error is not chained.
 */
public class ApiErrorResponse extends Exception {

    /**
     * Holds the Volley response behind the error. It is null when the no-argument constructor is
     * used, as in the network, parse and timeout cases whose Volley error had no response.
     */
    public final NetworkResponse networkResponse;
    /**
     * Always 0 here. Subclasses declare their own code field, which hides this one, so a reference
     * typed as ApiErrorResponse reads 0 while a reference of the subclass type reads the status,
     * e.g. 404.
     */
    public final int code;

    /**
     * Used for failures that carry no response, such as a NetworkError whose networkResponse is
     * null.
     */
    public ApiErrorResponse() {
        super();
        this.code = 0;
        this.networkResponse = null;
    }

    /**
     * Keeps the response as given; passing null gives the same state as the no-argument
     * constructor.
     */
    public ApiErrorResponse(NetworkResponse networkResponse) {
        super();
        this.code = 0;
        this.networkResponse = networkResponse;
    }

    /**
     * volleyError must be non-null: a null argument fails every instanceof test, and the first
     * networkResponse read then throws NullPointerException. The result can be null, so callers
     * must check it before throwing it.
     */
    public static ApiErrorResponse fromVolleyError(VolleyError volleyError) {
        ApiErrorResponse error = null;
        // The class checks run before any status check, so a TimeoutError whose response says 504
        // becomes HttpTimeoutError, not HttpGatewayTimeout. Subclasses of these three Volley types
        // match their branch too.
        if (volleyError instanceof NetworkError) {
            if (volleyError.networkResponse != null) {
                error = new HttpNetworkError(volleyError.networkResponse);
            } else {
                error = new HttpNetworkError();
            }
        } else if(volleyError instanceof ParseError) {
            if (volleyError.networkResponse != null) {
                error = new HttpParseError(volleyError.networkResponse);
            } else {
                error = new HttpParseError();
            }
        } else if(volleyError instanceof TimeoutError) {
            if (volleyError.networkResponse != null) {
                error = new HttpTimeoutError(volleyError.networkResponse);
            } else {
                error = new HttpTimeoutError();
            }
        } else if (volleyError.networkResponse != null) {
            /*
             * 4xx-client-errors
             */
            if (volleyError.networkResponse.statusCode == 400) {          //400
                // Status checks are reached only when the error is none of the three types above
                // and has a response. For example, a response with status 404 yields HttpNotFound,
                // while 418 or 302 matches no branch.
                error = new HttpBadRequest(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 401) {          //401
                error = new HttpUnauthorized(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 403) {          //403
                error = new HttpForbidden(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 404) {          //404
                error = new HttpNotFound(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 405) {          //405
                error = new HttpMethodNotAllowed(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 406) {          //406
                error = new HttpNotAcceptable(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 407) {          //407
                error = new HttpProxyAuthRequired(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 408) {          //408
                error = new HttpClientTimeout(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 409) {          //409
                error = new HttpConflict(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 410) {          //410
                error = new HttpResourceGone(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 411) {          //411
                error = new HttpLengthRequired(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 412) {          //412
                error = new HttpPreconditionFailed(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 413) {          //413
                error = new HttpEntityTooLarge(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 414) {          //414
                error = new HttpUriTooLong(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 415) {          //415
                error = new HttpUnsupportedMediaType(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 416) {          //416
                error = new HttpRangeNotSatisfiable(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 417) {          //417
                error = new HttpExpectationFailed(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 422) {          //422 - WebDAV
                // 422 and 429 are the only client codes outside 400 to 417 that get a type, so 418
                // to 421 and 423 to 428 fall through.
                error = new HttpBadData(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 429) {          //429
                error = new HttpTooManyRequests(volleyError.networkResponse);
            /*
             * 5xx-server-errors
             */
            } else if (volleyError.networkResponse.statusCode == 500) {          //500
                // Each server status from 500 to 504 has its own type; 505 and above fall through.
                error = new HttpBadImplementation(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 501) {          //501
                error = new HttpNotImplemented(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 502) {          //502
                error = new HttpBadGateway(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 503) {          //503
                // 503 maps to HttpServerTimeout, which is separate from HttpTimeoutError, the type
                // used for Volley's own TimeoutError.
                error = new HttpServerTimeout(volleyError.networkResponse);
            } else if (volleyError.networkResponse.statusCode == 504) {          //504
                error = new HttpGatewayTimeout(volleyError.networkResponse);
            }
        }
        // any other status, or no response at all, yields null
        return error;
    }
}
