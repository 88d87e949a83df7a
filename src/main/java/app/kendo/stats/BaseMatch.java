/*
 * Holds one match row as public fields that callers fill and read directly, with Team and
 * ResultType naming the two sides and the three possible outcomes. parseScore counts the points in
 * a score text by delegating to MatchRecord.markerFreeLength.
 */
package app.kendo.stats;

/**
 * The columns one match row keeps, shared by IndividualMatch. Strings start as "" because they are
 * bound into ContentValues.
 */
public class BaseMatch {

    public enum Team {
        TeamA, TeamB
    }

    public enum ResultType {
        Player1Win, Player2Win, Draw
    }

    /**
     * Starts at -1 rather than 0, so a newly built object never holds an id of 0.
     */
    public int id = -1;
    public String version = "";
    public String gameName = "";
    public String round = "";
    public String teamAName = "";
    public String teamBName = "";
    public String teamAPrefecture = "";
    public String teamBPrefecture = "";
    public String result = "";
    public String score = "";
    public String createdAt = "";
    public String updatedAt = "";
    public String tag = "";
    public String fileName = "";
    public String videoFileName = "";
    public String identifier = "";
    public boolean share = false;
    public String memo = "";
    public String others1 = "";
    public String others2 = "";

    public BaseMatch() {
    }

    /**
     * Number of points in a score text such as "first_attackメコ▲": the marks left after
     * MatchRecord.stripMarkers.
     */
    public static int parseScore(String score) {
        return MatchRecord.markerFreeLength(score);
    }
}
