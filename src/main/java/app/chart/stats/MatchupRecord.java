package app.chart.stats;

import app.kendo.stats.Color2;
import app.kendo.stats.Game;
import app.kendo.stats.Match2;
import app.kendo.stats.Outcome;

import java.util.List;

/**
 * Stats of one player of a team: win/loss/draw counts through seasonTracker, plus the cards from each
 * game, split into two bucket sets.
 */
public class MatchupRecord
{
    public String teamName = "";
    public String playerName = "";
    public SeasonTracker seasonTracker;
    public OutcomeBuckets scoredCards;
    public OutcomeBuckets allowedCards;

    public MatchupRecord(String teamName,  String playerName)
    {
        seasonTracker = new SeasonTracker();
        scoredCards = new OutcomeBuckets();
        allowedCards = new OutcomeBuckets();

        this.teamName = teamName;
        this.playerName = playerName;
    }

    /**
     * Skips games that are null or hasUnearned(), and games where the side cannot be resolved.
     */
    public static MatchupRecord collectFrom(List<Match2> matchesList, String team, String player, String opponentTeam, String opponentPlayer)
    {
        MatchupRecord record = new MatchupRecord(team,  player);

        for (Match2 match : matchesList)
        {
            Game game = match.findGameBetween(team, player, opponentTeam, opponentPlayer);
            if (game == null || game.hasUnearned())
                    continue;
            Color2 teamColor = match.getSideOfPlayer(team, player);
            if (game != null && teamColor != null)
            {
                record.addGame(game, teamColor);
            }
        }

        return record;
    }

    /**
     * Games with hasUnearned() are ignored here too. Each outcome counts toward both the season
     * total and its round's record.
     */
    public void addGame(Game game, Color2 myColor)
    {
        if (game.hasUnearned())
            return;
        Outcome outcome = game.getResultFor(myColor);
        seasonTracker.addOutcome(outcome);  // season totals
        seasonTracker.recordRound(outcome, game.round); // tracks win/loss for the round position

        // On the white side the players are swapped, so scoredCards always holds this team's
        // player's cards and allowedCards the other player's. Any other color adds no cards but
        // still counts the outcome.
        if (myColor == Color2.red)
        {
            scoredCards.addAll(game.redPlayer.state);
            allowedCards.addAll(game.whitePlayer.state);
        }
        else if (myColor == Color2.white)
        {
            allowedCards.addAll(game.redPlayer.state); // they were red
            scoredCards.addAll(game.whitePlayer.state);
        }
    }

    /**
     * Cards per game, not a fraction of games, so it can exceed 1. For example, 6 cards over 4
     * games gives 1.5.
     */
    public float getAllowedRate()
    {
        return allowedCards.getShare(this.seasonTracker.getTotalGames());
    }

    public float getAverageLosses()
    {
        return seasonTracker.getAverageRecord().losses;
    }

    /**
     * Both tally getters give each kind's share of the cards, and both give all zeros when there
     * are no cards.
     */
    public Tally getAllowedTally()
    {
        return allowedCards.getAverageTally();
    }

    public Tally getAllowedAverageTally()
    {
        return allowedCards.getCountTally().divide(allowedCards.getTotalCount());
    }

    public WinLossRecord getRecord()
    {
        return seasonTracker.getAverageRecord();
    }

    public Tally getScoredTally()
    {
        return scoredCards.getAverageTally();
    }

    public Tally getScoredAverageTally()
    {
       return scoredCards.getCountTally().divide( scoredCards.getTotalCount() );
    }

    public float getScoredRate()
    {
        return scoredCards.getShare(this.seasonTracker.getTotalGames());
    }

    public int getLosses() {
        return (int)seasonTracker.seasonTotal.losses;
    }
    public int getTotalGames() {
        return (int)seasonTracker.seasonTotal.total();
    }

    /**
     * Returns the same value as getTotalGames.
     */
    public int getTotalMatches() {
        return (int)seasonTracker.seasonTotal.total();
    }

    public int getWins() {
        return (int)seasonTracker.seasonTotal.wins;
    }

    public float getAverageWinsValue() {
        return seasonTracker.getAverageRecord().wins;
    }

    /**
     * Unlike collectFrom, this resolves the side first and looks up the game by the two names
     * only.
     */
    public MatchupRecord(List<Match2> matchesList, String teamName, String playerName)
    {
        seasonTracker = new SeasonTracker();
        scoredCards = new OutcomeBuckets();
        allowedCards = new OutcomeBuckets();

        this.teamName = teamName;
        this.playerName = playerName;

        for (Match2 match : matchesList)
        {
            Color2 teamColor = match.getSideOfPlayer(teamName, playerName);
            if (teamColor != null)
            {
                Game game = match.findGameOfPlayer(teamName, playerName);
                if (game != null && !game.hasUnearned())
                {
                    addGame(game, teamColor);
                }
            }
        }
    }
}
