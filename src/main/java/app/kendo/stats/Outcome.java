/*
 * Match results, each with a display label; none's label is empty.
 */
package app.kendo.stats;

public enum Outcome {

    win("勝"), loss("負"), draw("分"), none("");

    public String label;

    Outcome(String label){
        this.label = label;
    }



}
