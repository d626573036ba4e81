// Stand-in for the Google Cast SDK's ApplicationMetadata (no cast device here).
package com.google.android.gms.cast;

/**
 * Describes the receiver application of a session; carries nothing in the stand-in.
 */
public class ApplicationMetadata {
}
