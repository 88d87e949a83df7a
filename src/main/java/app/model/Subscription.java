/*
 * Groups the subscription states of three payment providers, stripe, apple and google, each
 * starting as an empty ProviderSubscription. populate replaces a provider's object only when its
 * key is present in the JSON. isAnyActive reports whether at least one provider's status is
 * "active" or "trialing".
 */
package app.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Subscription {

    // instant variable
    public ProviderSubscription stripe;
    public ProviderSubscription apple;
    public ProviderSubscription google;
    
    // constructor
    public Subscription() {
        // allocate ProviderSubscription
        stripe = new ProviderSubscription();
        apple  = new ProviderSubscription();
        google = new ProviderSubscription();
    }

    public Subscription(JsonObject data) {
        this();
        populate(data);
    }

    /**
     * Keys absent from data keep their current objects, so calling this on an existing instance
     * can mix old and new states. A present key must hold a JSON object, because getAsJsonObject
     * throws IllegalStateException otherwise.
     */
    public void populate(JsonObject data) {

        // stripe
        if (data.has("stripe")) {
            JsonElement e = data.get("stripe");
            JsonObject dic = e.getAsJsonObject();
            stripe = new ProviderSubscription(dic);
        }
        if (data.has("apple")) {
            JsonElement e = data.get("apple");
            JsonObject dic = e.getAsJsonObject();
            apple  = new ProviderSubscription(dic);
        }
        if (data.has("google")) {
            JsonElement e = data.get("google");
            JsonObject dic = e.getAsJsonObject();
            google = new ProviderSubscription(dic);
        }
    }
    
    // stripe active
    public boolean isStripeActive() {
        if (stripe.isActive())
            return true;
        return false;
    }


        // active status
    public boolean isAnyActive() {
        // Checks stripe, then apple, then google, and returns true at the first active one.
        if (stripe.isActive())
            return true;
        if (apple.isActive())
            return true;
        if (google.isActive())
            return true;
        return false;
    }

}
