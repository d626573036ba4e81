package com.calnorix.models.exceptions;

/**
 * Checked exception for an expected item (a video, a uuid) that could not be found.
 */
public class NotFoundException extends Exception {
	public NotFoundException() {
	}
}
