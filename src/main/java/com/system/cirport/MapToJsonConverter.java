/*
 * Converts a map to a Gson JsonObject tree by serializing it to a JSON string and parsing that
 * string back.
 */
package com.system.cirport;

import com.google.gson.Gson;

import java.util.Map;

public class MapToJsonConverter
{
    public static com.google.gson.JsonObject toJsonObject(Map<String, Object> map)
    {
        Gson gson = new Gson();
        String json = gson.toJson(map);
        return gson.fromJson(json, com.google.gson.JsonObject.class);
    }
}
