/*
 * Describes a recorded kendo match and converts it to and from a string-keyed map whose dates are
 * Firebase Timestamp values; toMap writes and fromMap reads the same keys. Format and match type
 * are linked: setFormat and setFormatBySets also set the match type, individual for a single-set
 * format and team for every other. fromMap only overwrites fields whose key is present, so absent
 * keys keep the defaults set at construction.
 */
package app.kendo.stats;

import com.google.firebase.Timestamp;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Match implements Serializable {

    /**
     * Only its placeholder string goes into and comes out of the map, under the key "folder".
     */
    public PlaceholderRecord folder = new PlaceholderRecord();

    /**
     * The code string is both toString's result and the value stored under "matchType".
     */
    public enum MatchType {
        individual ("individual"),
        team ("team");

        public String code;
        MatchType (String code) {
            this.code = code;
        }
        @Override
        public String toString () {
            return code;
        }
    }

    /**
     * Each code is the text stored under "format". free uses "-1" and getSetCount returns -1 for
     * it, so a comparison by set count puts free below single.
     */
    public enum Format {
        single("1"),
        three("3"),
        five("5"),
        seven("7"),
        ten("10"),
        fifteen("15"),
        free("-1");

        public String code;
        Format (String code) {
            this.code = code;
        }
        /**
         * Gives the number in the code as an int, e.g. ten gives 10 and free gives -1.
         */
        public int getSetCount() {
            if (this == Match.Format.single) {
                return 1;
            } else if (this == Match.Format.three) {
                return 3;
            } else if (this == Match.Format.five) {
                return 5;
            } else if (this == Match.Format.seven) {
                return 7;
            } else if (this == Match.Format.ten) {
                return 10;
            } else if (this == Match.Format.fifteen) {
                return 15;
            } else {
                return -1;
            }
        }
        @Override
        public String toString () {
            return code;
        }
    };

    public String title = "";
    public String matchName = "";
    public String description = "";

    public String round = "";
    public String place = "";
    public Date date = new Date();

    public Date createdAt = new Date();
    public Date updatedAt = new Date();

    /**
     * These defaults agree with setFormat, which makes seven a team format.
     */
    public Format format = Format.seven;
    public MatchType matchType = MatchType.team;

    public boolean hasRepresentation = false;

    public Attachment source = new Attachment();

    /**
     * Not part of toMap or fromMap, so it is lost on a map round trip.
     */
    public String filePath;

    Match () {
    }

    /**
     * Each value is cast to the type toMap writes: String for text and codes, Firebase Timestamp
     * for the three dates, Boolean for hasRepresentation. A value of another type throws
     * ClassCastException. The "type" key that toMap writes is not read back.
     */
    public void fromMap (Map<String, Object> match) {

        if (match.containsKey("folder")) {
            this.folder.placeholder = (String)match.get("folder");
        }
        if (match.containsKey("matchType")) {
            this.setMatchType((String)match.get("matchType"));
        }
        if (match.containsKey("title")) {
            this.title = (String)match.get("title");
        }
        if (match.containsKey("matchName")) {
            this.matchName = (String)match.get("matchName");
        }
        if (match.containsKey("description")) {
            this.description = (String)match.get("description");
        }
        if (match.containsKey("round")) {
            this.round = (String)match.get("round");
        }
        if (match.containsKey("place")) {
            this.place = (String)match.get("place");
        }
        if (match.containsKey("date")) {
            this.date = ((Timestamp)match.get("date")).toDate();
        }
        if (match.containsKey("updatedAt")) {
            this.updatedAt = ((Timestamp)match.get("updatedAt")).toDate();
        }
        if (match.containsKey("createdAt")) {
            this.createdAt = ((Timestamp)match.get("createdAt")).toDate();
        }
        // Read after matchType, so the format decides the type. A map with matchType "individual"
        // and format "3" ends as team, because setFormat sets team for every code except "1".
        if (match.containsKey("format")) {
            this.setFormat((String)match.get("format"));
        }
        if (match.containsKey("hasRepresentation")) {
            this.hasRepresentation = (Boolean)match.get("hasRepresentation");
        }
        // Any exception from loadFromMap is caught, and the match keeps whatever state source was
        // left in.
        if (match.containsKey("source")) {
            try {
                this.source.loadFromMap((Map<String, Object>) match.get("source"));
            } catch (Exception e) {
            }
        }
    }

    /**
     * A code matching neither type leaves matchType unchanged; a null code throws
     * NullPointerException.
     */
    public void setMatchType (String matchTypeCode) {
        if (matchTypeCode.equals(MatchType.individual.code)) {
            this.matchType = MatchType.individual;
        } else if (matchTypeCode.equals(MatchType.team.code)) {
            this.matchType = MatchType.team;
        }
    }

    /**
     * Picks the smallest format whose set count is at least sets. For example, 4 gives five, 11
     * gives fifteen, 16 or more gives free, and 0 or a negative count gives single. Only single
     * makes the match individual.
     */
    public void setFormatBySets(int sets) {
        if (sets <= 1) {
            this.format = Format.single;
            this.setMatchType(MatchType.individual.code);
        } else if (sets <= 3) {
            this.format = Format.three;
            this.setMatchType(MatchType.team.code);
        } else if (sets <= 5) {
            this.format = Format.five;
            this.setMatchType(MatchType.team.code);
        } else if (sets <= 7) {
            this.format = Format.seven;
            this.setMatchType(MatchType.team.code);
        } else if (sets <= 10) {
            this.format = Format.ten;
            this.setMatchType(MatchType.team.code);
        } else if (sets <= 15) {
            this.format = Format.fifteen;
            this.setMatchType(MatchType.team.code);
        } else {
            this.format = Format.free;
            this.setMatchType(MatchType.team.code);
        }
    }

    /**
     * Matches the exact code strings. An unknown code such as "2" leaves both format and matchType
     * unchanged.
     */
    public void setFormat (String formatCode) {
        if (formatCode.equals(Format.single.code)) {
            this.format = Format.single;
            this.setMatchType(MatchType.individual.code);
        } else if (formatCode.equals(Format.three.code)) {
            this.format = Format.three;
            this.setMatchType(MatchType.team.code);
        } else if (formatCode.equals(Format.five.code)) {
            this.format = Format.five;
            this.setMatchType(MatchType.team.code);
        } else if (formatCode.equals(Format.seven.code)) {
            this.format = Format.seven;
            this.setMatchType(MatchType.team.code);
        } else if (formatCode.equals(Format.ten.code)) {
            this.format = Format.ten;
            this.setMatchType(MatchType.team.code);
        } else if (formatCode.equals(Format.fifteen.code)) {
            this.format = Format.fifteen;
            this.setMatchType(MatchType.team.code);
        } else if (formatCode.equals(Format.free.code)) {
            this.format = Format.free;
            this.setMatchType(MatchType.team.code);
        }
    }

    /**
     * Dates are wrapped in Firebase Timestamp values, the type fromMap casts them back from.
     */
    public Map<String, Object> toMap () {
        Map<String, Object> match = new HashMap<>();
        match.put("folder", this.folder.placeholder);
        match.put("type", "kendo");
        match.put("matchType", this.matchType.code);
        match.put("title", this.title);
        match.put("matchName", this.matchName);
        match.put("description", this.description);
        match.put("round", this.round);
        match.put("place", this.place);
        match.put("date", new Timestamp(this.date));
        match.put("updatedAt", new Timestamp(this.updatedAt));
        match.put("createdAt", new Timestamp(this.createdAt));
        match.put("format", this.format.code);
        match.put("hasRepresentation", this.hasRepresentation);
        match.put("source", this.source.toMap());
        return match;
    }
}
