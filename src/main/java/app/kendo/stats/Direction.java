/*
 * Two directions, forward and back, each constructed with a short name string.
 */
package app.kendo.stats;

public enum Direction {
    forward ("forward"),
    back ("back");

    Direction (String shortName) {
    }
}
