/*
 * Groups shared constants into nested holder classes: string keys for intents, preferences,
 * fragment tags and Sentry tag names, plus integer request codes and view indices. None of them
 * holds state.
 */
package com.calnorix.toReorganize.utils;

public class Constants {

	public static class IntentFlags {
		public static final String SCHEDULED = "activityScheduled";
		public static final String EMAIL = "email";
		public static final String IN_APP = "inApp";
	}

	public static class Requests {
		public static final int SIGNING = 16;
		public static final String HAS_PREVIOUS = "hasPrevious";
	}

	public static class Preferences {
		public static final String SCHEDULE = "schedule";
		public static final String TIME = "time";
	}

	public static class FragmentTags {
		public static final String LOCALES_TAG = "locales";
		public static final String LOCAL_CHANNELS_TAG = "local_channels";
	}

	/**
	 * Indices count from zero; where they select a flipper child, they must match the order of the
	 * children in its layout.
	 */
	public static class ViewFlipperIndex {
		public static final int VIEW_INDEX_MAIN = 0;
		public static final int VIEW_INDEX_SETTINGS = 1;
	}

	/**
	 * Progress comes last at 2, after the related-article list at 0 and the browser at 1.
	 */
	public static class RelatedArticlesFlipperIndex {
		public static final int INDEX_RELATED_ARTICLES = 0;
		public static final int INDEX_BROWSER = 1;
		public static final int INDEX_PROGRESS = 2;
	}

	public static class Sentry {
		public static final String OS_VERSION = "OS";
		public static final String DEVICE = "DEVICE";
		public static final String APP_VERSION = "VERSION";
		public static final String TAG = "TAG";
		public static final String USER_UUID = "USER";
	}
}
