/*
 * Checks form input with fixed rules: whole-string regex matches for email and zip code, a minimum
 * length for passwords, and a scheme prefix for URLs.
 */
package com.calnorix.toReorganize.utils;

public class FieldValidator {
	public static final int PASSWORD_MIN_LENGTH = 4;
	private static final String TAG = "FIELD_VALIDATOR";
	private static final String EMAIL_REGEX = "^(?!\\.)([-a-z0-9!#$%&'*+/=?^_`{|}~]|(?<!\\.)\\.)+(?<!\\.)@(([a-z0-9]([-\\w]*[a-z0-9])?\\.)+[a-z]{2,})$";
	private static final String ZIP_CODE_REGEX = "^\\d{5}[-\\s]\\d{4}|\\d{5}|[a-zA-Z]{1,2}\\d[\\da-zA-Z]?\\s?\\d[a-zA-Z]{2}$";

	public static boolean isEmailValid(String email) {
		return email.matches(EMAIL_REGEX);
	}

	public static boolean isPasswordValid(String password) {
		return password.length() >= PASSWORD_MIN_LENGTH;
	}

	public static boolean isZipCodeValid(String zipCode) {
		return zipCode.matches(ZIP_CODE_REGEX);
	}

	public static String validateUrl(String url) {
		if (!url.matches("^https?://.+")) {
			url = String.format("http://%s", url);
		}
		return url;
	}


}
