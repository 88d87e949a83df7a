package app.kendo.stats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.DateUtils;

public class MatchQueries {

    /**
     * Result keeps first-seen order. A null name throws at isEmpty.
     */
    public static List<String> collectPlayerNames (List<Match2> matches, String teamName) {
        List<String> names = new ArrayList<>();
        // Traverse all matches to collect names of all players in the given team.
        for (Match2 match : matches) {
            List<String> tmpNames = match.getPlayerNames(teamName);
            for (String tmpName : tmpNames) {
                // Collect non-blanked unique names.
                if (! names.contains(tmpName) && ! tmpName.isEmpty()) {
                    names.add(tmpName);
                }
            }
        }
        return names;
    }

    /**
     * Exact, case-sensitive match against either side. A null team name on a match throws.
     */
    public static List<Match2> filterByTeamName (List<Match2> matches, String teamName) {
        List<Match2> matchObjs = new ArrayList<>();
        for (Match2 match : matches) {
            if (match.redTeamName.equals(teamName) || match.whiteTeamName.equals(teamName)) {
                matchObjs.add(match);
            }
        }
        return matchObjs;
    }

    public static List<Match2> filterMatches (List<Match2> matches, String redName, String whiteName, String redPlayer, String whitePlayer, Date startDate, Date endDate) {
        List<Match2> outputMatches = new ArrayList<>();
        // The end date moves to the end of its day, so matches later that day still pass. For
        // example, 2/3 00:00 becomes 2/3 23:59:59.
        endDate = (endDate != null) ? DateUtils.withTime(endDate, 23, 59, 59, 999) : null;

        for (Match2 match : matches) {
            // Skip matches with more than seven sets.
            if (Match.Format.seven.getSetCount() < match.meta.format.getSetCount()) {
                continue;
            }

            // The date range applies only when both bounds are given. A lone start or end is
            // ignored.
            if (startDate != null && endDate != null) {
                // If date range is specified, filter by this.
                if (! DateUtils.isBetween(startDate, match.meta.date, endDate)) {
                    continue;
                }
            }

            // Try to filter by redName.
            if (redName != null && ! redName.isEmpty()) {
                if (! match.hasTeam(redName)) {
                    continue;
                }

                // Try to filter by whiteName with redName.
                if (whiteName != null && ! whiteName.isEmpty()) {
                    if (! match.hasTeam(whiteName)) {
                        continue;
                    }

                    if (redPlayer != null && ! redPlayer.isEmpty()) {
                        // filter by redPlayer

                        if (! match.hasPlayerOnTeam(redName, redPlayer)) {
                            continue;
                        }

                        // Try to filter by whitePlayer with both of 'redName' and 'redPlayer'
                        if (whitePlayer != null && ! whitePlayer.isEmpty()) {
                            if (! match.hasPlayerOnTeam(whiteName, whitePlayer)) {
                                continue;
                            }

                            if (! match.isGameBetween(redName, redPlayer, whiteName, whitePlayer)) {
                                continue;
                            }

                            // put this match to output.
                            outputMatches.add(match);
                        } else {
                            // put this match to output.
                            outputMatches.add(match);
                        }
                    } else if (whitePlayer != null && ! whitePlayer.isEmpty()) {
                        // filter by whitePlayer

                        if (! match.hasPlayerOnTeam(whiteName, whitePlayer)) {
                            continue;
                        }

                        // put this match to output.
                        outputMatches.add(match);
                    } else {
                        // put this match to output.
                        outputMatches.add(match);
                    }
                } else {
                    // put this match to output.
                    outputMatches.add(match);
                }
            } else {
                // put this match to output.
                outputMatches.add(match);
            }
        }

        return outputMatches;
    }

    /**
     * Red name before white for each match, in first-seen order. Empty names are skipped.
     */
    public static List<String> collectTeamNames (List<Match2> matches) {
        List<String> names = new ArrayList<>();
        // Traverse all matches to collect the names of both teams.
        for (Match2 match : matches) {
            // Collect non-blanked unique names.
            if (! names.contains(match.redTeamName) && ! match.redTeamName.isEmpty()) {
                names.add(match.redTeamName);
            }
            // Collect non-blanked unique names.
            if (! names.contains(match.whiteTeamName) && ! match.whiteTeamName.isEmpty()) {
                names.add(match.whiteTeamName);
            }
        }
        return names;
    }
}
