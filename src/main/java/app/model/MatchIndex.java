/*
 * Records which team and player stand on the red and white sides of a match, along with the count
 * maps it inherits from Roster. toMap writes the counts under "teams" and "players" and each side
 * as a {"team","player"} map under "r" or "w". updateFromMap reads that same layout back.
 * recordPick and the reset methods change the side fields and the count maps together.
 */
package app.model;

import app.kendo.stats.Color2;
import app.kendo.stats.Roster;

import java.util.HashMap;
import java.util.Map;

public class MatchIndex extends Roster {

    public String redTeam = "";
    public String redPlayer = "";
    public String whiteTeam = "";
    public String whitePlayer = "";

    @Override
    public Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<>();
        final Map<String, Object> redMap = new HashMap<>();
        redMap.put("team", redTeam);
        redMap.put("player", redPlayer);
        final Map<String, Object> whiteMap = new HashMap<>();
        whiteMap.put("team", whiteTeam);
        whiteMap.put("player", whitePlayer);
        // The Roster maps themselves go into the result, not copies, so later changes to the
        // counts show through the returned map.
        map.put("teams", teamCounts);
        map.put("players", playerCounts);
        map.put("r", redMap);
        map.put("w", whiteMap);
        return map;
    }
    /**
     * Reads back what toMap writes: the count maps through Roster.fromMap, then the "r" and "w"
     * sides. Absent keys keep their current values.
     */
    public void updateFromMap(Map<String, Object> map) {
        fromMap(map);
        if (map.containsKey("r")) {
            final Map<String, Object> redMap = (Map<String, Object>) map.get("r");
            // A side map that lacks "team" or "player" sets that field to null rather than keeping
            // the old value.
            redTeam = (String) redMap.get("team");
            redPlayer = (String) redMap.get("player");
        }
        if (map.containsKey("w")) {
            final Map<String, Object> whiteMap = (Map<String, Object>) map.get("w");
            whiteTeam = (String) whiteMap.get("team");
            whitePlayer = (String) whiteMap.get("player");
        }
    }
    public void resetAll() {
        // Clears both sides and both count maps.
        resetPlayers();
        resetTeams();
    }
    public void resetPlayers() {
        this.redPlayer = "";
        this.whitePlayer = "";
        this.playerCounts.clear();
    }
    public void resetTeams() {
        this.redTeam = "";
        this.whiteTeam = "";
        this.teamCounts.clear();
    }
    /**
     * Any color other than red, including null, fills the white side. Example: recordPick("A",
     * "B", red) sets redTeam "A" and redPlayer "B", and puts "A"→1 in teamCounts and "B"→1 in
     * playerCounts.
     */
    public void recordPick(String team, String player, Color2 color) {
        if (color == Color2.red) {
            this.redTeam = team;
            this.redPlayer = player;
        }
        else {
            this.whiteTeam = team;
            this.whitePlayer = player;
        }
        // An empty name is counted under a fixed placeholder key instead of "". team and player
        // must be non-null, since isEmpty runs on them.
        if (team.isEmpty()) {
            this.teamCounts.put("xedni_ytpme", 1);
        }
        else {
            // put sets the count to 1, not adds to it, so picking the same team twice still leaves
            // 1.
            this.teamCounts.put(team, 1);
        }
        if (player.isEmpty()) {
            this.playerCounts.put("xedni_ytpme", 1);
        }
        else {
            this.playerCounts.put(player, 1);
        }
    }
}
