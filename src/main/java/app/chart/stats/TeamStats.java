/*
 * Builds one team's statistics from a list of matches. Each team match the team played adds the
 * team result once to seasonTracker. Every counted game in it then adds its result to the round
 * slot for its position and to a MatchupRecord per player, created the first time that player
 * appears. Averages over players treat each player equally, however many games they played. Sort
 * methods either reorder matchups in place or return sorted copies of the round list.
 */
package app.chart.stats;

import app.kendo.stats.Color2;
import app.kendo.stats.Game;
import app.kendo.stats.Match;
import app.kendo.stats.Match2;
import app.kendo.stats.Outcome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeamStats
{
    public String teamName;
    public SeasonTracker seasonTracker;
    public List<MatchupRecord> matchups;

    public TeamStats( String teamName )
    {
        this.teamName = teamName;
        seasonTracker = new SeasonTracker();
        matchups = new ArrayList<MatchupRecord>();
    }

    public TeamStats(List<Match2> matchesList, String myTeamName )
    {
        this.teamName = myTeamName;

        seasonTracker = new SeasonTracker();
        matchups = new ArrayList<MatchupRecord>();
        for (Match2 match : matchesList)
        {
            // addFromMatch checks the type again, so the opponent constructor also keeps only team
            // matches.
            if (match.meta.matchType != Match.MatchType.team)
                continue; // not a team match

            addFromMatch( match );
        }
    }

    public TeamStats(List<Match2> matchesList, String myTeamName, String opponentTeamName )
    {
        this.teamName = myTeamName;

        seasonTracker = new SeasonTracker();
        matchups = new ArrayList<MatchupRecord>();
        for (Match2 match : matchesList)
        {
            if (! match.isSameMatchup(myTeamName, opponentTeamName))
                continue; // different matchup

            addFromMatch( match );
        }
    }

    public void addFromMatch( Match2 match )
    {
        if (match.meta.matchType != Match.MatchType.team)
            return;

        // A null side means the team did not play, and the match then adds nothing.
        Color2 myColor = match.getSideOfTeam(teamName);
        if (myColor == null)
            return; // this team wasn't involved in this match

        Outcome outcome = match.resultFor(teamName); // reflects team outcome
        // The team result goes into the season total once per match, while round slots below get
        // one result per game, so seasonTotal counts matches and rounds count games.
        seasonTracker.addOutcome( outcome );  // season totals

        for (Game game : match.games)
        {
            // Tiebreak games and hasUnearned() games are left out of both round and matchup
            // counts.
            if (game.tiebreak || game.hasUnearned())
                continue;

            // A game with no player name on this side is skipped before any counting.
            String playerName = game.getPlayerName(myColor);
            if (playerName.isEmpty())
                continue;

            seasonTracker.recordRound( game.getResultFor(myColor), game.round); // tracks win/loss for the round position

            // Looked up by team and player; teamName is always this team here, so in effect there
            // is one record per player name.
            MatchupRecord record = findMatchup( teamName, playerName );
            if (record != null)
                record.addGame(game, myColor);
            else
            {
                MatchupRecord newRecord = new MatchupRecord(teamName, playerName);
                // addGame also counts the outcome in the record's own tracker, so player totals
                // count games rather than matches.
                newRecord.addGame(game, myColor);
                matchups.add(newRecord);
            }
        }
    }

    /**
     * This is an unweighted mean of per-player rates: a rate of 1.0 over 10 games and a rate of
     * 2.0 over 1 game give 1.5.
     */
    public float getAverageAllowedRate()
    {
        if (matchups.size() == 0)
            return 0f;
        float sum = 0f;
        for( MatchupRecord item : matchups )
        {
            sum += item.getAllowedRate();
        }
        return sum / matchups.size();
    }

    public MatchupRecord findMatchup(String team, String player)
    {
        for( MatchupRecord item : matchups )
        {
            if (item.playerName.equals( player ) && item.teamName.equals(team))
                return item;
        }
        return null;
    }

    /**
     * Each player's tally is a set of shares summing to 1, or all zeros with no cards, so the sum
     * is renormalized. Men 1.0 plus men 0.5 and kote 0.5 add to men 1.5 and kote 0.5, which divide
     * by 2 to 0.75 and 0.25. With no cards anywhere the result stays zero.
     */
    public Tally getAllowedAverageTally()
    {
        Tally sum = new Tally();
        if (matchups.size() == 0)
            return sum;


        for( MatchupRecord item : matchups )
        {
            sum = sum.plus( item.getAllowedAverageTally() );
        }

        return sum.divide(sum.total());
    }

    public WinLossRecord getAverageRecord()
    {
        return seasonTracker.getAverageRecord();
    }

    /**
     * Uses the same per-player weighting as getAllowedAverageTally, applied to scored cards.
     */
    public Tally getScoredAverageTally()
    {
        Tally sum = new Tally();
        if (matchups.size() == 0)
            return sum;

        for( MatchupRecord item : matchups )
        {
            sum = sum.plus( item.getScoredAverageTally() );
        }

        return sum.divide(sum.total());
    }

    /**
     * Unweighted mean over players, as in getAverageAllowedRate.
     */
    public float getAverageScoredRate()
    {
        if (matchups.size() == 0)
            return 0f;
        float sum = 0f;
        for( MatchupRecord item : matchups )
        {
            sum += item.getScoredRate();
        }
        return sum / matchups.size();
    }

    /**
     * Sorts matchups in place, ascending by allowed rate, and returns the same list.
     */
    public List<MatchupRecord> sortByAllowedRate()
    {
        // Collections.sort is stable, so players with equal rates keep their previous relative
        // order.
        Collections.sort(matchups, new Comparator<MatchupRecord>()
        {
            @Override
            public int compare(final MatchupRecord object1, final MatchupRecord object2)
            {
                if (object1.getAllowedRate() > object2.getAllowedRate()) return 1;
                else return object1.getAllowedRate() < object2.getAllowedRate() ? -1 : 0;
            }
        });

        return matchups;
    }

    /**
     * Returns a copy of seasonTracker.rounds, descending by loss share, so the list that
     * recordRound and getRoundRecord index by Rank.index() keeps its order. An empty round counts
     * as a share of 0.
     */
    public List<RoundRecord> sortSeasonsByLosses()
    {
        // The copy shares the RoundRecord objects; since recordRound replaces records, later
        // updates do not show in this copy.
        List<RoundRecord> rounds = new ArrayList<RoundRecord>(seasonTracker.rounds);
        Collections.sort(rounds, new Comparator<RoundRecord>()
        {
            @Override
            public int compare(final RoundRecord object1, final RoundRecord object2)
            {
                // Compares loss shares, not counts: 1 loss out of 1 (1.0) ranks above 3 losses out
                // of 6 (0.5).
                if (object1.divide(object1.total()).losses < object2.divide(object2.total()).losses) return 1;
                else return object1.divide(object1.total()).losses > object2.divide(object2.total()).losses ? -1 : 0;
            }
        });
        return rounds;
    }

    /**
     * Sorts in place, descending by scored rate.
     */
    public List<MatchupRecord> sortByScoredRate()
    {
        Collections.sort(matchups, new Comparator<MatchupRecord>()
        {
            @Override
            public int compare(final MatchupRecord object1, final MatchupRecord object2)
            {
                if (object1.getScoredRate() < object2.getScoredRate()) return 1;
                else return object1.getScoredRate() > object2.getScoredRate() ? -1 : 0;
            }
        });
        return matchups;
    }

    /**
     * Sorts in place by win share from getRecord, not by win count: 1 win out of 1 (1.0) comes
     * before 3 wins out of 4 (0.75).
     */
    public List<MatchupRecord> sortByWins()
    {
        Collections.sort(matchups, new Comparator<MatchupRecord>()
        {
            @Override
            public int compare(final MatchupRecord object1, final MatchupRecord object2)
            {
                if (object1.getRecord().wins < object2.getRecord().wins) return 1;
                else return object1.getRecord().wins > object2.getRecord().wins ? -1 : 0;
            }
        });
        return matchups;
    }

    /**
     * Returns a copy of the rounds list, descending by win share, leaving Rank.index() lookups as
     * they were.
     */
    public List<RoundRecord> sortSeasonsByWins()
    {
        List<RoundRecord> rounds = new ArrayList<RoundRecord>(seasonTracker.rounds);
        Collections.sort(rounds, new Comparator<RoundRecord>()
        {
            @Override
            public int compare(final RoundRecord object1, final RoundRecord object2)
            {
                // Shares are recomputed through divide on each comparison; a round with no games
                // has share 0 and sorts after any round with a win.
                if (object1.divide(object1.total()).wins < object2.divide(object2.total()).wins) return 1;
                else return object1.divide(object1.total()).wins > object2.divide(object2.total()).wins ? -1 : 0;
            }
        });
        return rounds;
    }
}
