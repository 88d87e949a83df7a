/*
 * Win, loss and draw counts for one round position, updated by copying rather than in place.
 */
package app.chart.stats;

import app.kendo.stats.Outcome;
import app.kendo.stats.Rank;

public class RoundRecord extends WinLossRecord
{
    public Rank position;


    RoundRecord()
    {
        position = Rank.none;
    }

    RoundRecord(Rank position)
    {
        this.position = position;
    }

    RoundRecord (RoundRecord other)
    {
        super( other );
        this.position = other.position;
    }

    @Override
    public RoundRecord addOutcome(Outcome outcome)
    {
        // Works on a copy, so position is kept and the receiver is unchanged, and callers must
        // store the returned record. The inherited divide and multiply return a plain
        // WinLossRecord without position.
        RoundRecord sum = new RoundRecord(this);
        if (outcome == Outcome.win)
            sum.wins += 1;
        else if (outcome == Outcome.loss)
            sum.losses += 1;
        else if (outcome == Outcome.draw)
            sum.draws += 1;
        return sum;
    }
}
