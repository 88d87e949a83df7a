package app.chart.stats;

/**
 * Six per-kind values, holding raw counts or fractions depending on the source.
 */
public class Tally
{
    public float wins = 0f;
    public float losses = 0f;
    public float draws = 0f;
    public float penalties = 0f;
    public float holds = 0f;
    public float unearned = 0f;

    Tally () {}
    Tally( float wins_, float losses_, float draws_, float penalties_, float holds_, float unearned_)
    {
        this.wins = wins_;
        this.losses = losses_;
        this.draws = draws_;
        this.penalties = penalties_;
        this.holds = holds_;
        this.unearned = unearned_;
    }

    /**
     * Returns a new Tally; neither operand is changed.
     */
    public Tally plus(Tally other)
    {
        final Tally sum = new Tally();
        sum.wins = this.wins + other.wins;
        sum.losses = this.losses + other.losses;
        sum.draws = this.draws + other.draws;
        sum.penalties = this.penalties + other.penalties;
        sum.holds = this.holds + other.holds;
        sum.unearned = this.unearned + other.unearned;
        return sum;
    }

    /**
     * A zero divisor gives all zeros, so empty data yields zeros rather than NaN.
     */
    public Tally divide(float den)
    {
        if (den == 0f)
            return multiply(0);
        Tally result = new Tally();
        result.wins = wins / den;
        result.losses = losses / den;
        result.draws = draws / den;
        result.penalties = penalties / den;
        result.holds = holds / den;
        result.unearned = unearned / den;
        return result;
    }

    public Tally multiply(float coef)
    {
        Tally result = new Tally();
        result.wins = wins * coef;
        result.losses = losses * coef;
        result.draws = draws * coef;
        result.penalties = penalties * coef;
        result.holds = holds * coef;
        result.unearned = unearned * coef;
        return result;
    }


    public float total()
    {
        return wins + losses + draws + penalties + holds + unearned;
    }

    /**
     * The order matches the constructor, unlike WinLossRecord.toWdlArray, which puts draws second.
     */
    public float[] toArray()
    {
        float[] data = { wins, losses, draws, penalties, holds, unearned };
        return data;
    }
}
