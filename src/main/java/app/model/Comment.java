/*
 * Holds one text body for a review and maps it to and from a Firestore-style map under the
 * "content" key. The constructor is package-private, so only app.model code such as Review creates
 * one.
 */
package app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Comment implements Serializable {
    public String content = "";

    Comment() {
    }

    public void updateFromMap(Map<String, Object> map) {
        // A missing key keeps the current content; a non-String value fails the cast.
        if (map.containsKey("content")) {
            this.content = (String) map.get("content");
        }
    }

    public Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<>();
        map.put("content", content);
        return map;
    }
}
