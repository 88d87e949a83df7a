package app.chart.stats;

import app.kendo.stats.Card;
import app.kendo.stats.Mark;
import app.kendo.stats.ScoreState;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts cards into six lists by Mark kind. Only the list sizes are used for stats here.
 */
public class OutcomeBuckets
{
    public List<Card> winBuckets;
    public List<Card> lossBuckets;
    public List<Card> drawBuckets;
    public List<Card> penaltyBuckets;
    public List<Card> holdBuckets;
    public List<Card> unearnedBuckets;

    public OutcomeBuckets()
    {
        winBuckets = new ArrayList<Card>();
        lossBuckets = new ArrayList<Card>();
        drawBuckets = new ArrayList<Card>();
        penaltyBuckets = new ArrayList<Card>();
        holdBuckets = new ArrayList<Card>();
        unearnedBuckets = new ArrayList<Card>();
    }

    /**
     * Both halves are added, so one ScoreState can contribute two cards.
     */
    public void addAll(ScoreState fullScore) // Red or white score
    {
        addItem(fullScore.firstHalf);
        addItem(fullScore.secondHalf);
    }

    /**
     * A card with any Mark not listed here is dropped, so getTotalCount covers only these six
     * kinds.
     */
    public void addItem(Card card)
    {
        Mark score = card.kind;
        if (score == Mark.m)
            winBuckets.add(card);
        else if (score == Mark.k)
            lossBuckets.add(card);
        else if (score == Mark.d)
            drawBuckets.add(card);
        else if (score == Mark.t)
            penaltyBuckets.add(card);
        else if (score == Mark.h)
            holdBuckets.add(card);
        else if (score == Mark.unearned)
            unearnedBuckets.add(card);
    }

    /**
     * Cards per game. Zero games returns 0 instead of dividing by zero.
     */
    public float getShare(float totalGames)
    {
        if (totalGames == (float)0)
            return 0;
        return getTotalCount() / totalGames;
    }

    /**
     * Each kind's share of all cards, summing to 1 when there is any card. For example, 2 wins out
     * of 6 cards gives wins 0.333.
     */
    public Tally getAverageTally()
    {
        float totalCount = getTotalCount();
        if (totalCount == 0f)
            return new Tally();
        Tally odds = getTally().divide(totalCount);
        return odds;
    }

    public Tally getTally()
    {
        Tally tally = new Tally(winBuckets.size(), lossBuckets.size(), drawBuckets.size(),
                penaltyBuckets.size(), holdBuckets.size(), unearnedBuckets.size());
        return tally;
    }

    public int getTotalCount()
    {
        return winBuckets.size() + lossBuckets.size() + drawBuckets.size() +
                penaltyBuckets.size() + holdBuckets.size() + unearnedBuckets.size();
    }

    /**
     * Builds the same tally as getTally.
     */
    public Tally getCountTally()
    {
        Tally tally = new Tally(winBuckets.size(), lossBuckets.size(), drawBuckets.size(),
                penaltyBuckets.size(), holdBuckets.size(), unearnedBuckets.size());
        return tally;
    }
}
