package app.kendo.stats;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Position implements Serializable {

    public String markerId = "";
    public float time = 0f;

    /**
     * "at" may arrive as any number: toMap writes it as a float, and a store may give it back as
     * a Double or a Long.
     */
    public void fromMap (Map<String, Object> position) {
        if (position.containsKey("id")) {
            this.markerId = (String) position.get("id");
        }
        if (position.containsKey("at")) {
            this.time = ((Number) position.get("at")).floatValue();
        }
    }

    public Map<String, Object> toMap () {
        Map<String, Object> map = new HashMap<>();
        map.put("id", this.markerId);
        map.put("at", this.time);
        return map;
    }
}
