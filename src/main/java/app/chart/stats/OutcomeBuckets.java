/*
 * Sorts scoring cards into six lists by mark kind and derives counts and shares from the list
 * sizes. Cards come in through addAll or addItem. Every query recomputes from the lists, so there
 * is no cached total to keep in step.
 */
package app.chart.stats;

import app.kendo.stats.Card;
import app.kendo.stats.Mark;
import app.kendo.stats.ScoreState;

import java.util.ArrayList;
import java.util.List;

public class OutcomeBuckets
{
    public List<Card> menCards;
    public List<Card> koteCards;
    public List<Card> douCards;
    public List<Card> tsukiCards;
    public List<Card> violationCards;
    public List<Card> unearnedCards;

    public OutcomeBuckets()
    {
        menCards = new ArrayList<Card>();
        koteCards = new ArrayList<Card>();
        douCards = new ArrayList<Card>();
        tsukiCards = new ArrayList<Card>();
        violationCards = new ArrayList<Card>();
        unearnedCards = new ArrayList<Card>();
    }

    /**
     * Both points are added, so one ScoreState can contribute two cards.
     */
    public void addAll(ScoreState fullScore) // Red or white score
    {
        addItem(fullScore.firstPoint);
        addItem(fullScore.secondPoint);
    }

    public void addItem(Card card)
    {
        // card must be non-null; a kind that matches none of the six branches is not stored and
        // counts nowhere.
        Mark kind = card.kind;
        if (kind == Mark.m)
            menCards.add(card);
        else if (kind == Mark.k)
            koteCards.add(card);
        else if (kind == Mark.d)
            douCards.add(card);
        else if (kind == Mark.t)
            tsukiCards.add(card);
        else if (kind == Mark.h)
            violationCards.add(card);
        else if (kind == Mark.unearned)
            unearnedCards.add(card);
    }

    /**
     * Gives cards per game, not a fraction: 6 cards over 4 games gives 1.5. Zero games returns 0
     * instead of dividing.
     */
    public float getShare(float totalGames)
    {
        if (totalGames == 0f)
            return 0;
        return getTotalCount() / totalGames;
    }

    /**
     * Each kind's share of all cards, summing to 1 when there is any card. For example, 2 men out
     * of 6 cards gives men 0.333.
     */
    public Tally getAverageTally()
    {
        float totalCount = getTotalCount();
        if (totalCount == 0f)
            return new Tally();
        return getTally().divide(totalCount);
    }

    /**
     * Raw counts in Tally order men, kote, dou, tsuki, violation, unearned; getCountTally builds
     * the same values.
     */
    public Tally getTally()
    {
        return new Tally(menCards.size(), koteCards.size(), douCards.size(),
                tsukiCards.size(), violationCards.size(), unearnedCards.size());
    }

    /**
     * Sums the six lists, so it matches getTally().total().
     */
    public int getTotalCount()
    {
        return menCards.size() + koteCards.size() + douCards.size() +
                tsukiCards.size() + violationCards.size() + unearnedCards.size();
    }

    public Tally getCountTally()
    {
        return new Tally(menCards.size(), koteCards.size(), douCards.size(),
                tsukiCards.size(), violationCards.size(), unearnedCards.size());
    }
}
