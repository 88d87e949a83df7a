package app.model;

import app.kendo.stats.PlaceholderRecord;

import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.Map;

/**
 * Video record filled from a stored map; fields missing from the map keep their defaults.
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
    /**
     * Only the nested "meta" map is read; top-level keys are ignored.
     */
    public void updateFromMap(Map<String, Object> map) {
        if (map.containsKey("meta")) {
            final Map<String, Object> meta = (Map<String, Object>) map.get("meta");
            if (meta.containsKey("folder")) {
                final String val = (String) meta.get("folder");
                // meta.folder goes into the inherited placeholder field.
                placeholder = val;
            }
            if (meta.containsKey("title")) {
                final String val = (String) meta.get("title");
                this.title = val;
            }
            if (meta.containsKey("date")) {
                final Timestamp datestamp = (Timestamp) meta.get("date");
                final Date val = datestamp.toDate();
                this.date = val;
            }
            if (meta.containsKey("matchName")) {
                final String val = (String) meta.get("matchName");
                this.matchName = val;
            }
            if (meta.containsKey("description")) {
                final String val = (String) meta.get("description");
                this.description = val;
            }
            // A whole number is stored as Long, a fraction as Double.
            if (meta.containsKey("duration")) {
                final double val = ((Number) meta.get("duration")).doubleValue();
                this.duration = val;
            }
        }
    }
}
