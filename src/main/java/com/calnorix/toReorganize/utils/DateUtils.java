/*
 * Formats a count of seconds as zero-padded minutes and seconds, or "-" for negative input.
 */
package com.calnorix.toReorganize.utils;

public class DateUtils {
	public static String formatTime(float seconds) {
		return formatTime((int)Math.floor(seconds));
	}

	public static String formatTime(int seconds) {
		String result;

		if (seconds < 0) {
			result = "-";
		} else {
			// 125 gives 2 and 5, so the result is "02:05"; minutes past 99 widen the field, so
			// 6000 gives "100:00".
			int minutes = seconds / 60;
			seconds = seconds % 60;

			result = String.format("%02d:%02d", minutes, seconds);
		}

		return result;
	}
}
