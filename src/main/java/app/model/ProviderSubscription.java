/*
 * Holds one payment provider's status string, read from a JSON "status" field. isActive treats
 * only "active" and "trialing" as active, so the empty default counts as inactive.
 */
package app.model;

import com.google.gson.JsonObject;

public class ProviderSubscription {

    // variable
    public String status;

    // constructor
    public ProviderSubscription() {
        status = "";
    }
	public ProviderSubscription(JsonObject data) {
	    this();
	    this.populate(data);
    }

    public void populate(JsonObject data) {
        if (data.has("status"))
            status = data.get("status").getAsString();
    }

    public boolean isActive() {
        if (status.equals("active") || status.equals("trialing"))
            return true;
        else
            return false;
    }

}
