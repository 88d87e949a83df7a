/*
 * Two side colours, red and white, each built with a display string.
 */
package app.kendo.stats;

public enum Color2 {
    red ("red"),
    white ("white");

    Color2 (String displayString) {
    }
}
