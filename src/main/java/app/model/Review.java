/*
 * Holds a review made of a Comment, a ReviewMeta and a MatchIndex, each created non-null by its
 * initializer. toMap nests the comment under "contents", tags the map with fixed "object" and
 * "type" values, and adds the meta and index maps. updateFromMap walks the same layout and passes
 * each sub-map to that part's own updateFromMap. title is neither written by toMap nor read by
 * updateFromMap.
 */
package app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Review implements Serializable {
    public String title = "";
    public Comment comment = new Comment();
    public ReviewMeta meta = new ReviewMeta();
    public MatchIndex index = new MatchIndex();

    public void updateFromMap(Map<String, Object> map) {
        // Keys that are absent leave the matching part untouched. The fixed "object" and "type"
        // tags are not read back.
        if (map.containsKey("contents")) {
            final Map<String, Object> contents = (Map<String, Object>) map.get("contents");
            if (contents.containsKey("comment")) {
                comment.updateFromMap((Map<String, Object>) contents.get("comment"));
            }
        }
        if (map.containsKey("index")) {
            index.updateFromMap((Map<String, Object>) map.get("index"));
        }
        if (map.containsKey("meta")) {
            meta.updateFromMap((Map<String, Object>) map.get("meta"));
        }
    }
    public Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<>();
        final Map<String, Object> contents = new HashMap<>();
        contents.put("comment", comment.toMap());
        map.put("object", "review");
        map.put("type", "kendo");
        map.put("contents", contents);
        map.put("meta", meta.toMap());
        map.put("index", index.toMap());
        return map;
    }
}
