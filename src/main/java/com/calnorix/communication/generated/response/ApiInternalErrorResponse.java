/*
 * Declares an empty class that is not an Exception, so it cannot be thrown.
 */
package com.calnorix.communication.generated.response;

public class ApiInternalErrorResponse {
}
