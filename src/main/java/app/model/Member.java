/*
 * Builds Member items from JSON objects. populate copies "name" into name and "id" into the
 * inherited value field, and leaves either unchanged when its key is absent. fromJsonArray creates
 * a fresh Member for each array element and applies populate to it.
 */
package app.model;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Member extends BaseItem {

    // data model
    public String name;     // name showing
    
    // constructor
    public Member () {
        super();
        this.name = "";
    }
    public Member(String uid, String name) {
        super(uid);
        this.name = name;
    }

    // parse data from netwrok layer
    public void populate(JsonObject data) {
        if (data.has("name"))
            name = data.get("name").getAsString();
        if (data.has("id"))
            value = data.get("id").getAsString();
    }

    /**
     * Each element must be a JSON object, because getAsJsonObject throws IllegalStateException
     * otherwise. The result keeps array order, and every element is logged.
     */
    public static List<Member> fromJsonArray(JsonArray list) {

        List<Member> array = new ArrayList<>();
        Log.i("fromDictArray", "size: " + list.size());
        for (int i = 0; i < list.size(); i++) {
            JsonElement e = list.get(i);
            Log.i("fromDictArray", "json: " + e.getAsJsonObject());
            Member member = new Member();
            member.populate(e.getAsJsonObject());
            array.add(member);
        }
        return array;
    }

}
