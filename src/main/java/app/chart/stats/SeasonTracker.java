/*
 * Keeps a running total of outcomes plus one RoundRecord per round position. Records are replaced
 * rather than changed in place, so each update assigns the returned copy back. addOutcome and
 * recordRound are separate, so a caller can count a result in the total and the rounds at
 * different levels.
 */
package app.chart.stats;

import app.kendo.stats.Outcome;
import app.kendo.stats.Rank;

import java.util.ArrayList;
import java.util.List;

public class SeasonTracker
{
    public WinLossRecord seasonTotal;
    public List<RoundRecord> rounds;

    SeasonTracker()
    {
        seasonTotal = new WinLossRecord();
        rounds = new ArrayList<RoundRecord>();

        // There are fifteen slots, and slot i holds Rank.fromIndex(i). recordRound and
        // getRoundRecord index by Rank.index(), so a rank index outside 0 to 14 throws.
        for (int i = 0; i < 15; ++i)
            rounds.add(new RoundRecord(Rank.fromIndex(i)));
    }

    public void addOutcome(Outcome outcome)
    {
        if (outcome == Outcome.none)
            return;
        seasonTotal = seasonTotal.addOutcome(outcome); // cumulative stats

    }

    public void recordRound(Outcome outcome, Rank roundPos)
    {
        if (outcome == Outcome.none)
            return;
        if (roundPos == Rank.none)
            return;

// cumulative stats
        RoundRecord roundRecord = getRoundRecord(roundPos);
        if (roundRecord != null)
        {
            rounds.set(roundPos.index(), roundRecord.addOutcome(outcome));
        }
    }

    public RoundRecord getRoundRecord(Rank roundPos)
    {
        if (roundPos != Rank.none)
            return rounds.get(roundPos.index());

        return null;
    }

    public WinLossRecord getAverageRecord()
    {
        // Returns shares summing to 1: for example, 3 wins and 1 loss give 0.75 and 0.25. An empty
        // season gives all zeros.
        if (seasonTotal.total() == 0f)
            return new WinLossRecord();

        return seasonTotal.average();
    }

    public float getTotalGames()
    {
        return seasonTotal.total();
    }
}
