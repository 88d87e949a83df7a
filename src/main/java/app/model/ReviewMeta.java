/*
 * Holds a review's metadata: author, timestamps, match format, rank position, privacy flag and two
 * string ids. It converts these to and from a Firestore-style map. Dates are stored as Firebase
 * Timestamps, the format and match type as their enum strings, and the position as its index.
 * updateFromMap never reads "matchType". The match type is instead derived through setFormat,
 * which sets it to individual for single and to team for every other known format.
 */
package app.model;

import app.kendo.stats.Match;
import app.kendo.stats.Rank;

import com.google.firebase.Timestamp;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ReviewMeta implements Serializable {
    public String createdBy = "";
    public String displayName = "";
    public Date createdAt = new Date();
    public Date updatedAt = new Date();
    public Match.Format format = Match.Format.single;
    public Rank position = Rank.none;
    public boolean isPrivate = true;
    public String rid = "";
    public String replay = "";
    public Match.MatchType matchType = Match.MatchType.individual;

    public void updateFromMap(Map<String, Object> map) {
        if (map.containsKey("createdBy")) {
            createdBy = (String) map.get("createdBy");
        }
        if (map.containsKey("displayName")) {
            displayName = (String) map.get("displayName");
        }
        if (map.containsKey("updatedAt")) {
            // Values must be Firebase Timestamps, since they are cast before being converted to
            // Date.
            updatedAt = ((Timestamp) map.get("updatedAt")).toDate();
        }
        if (map.containsKey("createdAt")) {
            createdAt = ((Timestamp) map.get("createdAt")).toDate();
        }
        // format has to be settled before position is read further down, because Rank.fromIndexFor
        // interprets the index using this.format.
        if (map.containsKey("format")) {
            this.setFormat((String) map.get("format"));
        }
        if (map.containsKey("rid")) {
            rid = (String) map.get("rid");
        }
        if (map.containsKey("replay")) {
            replay = (String) map.get("replay");
        }
        if (map.containsKey("position")) {
            // The cast chain requires the stored value to be a Long; an Integer would fail the
            // cast to long.
            int index = (int) (long) map.get("position");
            this.position = Rank.fromIndexFor(index, this.format);
        }
        if (map.containsKey("isPrivate")) {
            isPrivate = (boolean) map.get("isPrivate");
        }
    }
    /**
     * Matches against the enum's toString. An unknown string leaves matchType unchanged, and null
     * throws.
     */
    public void setMatchType(String type) {
        if (type.equals(Match.MatchType.individual.toString())) {
            this.matchType = Match.MatchType.individual;
        }
        else if (type.equals(Match.MatchType.team.toString())) {
            this.matchType = Match.MatchType.team;
        }
    }
    /**
     * An unrecognised string leaves both format and matchType as they were. Example: "three" sets
     * format three and matchType team.
     */
    public void setFormat(String type) {
        if (type.equals(Match.Format.single.toString())) {
            this.format = Match.Format.single;
            this.setMatchType(Match.MatchType.individual.toString());
        }
        else if (type.equals(Match.Format.three.toString())) {
            this.format = Match.Format.three;
            this.setMatchType(Match.MatchType.team.toString());
        }
        else if (type.equals(Match.Format.five.toString())) {
            this.format = Match.Format.five;
            this.setMatchType(Match.MatchType.team.toString());
        }
        else if (type.equals(Match.Format.seven.toString())) {
            this.format = Match.Format.seven;
            this.setMatchType(Match.MatchType.team.toString());
        }
        else if (type.equals(Match.Format.ten.toString())) {
            this.format = Match.Format.ten;
            this.setMatchType(Match.MatchType.team.toString());
        }
        else if (type.equals(Match.Format.fifteen.toString())) {
            this.format = Match.Format.fifteen;
            this.setMatchType(Match.MatchType.team.toString());
        }
        else if (type.equals(Match.Format.free.toString())) {
            this.format = Match.Format.free;
            this.setMatchType(Match.MatchType.team.toString());
        }
    }

    public Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<>();
        map.put("createdBy", createdBy);
        map.put("displayName", displayName);
        map.put("createdAt", new Timestamp(createdAt));
        map.put("updatedAt", new Timestamp(updatedAt));
        map.put("rid", rid);
        map.put("isPrivate", isPrivate);
        map.put("replay", replay);
        // position is written as its index and read back through Rank.fromIndexFor together with
        // the format, so the two must travel together.
        map.put("position", position.index());
        map.put("format", format.toString());
        map.put("matchType", matchType.toString());
        return map;
    }
}
