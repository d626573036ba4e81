/*
 * Checked exception with an optional message and cause; each constructor hands its arguments to
 * the matching Exception constructor.
 */
package com.calnorix.models.exceptions;

public class NotReadyException extends Exception {
	public NotReadyException() {
	}

	public NotReadyException(String detailMessage) {
		super(detailMessage);
	}

	public NotReadyException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NotReadyException(Throwable throwable) {
		super(throwable);
	}
}
