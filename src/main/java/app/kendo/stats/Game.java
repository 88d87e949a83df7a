/*
 * Represents one bout between a red and a white player, each held in a ScoreSheet, plus extended
 * and tiebreak flags, a duration and a strikes string. loadFromMap and toMap convert it to and
 * from a map with short keys (rn, rs, wn, ws, d, isRep, ext, duration, stats). toMap also writes a
 * derived winner label that loadFromMap does not read back. The winner and each side's outcome are
 * computed on demand from the two players' getPointCount, so they follow any later change to the
 * score sheets.
 */
package app.kendo.stats;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Game implements Serializable {

    // 説明
    public String description = "";
    // 拡張試合
    public boolean extended = false;
    // 代表戦
    public boolean tiebreak = false;
    // 試合時間
    public double duration = 0.f;
    // 赤選手
    public ScoreSheet redPlayer = new ScoreSheet();
    // 白選手
    public ScoreSheet whitePlayer = new ScoreSheet();
    // 試合ステージ
    public Rank round = Rank.none;
    // 有効打突
    public String strikes = "";

    /**
     * Package-private, so only code in this package, such as Match2 when building or loading
     * bouts, can create instances.
     */
    Game() {
    }
    /**
     * Keys each game's map by its list position as a string ("0", "1", ...), which is the scheme
     * Match2.loadFromMap reads back in order. An empty list gives an empty map.
     */
    public static Map<String, Object> toResultsMap(List<Game> games) {
        Map<String, Object> section = new HashMap<>();
        for (int i = 0; i < games.size(); i++) {
            Game game = games.get(i);

            section.put("" + i, game.toMap());
        }
        return section;
    }
    public void loadFromMap(Map<String, Object> map) {
        if (map.containsKey("rn")) {
            this.redPlayer.label = (String)map.get("rn");
        }
        if (map.containsKey("rs")) {
            // The section is loaded into the existing ScoreSheet's state instead of replacing the
            // sheet, so a label already set from rn is kept.
            Map<String, Object> redSection = (Map<String, Object>)map.get("rs");
            this.redPlayer.state.loadFromMap(redSection);
        }
        if (map.containsKey("wn")) {
            this.whitePlayer.label = (String)map.get("wn");
        }
        if (map.containsKey("ws")) {
            Map<String, Object> whiteSection = (Map<String, Object>)map.get("ws");
            this.whitePlayer.state.loadFromMap(whiteSection);
        }
        if (map.containsKey("stats")) {
            Map<String, Object> statsSection = (Map<String, Object>)map.get("stats");
            if (statsSection.containsKey("strikes")) {
                this.strikes = (String)statsSection.get("strikes");
            }
        }
        if (map.containsKey("d")) {
            this.description = (String)map.get("d");
        }
        if (map.containsKey("isRep")) {
            // isRep and ext must be stored as booleans, because any other type fails the cast.
            this.tiebreak = (boolean)map.get("isRep");
        }
        if (map.containsKey("ext")) {
            this.extended = (boolean)map.get("ext");
        }
        if (map.containsKey("duration")) {
            // Any number type is taken, as a store gives a whole number back as a Long.
            this.duration = ((Number)map.get("duration")).doubleValue();
        }
    }
    public int[] getPoints() {
        return new int[]{redPlayer.getPointCount(), whitePlayer.getPointCount()};
    }
    /**
     * True once either side holds an unearned mark.
     */
    public boolean hasUnearned() {
        return redPlayer.hasUnearned() || whitePlayer.hasUnearned();
    }
    /**
     * Null or any other side gives an empty string.
     */
    public String getPlayerName(Color2 side) {
        if (side == Color2.red) {
            return redPlayer.label;
        } else if (side == Color2.white) {
            return whitePlayer.label;
        }
        return "";
    }
    /**
     * A draw returns draw for either side, and a side other than red or white gets none. For
     * example, points of 2 to 1 make red the winner, so red gets win and white gets loss.
     */
    public Outcome getResultFor(Color2 side) {
        Side winner = getWinnerSide();
        if (winner == Side.draw) {
            return Outcome.draw;
        }
        if (side == Color2.red) {
            if (winner == Side.red) {
                return Outcome.win;
            } else if (winner == Side.white) {
              return  Outcome.loss;
            }
        } else if (side == Color2.white) {
            if (winner == Side.red) {
                return Outcome.loss;
            } else if (winner == Side.white) {
                return Outcome.win;
            }
        }

        return Outcome.none;
    }
    public void setRound(int index, Match.Format format) {

        // Indices outside 0 to 14 get Rank.none. The others are mapped by Rank.fromIndexFor for
        // the given format.
        if (index < 0 || index >= 15) {
            this.round = Rank.none;
        } else {
            this.round = Rank.fromIndexFor(index, format);
        }
    }
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> statsSection = new HashMap<>();
        statsSection.put("strikes", this.strikes);
        map.put("rn", this.redPlayer.label);
        map.put("wn", this.whitePlayer.label);
        map.put("rs", this.redPlayer.toMap());
        map.put("ws", this.whitePlayer.toMap());
        // The winner is derived from the current points at write time. For example, 1 against 0
        // writes Side.red's label "red".
        map.put("winner", getWinnerSide().label);
        map.put("d", this.description);
        map.put("isRep", this.tiebreak);
        map.put("ext", this.extended);
        map.put("duration", this.duration);
        map.put("stats", statsSection);
        return map;
    }
    /**
     * The higher getPointCount value wins; equal values are a draw.
     */
    public Side getWinnerSide() {
        int r = this.redPlayer.getPointCount();
        int w = this.whitePlayer.getPointCount();

        if (r == w) {
            return Side.draw;
        } else if (r > w) {
            return Side.red;
        } else {
            return Side.white;
        }
    }
}
