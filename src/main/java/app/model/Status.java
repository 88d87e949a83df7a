/*
 * Wraps one entry of a status JSON object. The constructor passes the entry to parseFields, which
 * reads its "status" and "by" strings when present.
 */
package app.model;

import com.google.gson.JsonObject;

public class Status {

    public Status(String teamId, JsonObject json) {
        this.parseFields(json);
    }

    /**
     * Absent keys are skipped, so an empty object parses without error.
     */
    public void parseFields(JsonObject json) {
        if (json.has("status")) {
            String status = json.get("status").getAsString();
        }
        if (json.has("by")) {
            String by = json.get("by").getAsString();
        }
    }
}
