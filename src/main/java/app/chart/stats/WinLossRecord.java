/*
 * Counts of wins, losses and draws, held as floats so the same type carries raw counts and shares.
 * addOutcome, divide and multiply each return a new record.
 */
package app.chart.stats;

import app.kendo.stats.Outcome;

public class WinLossRecord
{
    public float wins = 0;
    public float losses = 0;
    public float draws = 0;

    WinLossRecord() {}

    WinLossRecord(WinLossRecord other)
    {
        this.wins = other.wins;
        this.losses = other.losses;
        this.draws = other.draws;
    }

    public WinLossRecord addOutcome(Outcome outcome)
    {
        // A result other than win, loss or draw still returns a copy, with the counts unchanged.
        WinLossRecord sum = new WinLossRecord(this);
        if (outcome == Outcome.win)
            sum.wins += 1;
        else if (outcome == Outcome.loss)
            sum.losses += 1;
        else if (outcome == Outcome.draw)
            sum.draws += 1;
        return sum;
    }

    public WinLossRecord divide(float den)
    {
        // A zero denominator gives all zeros instead of NaN.
        if (den == 0f)
            return multiply(0);
        WinLossRecord result = new WinLossRecord();
        result.wins = wins / den;
        result.losses = losses / den;
        result.draws = draws / den;
        return result;
    }

    public WinLossRecord multiply(float coef)
    {
        WinLossRecord result = new WinLossRecord();
        result.wins = wins * coef;
        result.losses = losses * coef;
        result.draws = draws * coef;
        return result;
    }

    /**
     * 2 wins, 1 loss and 1 draw give 0.5, 0.25 and 0.25; an empty record stays all zeros through
     * divide's zero check.
     */
    public WinLossRecord average()
    {
        return divide(total());
    }


    public float total()
    {
        return wins + losses + draws;
    }

    public float[] toWdlArray()
    {
        // The order is wins, draws, losses, so draws sit in the middle.
        float[] data = { wins, draws, losses};
        return data;
    }
}
