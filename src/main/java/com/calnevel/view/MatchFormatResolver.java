/*
 * Picks a fixed match size from four name lists by taking the smallest list size and accepting
 * only exactly 7, 5 or 3. Each MatchFormat constant carries a cell array whose length equals that
 * size.
 */
package com.calnevel.view;

import java.util.ArrayList;

public class MatchFormatResolver
{
    public static enum MatchFormat
    {
        Three(new String[]{"", "", ""}),
        Five(new String[]{"", "", "", "", ""}),
        Seven(new String[]{"", "", "", "", "", "", ""});

        String[] cells;

        MatchFormat(String[] texts){
            cells = texts;
        }

        public String[] getCells(){
            return cells;
        }
    }

    public static enum Team
    {
        TeamA, TeamB
    }

    public static MatchFormat getMatchFormat(ArrayList<String> playerA_Teams, ArrayList<String> playerA_Members, ArrayList<String> playerB_Teams, ArrayList<String> playerB_Members){
        int teamA = playerA_Teams.size();
        int teamB = playerB_Teams.size();
        int membersA = playerA_Members.size();
        int membersB = playerB_Members.size();
        MatchFormat result = null;

        // The minimum runs over all four lists, e.g. sizes 7, 7, 5, 7 give 5 and so Five. A
        // minimum of 6 or 0 matches nothing and returns null, and a null list throws.
        int minValue = Math.min(Math.min(teamA, teamB), Math.min(membersA, membersB));
        if( minValue == 7)
            result = MatchFormat.Seven;
        else if( minValue == 5)
            result = MatchFormat.Five;
        else if( minValue == 3)
            result = MatchFormat.Three;
        else
            result = null;

        return result;
    }
}
