/*
 * Six per-kind card values, used both as raw counts and, after divide, as shares. Each arithmetic
 * method returns a new Tally and leaves the receiver as it was.
 */
package app.chart.stats;

public class Tally
{
    public float men = 0f;
    public float kote = 0f;
    public float dou = 0f;
    public float tsuki = 0f;
    public float violation = 0f;
    public float unearned = 0f;

    Tally () {}
    Tally( float men, float kote, float dou, float tsuki, float violation, float unearned)
    {
        this.men = men;
        this.kote = kote;
        this.dou = dou;
        this.tsuki = tsuki;
        this.violation = violation;
        this.unearned = unearned;
    }

    /**
     * Adds field by field, so summing shares from several sources gives per-kind totals that
     * divide can renormalize.
     */
    public Tally plus(Tally other)
    {
        final Tally sum = new Tally();
        sum.men = this.men + other.men;
        sum.kote = this.kote + other.kote;
        sum.dou = this.dou + other.dou;
        sum.tsuki = this.tsuki + other.tsuki;
        sum.violation = this.violation + other.violation;
        sum.unearned = this.unearned + other.unearned;
        return sum;
    }

    public Tally divide(float den)
    {
        // Dividing by zero yields all zeros instead of infinities or NaN, so empty data stays a
        // zero Tally.
        if (den == 0f)
            return multiply(0);
        Tally result = new Tally();
        // For counts 2, 1, 0, 0, 1, 0 and den 4, men becomes 0.5, kote 0.25 and violation 0.25.
        result.men = men / den;
        result.kote = kote / den;
        result.dou = dou / den;
        result.tsuki = tsuki / den;
        result.violation = violation / den;
        result.unearned = unearned / den;
        return result;
    }

    public Tally multiply(float coef)
    {
        Tally result = new Tally();
        result.men = men * coef;
        result.kote = kote * coef;
        result.dou = dou * coef;
        result.tsuki = tsuki * coef;
        result.violation = violation * coef;
        result.unearned = unearned * coef;
        return result;
    }


    public float total()
    {
        return men + kote + dou + tsuki + violation + unearned;
    }

    /**
     * The order matches the constructor, unlike WinLossRecord.toWdlArray, which puts dou second.
     */
    public float[] toArray()
    {
        float[] data = { men, kote, dou, tsuki, violation, unearned };
        return data;
    }
}
