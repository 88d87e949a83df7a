/*
 * Adds one individual bout's two player names and two score strings to the shared match fields. It
 * also turns the share flag into the "true"/"false" text that IndividualMatchDatabase stores and
 * reads back. setPlayer and setScore pick the side by Team: TeamA fills the A fields and any other
 * value fills the B fields.
 */
package app.kendo.stats;

import com.system.cirport.TextNormalizer;

public class IndividualMatch extends BaseMatch {

    public String teamAPlayer = "";
    public String teamBPlayer = "";

    public String teamAScore = "";
    public String teamBScore = "";

    public IndividualMatch () {
        super();
    }

    public String getShareText () {
        if (this.share) {
            return "true";
        } else {
            return "false";
        }
    }

    public void setPlayer (String player, Team team) {
        if (team == Team.TeamA) {
            teamAPlayer = TextNormalizer.normalize(player);
        } else {
            teamBPlayer = TextNormalizer.normalize(player);
        }
    }

    public void setScore (String score, Team team) {
        if (team == Team.TeamA) {
            teamAScore = score;
        } else {
            teamBScore = score;
        }
    }

    /**
     * Only the exact text "true" sets the flag. Any other text, including "TRUE", clears it, and a
     * null argument throws NullPointerException.
     */
    public void setShare (String shareStr) {
        if (shareStr.equals("true")) {
            this.share = true;
        } else {
            this.share = false;
        }
    }

    /**
     * Leaves out the player, score, prefecture, memo, video file and updatedAt fields.
     */
    public String toString () {
        return "id: " + id + ", Ver: " + version + ", GameName: " + gameName + ", Round: " + round +
                ", TeamAName: " + teamAName + ", TeamBName: " + teamBName + ", Result: " + result + ", Score: " + score +
                ", Date: " + createdAt + ", Tag: " + tag + ", FileName: " + fileName +
                ", Identifier: " + identifier + ", Share: " + share + ", Others1: " + others1 + ", Others2: " + others2;
    }
}
