/*
 * Serializable type with only a no-argument constructor and no fields.
 */
package app.kendo.stats;

import java.io.Serializable;
import java.util.ArrayList;

public class Session implements Serializable {
    public Session () {
        new ArrayList<>();
    }
}
