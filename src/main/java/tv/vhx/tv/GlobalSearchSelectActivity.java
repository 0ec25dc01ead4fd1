/*
 * Receives a global-search selection whose data URI ends in a "type-id" path segment, opens video
 * or collection details for that id, and finishes itself in every case. createIntentData builds
 * the same format, so ("videoType", 42) gives "videoType-42".
 */
package tv.vhx.tv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import tv.vhx.util.LoggerHelper;

public class GlobalSearchSelectActivity extends AppCompatActivity {
    public static String VIDEO_TYPE = "videoType";
    public static String COLLECTION_TYPE = "collectionType";
    public static String DATA_SEPARATOR = "-";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();

        LoggerHelper.debugLog(this, "Called search: " + data.toString());

        // The split must give exactly two parts. Any other count, or an unrecognised type,
        // finishes without opening anything.
        String[] parts = data.getLastPathSegment().split(DATA_SEPARATOR);
        if (parts.length == 2) {
            String type = parts[0];
            long artifactId = Long.parseLong(parts[1]);

            Intent intent = null;
            if (VIDEO_TYPE.equals(type)) {
                intent = new Intent(this, VideoDetailsActivity.class);
                intent.putExtra("videoId", artifactId);
            } else if (COLLECTION_TYPE.equals(type)) {
                intent = new Intent(this, CollectionDetailsActivity.class);
                intent.putExtra("collectionId", artifactId);
            }

            if (intent != null) {
                startActivity(intent);
            }
        }
        // Called on every path so this pass-through activity leaves no screen of its own behind.
        finish();
    }

    public static String createIntentData(String type, long artifactId) {
        return type + DATA_SEPARATOR + artifactId;
    }
}
