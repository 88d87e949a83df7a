/*
 * Builds a list of Status objects, one per top-level key of a JSON object.
 */
package app.model;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class StatusList {
    public List<Status> items = new ArrayList();

    /**
     * Appends without clearing, so a second call adds duplicates. Each value must be a JSON object
     * or getAsJsonObject throws.
     */
    public void parseItems(JsonObject json) {
        for (String key : json.keySet()) {
            JsonObject e = json.get(key).getAsJsonObject();
            Status status = new Status(key, e);
            items.add(status);
        }
    }
}
