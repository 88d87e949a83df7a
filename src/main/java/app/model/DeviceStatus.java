/*
 * Holds the status of one device, read from a JSON object. The nested AvailabilityState enum
 * spells each constant as its lowercase name, and any constant other than the first three maps to
 * "check". The constructor hands its JSON straight to parseStatus. getDeviceId is a static
 * pass-through to AppPreferences.getOrCreateDeviceId.
 */
package app.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.system.cirport.AppPreferences;

public class DeviceStatus {
    enum AvailabilityState {
        available,
        unavailable,
        forbidden,
        check;
        public String toString() {
            return this == available
                    ? "available"
                    : this == unavailable
                    ? "unavailable"
                    : this == forbidden
                    ? "forbidden"
                    : "check";
        }
    }
    public DeviceStatus(String deviceID, JsonObject json) {
        this.parseStatus(deviceID, json);
    }
    public static String getDeviceId(Context context) {
        return AppPreferences.getOrCreateDeviceId(context);
    }
    /**
     * Each key is read only when present, so a JSON object without "OS" or "available" parses
     * without error.
     */
    public void parseStatus(String deviceID, JsonObject json) {
        if (json.has("OS")) {
            String OS = json.get("OS").getAsString();
        }
        if (json.has("available")) {
            int available = json.get("available").getAsInt();
        }
    }
}
