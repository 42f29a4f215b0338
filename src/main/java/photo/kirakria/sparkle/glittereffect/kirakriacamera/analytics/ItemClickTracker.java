/*
 * Static click-tracking helpers, one per screen area: activity, camera, preview, filter and share.
 * Each builds a fresh map with a single entry. The entry's key names that area's click event and
 * its value is the caller's action name. No state is shared between calls, so they can be called
 * in any order.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ItemClickTracker {

    public static void trackActivityItemClick(Context context, String actionName) {
        // A new map is made on each call, so entries from separate clicks never mix; a null
        // actionName is stored as is, since HashMap accepts null values.
        Map<String, Object> mapDataEvents = new HashMap<>();
        mapDataEvents.put("activity_item_click", actionName);
    }

    public static void trackCameraItemClick(Context context, String actionName) {
        Map<String, Object> mapDataEvents = new HashMap<>();
        mapDataEvents.put("camera_item_click", actionName);
    }

    public static void trackPreviewItemClick(Context context, String actionName) {
        Map<String, Object> mapDataEvents = new HashMap<>();
        mapDataEvents.put("preview_item_click", actionName);
    }

    public static void trackFilterItemClick(Context context, String actionName) {
        Map<String, Object> mapDataEvents = new HashMap<>();
        mapDataEvents.put("filter_item_click", actionName);
    }

    public static void trackShareItemClick(Context context, String actionName) {
        Map<String, Object> mapDataEvents = new HashMap<>();
        mapDataEvents.put("share_item_click", actionName);
    }
}
