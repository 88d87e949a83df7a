/*
 * Holds team and player names in two forms, as sorted unique lists and as maps of name to 1, and
 * converts itself to and from a string-keyed map. setTeamNames and setPlayerNames rebuild both
 * forms from scratch. toMap writes the two maps and the two lists, while fromMap reads back only
 * the two maps and leaves the lists as they are.
 */
package app.kendo.stats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Roster implements Serializable {
    public Map<String, Integer> teamCounts;
    public Map<String, Integer> playerCounts;

    public List<String> teamNames;
    public List<String> playerNames;

    public Roster () {
        teamCounts = new HashMap<>();
        playerCounts = new HashMap<>();
        teamNames = new ArrayList<>();
        playerNames = new ArrayList<>();
    }

    public void fromMap (Map<String, Object> roster) {

        // Both maps are replaced by the stored objects through unchecked casts, so a value that is
        // not an Integer fails only when it is read as one.
        if (roster.containsKey("teams")) {
            teamCounts = (Map<String, Integer>) roster.get("teams");
        }
        if (roster.containsKey("players")) {
            playerCounts = (Map<String, Integer>) roster.get("players");
        }
    }

    public void setPlayerNames (String[] playerNameStrArr) {
        List<String> names = new ArrayList<>();
        for (String str : playerNameStrArr) {
            names.add(str);
        }
        this.setPlayerNames(names);
    }

    public void setPlayerNames (List<String> names) {
        this.playerCounts = new HashMap<>();
        this.playerNames.clear();

        // Sorting a copy leaves the caller's list in its order; a null name throws
        // NullPointerException in the sort or the isEmpty check.
        String[] namesArr = names.toArray(new String[]{});
        Arrays.sort(namesArr);

        // Every name maps to 1, not to a count of repeats. An empty name is stored under a fixed
        // placeholder key while the list keeps the empty string. E.g. ["b", "a", "", "a"] sorts to
        // ["", "a", "a", "b"], giving map keys placeholder, a and b, and the list ["", "a", "b"].
        for (String str : namesArr) {
            if (! str.isEmpty()) {
                playerCounts.put(str, 1);
            } else {
                playerCounts.put("xedni_ytpme", 1);
            }

            if (! this.playerNames.contains(str)) {
                playerNames.add(str);
            }
        }
    }

    public void setTeamNames (String[] teamNameStrArr) {
        List<String> teams = new ArrayList<>();
        for (String str : teamNameStrArr) {
            teams.add(str);
        }
        this.setTeamNames(teams);
    }

    public void setTeamNames (List<String> teams) {
        this.teamCounts = new HashMap<>();
        this.teamNames.clear();

        // Same steps as setPlayerNames, applied to team names.
        String[] teamsArr = teams.toArray(new String[]{});
        Arrays.sort(teamsArr);

        for (String str : teamsArr) {
            if (! str.isEmpty()) {
                teamCounts.put(str, 1);
            } else {
                teamCounts.put("xedni_ytpme", 1);
            }

            if (! this.teamNames.contains(str)) {
                teamNames.add(str);
            }
        }
    }

    public Map<String, Object> toMap () {
        Map<String, Object> roster = new HashMap<>();
        roster.put("teams", this.teamCounts);
        roster.put("players", this.playerCounts);
        roster.put("teamsArr", this.teamNames);
        roster.put("playersArr", this.playerNames);
        return roster;
    }
}
