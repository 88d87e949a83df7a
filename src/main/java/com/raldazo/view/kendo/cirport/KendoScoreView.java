/*
 * Shows a score as a row of three text cells, one character per cell, and marks a first attack by
 * framing one cell. applyScore does the main work: it spreads a string over the cells, collapses
 * empty cells to zero width, and frames the first cell that is not △ while firstAttackFlag is set.
 * setScore and setScoreWithFlag both pass through it. The getters read the cells back as strings,
 * and the "first_attack" marker lets getScoreWithFlag and setScoreWithFlag carry the flag through
 * a string. Text size follows the view's width on every layout.
 */
package com.raldazo.view.kendo.cirport;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.system.cirport.R;

/**
 * 得点表示用のビューとそれのコントローラー。
 */
public class KendoScoreView extends LinearLayout{
    /**
     * Sticky: applyScore only ever turns it on. It is turned off by clearScore, by
     * setFirstAttackFlag, or by clearCell when no non-△ cell is left.
     */
    private boolean firstAttackFlag = false; //一本目を取った場合true

    private TextView scoreViews[] = new TextView[3]; //得点を表示するためのTextViewの配列

    public KendoScoreView(Context context, AttributeSet attrs){
        super(context, attrs);

        // Read with no namespace; this ratio times the whole view width becomes every cell's pixel
        // text size.
        textSizeRatio = attrs.getAttributeFloatValue(null, "variableTextSize", 0.3f);

        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        Resources res = getResources();
        for (int i = 0; i < scoreViews.length; i++){
            scoreViews[i] = new TextView(context);
            scoreViews[i].setText("");
            scoreViews[i].setGravity(Gravity.CENTER);
            scoreViews[i].setTextColor(res.getColor(R.color.gray));
            this.addView(scoreViews[i], layoutParams);
        }
    }
    public KendoScoreView(Context context){
        super(context);
        // Edit mode returns before any cell exists and leaves scoreViews full of nulls, which
        // onLayout checks for.
        if (isInEditMode()) { return; }

        textSizeRatio = 0.3f;

        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        Resources res = getResources();
        for (int i = 0; i < scoreViews.length; i++){
            scoreViews[i] = new TextView(context);
            scoreViews[i].setText("");
            scoreViews[i].setGravity(Gravity.CENTER);
            scoreViews[i].setTextColor(res.getColor(R.color.gray));
            this.addView(scoreViews[i], layoutParams);
        }
    }

    private float textSizeRatio;
    private void updateTextSizes(){
        // Uses the full view width, not a cell's: ratio 0.3 at width 300 px gives 90 px text in
        // every cell.
        float size = textSizeRatio * getWidth();
        for (int i = 0; i < scoreViews.length; i++){
            scoreViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
    /**
     * Empties every cell, drops any frame, gives each cell weight 1 again so the zero-weight cells
     * from applyScore reappear, and clears the flag.
     */
    public void clearScore() {
        LinearLayout.LayoutParams invisibleCell = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        for (int i = 0; i < scoreViews.length; i++) {
            scoreViews[i].setText("");
            // A transparent background removes any first-attack frame.
            scoreViews[i].setBackgroundColor(Color.TRANSPARENT);
            scoreViews[i].setLayoutParams(invisibleCell);
        }

        firstAttackFlag = false;
    }
    /**
     * Empties one cell and its frame but keeps its layout weight. The flag is cleared only when no
     * cell holds anything but △, e.g. cells M, △, empty with cell 0 cleared.
     */
    public void clearCell(int pos){
        scoreViews[pos].setText("");

        scoreViews[pos].setBackgroundColor(Color.TRANSPARENT);

        if(countCells("△") == 0){
            firstAttackFlag = false;
        }
    }

    /**
     * Joins the cell texts in order after deleting every occurrence of each excluded substring; an
     * empty array gives the plain joined text.
     */
    public String getScoreExcluding(String[] excludedStrings){
        String result = "";
        for (int i = 0; i < scoreViews.length; i++) {
            String str = scoreViews[i].getText().toString();
            for (int j = 0; j < excludedStrings.length; j++){
                str = str.replace(excludedStrings[j], "");
            }
            result = result + str;
        }
        return result;
    }
    /**
     * Counts cells that are neither empty nor exactly equal to exceptString; cells M, △, empty
     * give 1 for "△" and 2 for "".
     */
    public int countCells(String exceptString){
        int scoreNum = 0;
        for (int i = 0; i < scoreViews.length; i++) {
            if(!scoreViews[i].getText().toString().equals("")
                    && !scoreViews[i].getText().toString().equals(exceptString)){
                scoreNum++;
            }
        }
        return scoreNum;

    }
    /**
     * Sets raw text only: pos must be 0 to 2, and the flag, frame and weights stay as they were.
     */
    public void setCellText(String str, int pos){
        scoreViews[pos].setText(str);
    }


    /**
        引数の各文字を1セルずつ表示する．
        先取りの場合，△以外の最初のセルに枠を付ける．
     **/
    public void applyScore(String str, boolean isFirstAttack){
        if(str == null) return;

        String[] scores = new String[scoreViews.length];
        for(int i = 0; i < scoreViews.length; i++) { scores[i] = ""; }

        // Each character fills one cell from the left; str must have at most three characters,
        // since a fourth would index past scores.
        for (int i = 0; i < str.length(); i++) {
            scores[i] = str.substring(i, i+1);
        }

        // An empty score clears everything, including the flag, so isFirstAttack is ignored here.
        if(scores[0].equals("") && scores[1].equals("") && scores[2].equals("")){
            clearScore();
            return;
        }
        // A false argument never clears a flag that is already set, so setScore keeps an existing
        // first attack.
        if(firstAttackFlag == false){
            firstAttackFlag = isFirstAttack;
        }
        // Filled cells get weight 1 and empty ones weight 0, so "MK" gives two half-width cells
        // and a collapsed third.
        LinearLayout.LayoutParams visibleCell = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        LinearLayout.LayoutParams invisibleCell = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0f);
        for (int i = 0; i < scoreViews.length; i++) {
            scoreViews[i].setText(scores[i]);
            scoreViews[i].setBackgroundColor(Color.TRANSPARENT);

            if(!scores[i].equals("")) {
                scoreViews[i].setLayoutParams(visibleCell);
            }
            else{
                scoreViews[i].setLayoutParams(invisibleCell);
            }
        }
        // Frames the first cell whose text is not △ and stops; if every filled cell is △, the
        // first empty cell gets the frame.
        for (int i = 0; i < scoreViews.length; i++) {
            if(scores[i].equals("△")){
                continue;
            }
            if(firstAttackFlag) {
                // Chooses the frame drawable from a third of the view width in 10 px steps: width
                // 135 gives w 45 and the 50px drawable, and width 210 or more gives the 100px one.
                int w = getWidth() / 3;
                if (w < 20) {
                    scoreViews[i].setBackgroundResource(R.drawable.score_kendo_item_background_20px);
                } else if (w < 30) {
                    scoreViews[i].setBackgroundResource(R.drawable.score_kendo_item_background_30px);
                } else if (w < 40) {
                    scoreViews[i].setBackgroundResource(R.drawable.score_kendo_item_background_40px);
                } else if (w < 50) {
                    scoreViews[i].setBackgroundResource(R.drawable.score_kendo_item_background_50px);
                } else if (w < 60) {
                    scoreViews[i].setBackgroundResource(R.drawable.score_kendo_item_background_60px);
                } else if (w < 70) {
                    scoreViews[i].setBackgroundResource(R.drawable.score_kendo_item_background_70px);
                } else {
                    scoreViews[i].setBackgroundResource(R.drawable.score_kendo_item_background_100px);
                }
                break;
            }
        }
    }

    public boolean getFirstAttackFlag(){
        return firstAttackFlag;
    }
    /**
     * Joins all cell texts, △ included, with any "first_attack" text removed.
     */
    public String getScore(){
        String str = "";
        for (int i = 0; i < scoreViews.length; i++) {
            String cellText = scoreViews[i].getText().toString();
            cellText = cellText.replace("first_attack", "");
            str = str + cellText;
        }
        return str;
    }
    public int getScoreNum(){
        return countCells("");
    }
    public String getScorePointsOnly(){
        String[] exceptStrings = {"first_attack", "△"};
        return getScoreExcluding(exceptStrings);
    }
    /**
     * Prefixes the marker when the flag is set, e.g. "first_attackM△", which setScoreWithFlag
     * reads back.
     */
    public String getScoreWithFlag(){
        String str = "";
        if(firstAttackFlag){
            str = str + "first_attack";
        }
        return str + getScore();
    }

    // 得点表示用TextViewがレイアウトされたときやリサイズがかかった時に，テキストの大きさを調整する．
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The one-argument constructor creates no cells in edit mode.
        if (scoreViews[0] != null) {
            updateTextSizes();
        }
    }
    /**
     * Chooses the frame the same way as applyScore but uses the caller's cell width w, and does
     * not clear existing backgrounds first; does nothing while the flag is off.
     */
    public void setFirstAttackCircle(int w){
        for (int i = 0; i < scoreViews.length; i++) {
            boolean continueFlag = false;
            if(scoreViews[i].getText().toString().equals("△")){
                continueFlag = true;
            }
            if(continueFlag || !firstAttackFlag){
                continue;
            }

            if (w < 20) {
                scoreViews[i].setBackgroundResource(R.drawable.score_kendo_item_background_20px);
            } else if (w < 30) {
                scoreViews[i].setBackgroundResource(R.drawable.score_kendo_item_background_30px);
            } else if (w < 40) {
                scoreViews[i].setBackgroundResource(R.drawable.score_kendo_item_background_40px);
            } else if (w < 50) {
                scoreViews[i].setBackgroundResource(R.drawable.score_kendo_item_background_50px);
            } else if (w < 60) {
                scoreViews[i].setBackgroundResource(R.drawable.score_kendo_item_background_60px);
            } else if (w < 70) {
                scoreViews[i].setBackgroundResource(R.drawable.score_kendo_item_background_70px);
            } else {
                scoreViews[i].setBackgroundResource(R.drawable.score_kendo_item_background_100px);
            }
            break;
        }
    }
    public void setFirstAttackFlag(boolean isFirstAttack){firstAttackFlag = isFirstAttack;}
    /**
     * Registers the listener on each cell instead of on the layout itself, since super is not
     * called.
     */
    @Override
    public void setOnDragListener(OnDragListener listener) {
        for (int i = 0; i < scoreViews.length; i++) {
            scoreViews[i].setOnDragListener(listener);
        }
    }
    public void setScore(String score){
        applyScore(score, false);
    }
    /**
     * Strips the marker and forces the flag on when the marker was present; otherwise applies the
     * text with the flag left as it is.
     */
    public void setScoreWithFlag(String score){
        if(score == null) return;

        if (score.contains("first_attack")) {
            score = score.replace("first_attack", "");
            applyScore(score, true);
        } else {
            score = score.replace("first_attack", "");
            setScore(score);
        }
    }
}
