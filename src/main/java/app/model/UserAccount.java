/*
 * Collects a user's account data: device states, subscription, invitations and account info.
 * populate rebuilds the first three from a server JSON object and does not touch info, which
 * carries the account type and team settings. hasTeamMembers and hasActiveSubscription answer plan
 * questions from whatever state the object holds at the time of the call.
 */
package app.model;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class UserAccount {

    // account devices
    public List<DeviceStatus>   devices;
    public Subscription         subscription;
    public StatusList           invitations;
    public AccountInfo          info;

    // constructor
    public UserAccount() {
        devices = new ArrayList<DeviceStatus>();
        subscription = new Subscription();
        invitations = new StatusList();
        info = new AccountInfo();
    }


    //　parse the data from server
    public void populate(JsonObject data) {

        // devices
        devices.clear();
        // devices, subscription and invitations are reset first, so keys missing from data leave
        // empty defaults rather than the previous values.
        subscription = new Subscription();
        invitations = new StatusList();

        // devices
        if (data.has("devices")) {
            // Each key of the devices object becomes a DeviceStatus built from that key and its
            // nested object, in the object's key order.
            JsonObject obj = data.getAsJsonObject("devices");
            for (String key : obj.keySet()) {
                JsonObject e = obj.getAsJsonObject(key);
                DeviceStatus status = new DeviceStatus(key, e);
                devices.add(status);
            }
        }

        // subscription
        if (data.has("subscription")) {
            JsonObject dic = data.getAsJsonObject("subscription");
            subscription = new Subscription(dic);
        }

        // folder
        if (data.has("folders")) {
            JsonObject dic = data.getAsJsonObject("folders");
            for (String key : dic.keySet()) {
            }
        }

        // invitation
        if (data.has("invited")) {
            JsonObject obj = data.getAsJsonObject("invited");
            invitations.parseItems(obj);
        }
    }

    /**
     * Returns null unless settings was assigned, because AccountInfo never sets it.
     */
    public Team getSettings() {
        return info.settings;
    }

    /**
     * True only for a teams account whose settings exist, have a non-empty planName and are marked
     * isActive. Any other case returns false.
     */
    public boolean hasTeamMembers() {
        if (info.type == AccountType.teams) {
            if (info.settings != null && !info.settings.planName.isEmpty())
                if (info.settings.isActive)
                    return true;
        }
        return false;
    }

    public boolean hasActiveSubscription() {
        return subscription.isAnyActive();
    }
}
