/*
 * Draws a head-to-head summary: a names line, a counts line and a two-colour bar drawn under them.
 * Callers set names and counts first, then call render or renderReversed, which stores the
 * direction and text and calls invalidate; onDraw paints the bar only after one of those calls.
 */
package com.views.vsstats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Head-to-head line: the two names, the games played and the wins and losses of the side shown
 * first, with a bar split in the share of wins (that side's colour) and losses (the other's).
 * render() shows it from the red (main) side, renderReversed() from the white (sub) side.
 */
public class VSStatsView extends LinearLayout {
    private static final int RED = Color.rgb(229, 57, 53);
    private static final int WHITE = Color.rgb(189, 189, 189);

    private String mainName = "";
    private String subName = "";
    private int total, wins, losses;
    private boolean reversed;
    private boolean shown;
    private final TextView namesText;
    private final TextView countsText;
    private final Paint paint = new Paint();

    public VSStatsView(Context context) { this(context, null); }

    public VSStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A LinearLayout skips onDraw by default; turning this off lets the bar be painted.
        setWillNotDraw(false);
        // The bottom padding of 24 leaves room for the bar, which onDraw paints in the lowest 20
        // pixels.
        setPadding(8, 8, 8, 24);
        namesText = new TextView(context);
        countsText = new TextView(context);
        addView(namesText);
        addView(countsText);
    }

    /**
     * Does not redraw; render or renderReversed must follow. total can exceed wins plus losses,
     * for draws.
     */
    public void setCounts(int total, int wins, int losses) {
        this.total = total;
        this.wins = wins;
        this.losses = losses;
    }

    public void setMainName(String name) { mainName = name; }

    public void setSubName(String name) { subName = name; }

    public void setNames(String red, String white) {
        mainName = red;
        subName = white;
    }

    public void render() { show(false); }

    public void renderReversed() { show(true); }

    private void show(boolean reversed) {
        this.reversed = reversed;
        shown = true;
        // Reversed swaps both the name order and the wins and losses: counts of 5, 3 and 1 show as
        // 3 wins and 1 loss, or reversed as 1 win and 3 losses.
        namesText.setText(reversed ? subName + " vs " + mainName : mainName + " vs " + subName);
        namesText.setTextColor(reversed ? Color.DKGRAY : RED);
        countsText.setText(String.format(Locale.US, "%d試合 %d勝 %d敗", total,
                reversed ? losses : wins, reversed ? wins : losses));
        invalidate();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown) return;
        float top = getHeight() - 20, bottom = getHeight() - 4, width = getWidth() - 16;
        int decided = wins + losses;
        // The bar uses only decided games: with 3 wins and 1 loss, first is 0.75, so the first
        // colour fills 75% of the width; reversed it is 1/4. With no decided games, each colour
        // takes half.
        float first = decided == 0 ? 0.5f : (float) (reversed ? losses : wins) / decided;
        // The first segment is the shown side's colour: red normally, grey when reversed, and the
        // rest takes the other side's colour.
        paint.setColor(reversed ? WHITE : RED);
        canvas.drawRect(8, top, 8 + width * first, bottom, paint);
        paint.setColor(reversed ? RED : WHITE);
        canvas.drawRect(8 + width * first, top, 8 + width, bottom, paint);
    }
}
