package app.model;

import app.kendo.stats.PlaceholderRecord;

import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.Map;

/**
 * A video record whose fields are filled from the "meta" sub-map of a Firestore-style map. The
 * "folder" entry goes into the placeholder field inherited from PlaceholderRecord. title,
 * matchName, description, date and duration take their matching entries. updateFromMap leaves
 * playbackLink and extension as they are. date stays null until a map supplies one.
 */
public class Video extends PlaceholderRecord {
    public String title = "";
    public String description = "";
    public String matchName = "";
    public LinkChecker playbackLink;
    public Date date;
    public double duration = 0.0;
    public String extension = "";

    public Video(String id) {
        super(id);
    }
    public Video() {
    }
    public void updateFromMap(Map<String, Object> map) {
        // Only the "meta" sub-map is read; a map without it changes nothing, and absent keys
        // inside keep their current values.
        if (map.containsKey("meta")) {
            final Map<String, Object> meta = (Map<String, Object>) map.get("meta");
            if (meta.containsKey("folder")) {
                placeholder = (String) meta.get("folder");
            }
            if (meta.containsKey("title")) {
                this.title = (String) meta.get("title");
            }
            if (meta.containsKey("date")) {
                // The value must be a Firebase Timestamp; it is converted to a Date.
                this.date = ((Timestamp) meta.get("date")).toDate();
            }
            if (meta.containsKey("matchName")) {
                this.matchName = (String) meta.get("matchName");
            }
            if (meta.containsKey("description")) {
                this.description = (String) meta.get("description");
            }
            // A whole number is stored as Long, a fraction as Double.
            if (meta.containsKey("duration")) {
                this.duration = ((Number) meta.get("duration")).doubleValue();
            }
        }
    }
}
