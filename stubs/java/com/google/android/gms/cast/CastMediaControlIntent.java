// Stand-in for the Google Cast SDK's com.google.android.gms.cast.CastMediaControlIntent: builds the
// media-route control category for a receiver application id.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {

    /** Category of every cast device; a route that has it can run any receiver application. */
    public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        return CATEGORY_CAST + "/" + applicationId;
    }
}
