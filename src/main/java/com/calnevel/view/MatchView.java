/*
 * Shows one bout as two name fields and two score input panels, and turns score input into state.
 * handleScoreInput routes a piece of text to the scoring side's panel, with the other side as its
 * opponent. getMatchResult, isTeamFull and handleDrawFlag read both panels' item counts at call
 * time, so they reflect only input already applied. Names pass through TextNormalizer on every set
 * and get. Focus and key callbacks hide the soft keyboard and forward name focus changes to a
 * NameFocusListener, and formatMatchText joins names and scores into one delimited row.
 */
package com.calnevel.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.kendo.stats.BaseMatch;
import app.kendo.stats.Color2;
import app.kendo.stats.ScoreState;
import com.system.cirport.TextNormalizer;

import com.raldazo.view.kendo.cirport.FocusEditText;
import com.system.cirport.R;
import com.system.cirport.StringUtils;

import java.util.ArrayList;

public class MatchView extends LinearLayout implements View.OnKeyListener, View.OnFocusChangeListener, TextWatcher
{
    /**
     * The constructor only calls super, so these public view fields stay null until set. Every
     * method below that touches them throws NullPointerException until then, except setDrawImage,
     * which checks drawImage first.
     */
    public ImageView drawImage;
    public FocusEditText player1Field;
    public FocusEditText player2Field;
    public KendoScoreInputView teamAScoreView;
    public KendoScoreInputView teamBScoreView;
    public LinearLayout scoreContainer;
    public FrameLayout nameEditContainer;

    /**
     * Stays null until setOnFocusNameEditor is called, and onFocusChange skips notification while
     * it is null.
     */
    private NameFocusListener focusListener = null;

    public interface NameFocusListener
    {
        void onNameFocusChanged(Color2 color, boolean hasFocus);
    }

    public MatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void hideKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    //フォーカスの外れたViewから、隠す
        // HIDE_NOT_ALWAYS hides the soft keyboard only if the user did not open it explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    ///////////
    // setters
    ///////////
    public void setInputViewHandler(Handler handler){
        // Both score views share the one handler.
        teamAScoreView.setHandler(handler);
        teamBScoreView.setHandler(handler);
    }

    public void setPlayer1Name(String playerName){
        player1Field.setText(TextNormalizer.normalize(playerName));
    }

    public void setPlayer2Name(String playerName){
        player2Field.setText(TextNormalizer.normalize(playerName));
    }

    public void setOnFocusNameEditor(NameFocusListener listener){
        focusListener = listener;
    }

    public void clearInputs()
    {
        player1Field.setText("");
        player2Field.setText("");
        teamAScoreView.reset();
        teamBScoreView.reset();
        setDrawImage(false);
    }

    /**
     * Names are compared after normalization, while scores are compared raw. The match counts as
     * empty only when all four strings are empty.
     */
    public boolean isMatchEmpty(){
        if(!getPlayer1Name().isEmpty()) return false;
        if(!getPlayer2Name().isEmpty()) return false;
        if(!teamAScoreView.getScore().isEmpty()) return false;
        if(!teamBScoreView.getScore().isEmpty()) return false;
        return true;
    }

    public void setTeamItemset(ScoreState state, int pos){
        // pos 0 targets team A and pos 1 team B; any other value is ignored.
        if(pos == 0)
            teamAScoreView.setItemset(state);
        else if(pos == 1)
            teamBScoreView.setItemset(state);
    }

    public void setTextFieldsEnable(boolean enabled)
    {
        this.player1Field.setEnabled(enabled);
        this.player2Field.setEnabled(enabled);
    }

    public void setNameEditMode(boolean active){
        // active=true removes nameEditContainer from the layout with GONE, and false shows it
        // again.
        if(active){
            nameEditContainer.setVisibility(View.GONE);
        }else{
            nameEditContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setDrawImage(boolean show)
    {
        // When drawImage is null the whole method does nothing, and the scoreContainer background
        // is left as it was.
        if(drawImage != null)
        {
            if(show)
            {
                scoreContainer.setBackgroundResource(R.drawable.draw3);
                this.drawImage.setVisibility(VISIBLE);
            }
            else
            {
                scoreContainer.setBackgroundResource(R.color.transparent);
                this.drawImage.setVisibility(INVISIBLE);
            }
        }
    }

    public void setTeamItemText(String text, int pos)
    {
        // Uses the same position mapping as setTeamItemset; other positions do nothing.
        if(pos == 0)
        {
            teamAScoreView.setItemset(text);
        }
        else if(pos == 1)
        {
            teamBScoreView.setItemset(text);
        }
    }

    /////////////
    // getters
    /////////////
    public String getPlayer1Name(){
        // Text is normalized on read as well as in the setters, so callers get normalized names
        // even when the field was typed into directly.
        return TextNormalizer.normalize(player1Field.getText().toString());
    }

    public String getPlayer2Name(){
        return TextNormalizer.normalize(player2Field.getText().toString());
    }

    public String getTeamAPlayerScore()
    {
        return this.teamAScoreView.getScore();
    }

    public String getTeamBPlayerScore()
    {
        return this.teamBScoreView.getScore();
    }

    public MatchResult getMatchResult()
    {
        // The result follows item counts, not the score strings. For example, 2 items against 1
        // gives Player1Win, and 1 against 1 (or 0 against 0) gives Draw.
        MatchResult matchResult = new MatchResult();
        matchResult.result = BaseMatch.ResultType.Draw;
        matchResult.teamAScore = this.teamAScoreView.getItemCount();
        matchResult.teamBScore = this.teamBScoreView.getItemCount();
        if(matchResult.teamAScore > matchResult.teamBScore)
        {
            matchResult.result = BaseMatch.ResultType.Player1Win;
        }
        else if(matchResult.teamAScore < matchResult.teamBScore)
        {
            matchResult.result = BaseMatch.ResultType.Player2Win;
        }
        else
        {
            matchResult.result = BaseMatch.ResultType.Draw;
        }

        return matchResult;
    }

    /////////////
    // validation
    /////////////
    public boolean isTeamFull()
    {
        // True when either side holds exactly two items; the second check runs only when team A is
        // not at two.
        boolean result = this.teamAScoreView.getItemCount() == 2;
        if(result)
            return true;
        else
        {
            return this.teamBScoreView.getItemCount() == 2;
        }
    }

    public void clearBothViews(KendoScoreInputView targetView, KendoScoreInputView anotherView)
    {
        // Both views are reset before targetView is marked as first attacker and given two items,
        // so anything set earlier on either view is cleared first.
        targetView.reset();
        anotherView.reset();
        targetView.markFirstAttack();

        targetView.setItem("");
        targetView.setItem("");
    }

    public void handleEmptyInput(KendoScoreInputView targetView, KendoScoreInputView anotherView)
    {
        // When targetView already has a violation, the opposing view gets an item, and it is also
        // marked first attacker if neither view had items yet.
        if(targetView.hasViolation())
        {
            if(targetView.hasNoItems() && anotherView.hasNoItems())
            {
                anotherView.markFirstAttack();
            }
            anotherView.setItem("");
        }

        //it's called when input is empty
        targetView.toggleViolation();
    }

    public void clearScoreView(KendoScoreInputView targetView)
    {
        targetView.undoLast();
    }

    public void handleScoreInput(String text, int side){
        KendoScoreInputView sourceView = null;
        KendoScoreInputView targetView = null;

        // side 0 means team A entered the text and team B is the opponent, and side 1 is the
        // reverse; any other side is ignored.
        if( side == 0 )
        {
            sourceView = teamAScoreView;
            targetView = teamBScoreView;
        }
        else if( side == 1 )
        {
            sourceView = teamBScoreView;
            targetView = teamAScoreView;
        }
        else
        {
            return;
        }

        if(!text.equals("") && isTeamFull())
        {
            return;
        }
        if(text.equals("") || text.equals(""))
        {
            handleEmptyInput(sourceView, targetView);
        }
        else if(text.equals(""))
        {
            clearBothViews(sourceView, targetView);
        }
        else if(text.equals(""))
        {
            clearScoreView(sourceView);
        }
        else
        {
            // First-attack marking happens only when both views are still empty, so it lands on
            // whichever side scores first.
            if(sourceView.hasNoItems() && targetView.hasNoItems())
            {
                sourceView.markFirstAttack();
            }
            sourceView.setItem(text);
        }
    }

    public void handleDrawFlag()
    {
        // A draw comes from equal item counts, so an untouched 0–0 match also shows the draw
        // background.
        MatchResult result = getMatchResult();
        if(result.result == BaseMatch.ResultType.Draw)
        {
            setDrawImage(true);
        }
        else
        {
            setDrawImage(false);
        }
    }


    /////////////
    // textwatcher
    /////////////

    @Override
    public void onTextChanged(CharSequence characterSequence, int start, int before, int count) {
        // The three watcher callbacks only log when the text contains a newline; they never change
        // the text.
        if(characterSequence.toString().contains("\n")){
            Log.i("MatchViewCommon", "onTextChanged: Found Return key");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence characterSequence, int start, int count, int before) {
        if(characterSequence.toString().contains("\n")){
            Log.i("MatchViewCommon", "beforeTextChanged: Found Return key");
        }
    }

    @Override
    public void afterTextChanged(Editable editableText) {
        if(editableText.toString().contains("\n")){
            Log.i("MatchViewCommon", "afterTextChanged: Found Return key");
        }
    }

    /////////
    // format
    /////////
    public String formatTeamAText(String fieldText)
    {
        int teamAScore = 0;
        int teamBScore = 0;

        teamAScore = this.teamAScoreView.getItemCount();
        teamBScore = this.teamBScoreView.getItemCount();

        String teamAResult = "";
        String teamBResult = "";
        if(teamAScore < teamBScore)
        {
            teamAResult = "";
        }
        else if(teamAScore == teamBScore)
        {
            teamAResult = "";
            teamBResult = "";
        }
        else
        {
            teamBResult = "";
        }

        return StringUtils.joinStrings(new String[]{}, fieldText);
    }

    public String formatTeamBText(String pairText)
    {
        int teamAScore = BaseMatch.parseScore(this.teamAScoreView.getScore());
        int teamBScore = BaseMatch.parseScore(this.teamBScoreView.getScore());

        return StringUtils.joinStrings(new String[]{}, pairText);
    }

    public String formatMatchText(String row)
    {
        String player1Name = getPlayer1Name();
        String player2Name = getPlayer2Name();

        // The order is player 1, team A score, player 2, team B score. joinStrings strips the row
        // delimiter from each part, so a name "A,B" with "," as row becomes "AB".
        String[] strings = {player1Name, getTeamAPlayerScore(), player2Name, getTeamBPlayerScore()};

        return StringUtils.joinStrings(strings, row);
    }

    ////////////
    // touch
    ////////////
    public ArrayList<Rect> getInputViewsAbsoluteRects() {

        // getX and getY are positions relative to the parent, including translation, so these
        // rects are in the parent's coordinates. Index 0 is team A and index 1 is team B, with
        // each coordinate truncated to int.
        ArrayList<Rect> result = new ArrayList<Rect>();
        Rect[] rects = new Rect[2];

        //get rect for touch
        rects[0] = new Rect((int)teamAScoreView.getX(), (int)teamAScoreView.getY(), (int)teamAScoreView.getX()+teamAScoreView.getWidth(), (int)teamAScoreView.getY()+teamAScoreView.getHeight());
        rects[1] = new Rect((int)teamBScoreView.getX(), (int)teamBScoreView.getY(), (int)teamBScoreView.getX()+teamBScoreView.getWidth(), (int)teamBScoreView.getY()+teamBScoreView.getHeight());
        result.add(rects[0]);
        result.add(rects[1]);

        return result;
    }

    /////////////
    // focus
    /////////////
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any view losing focus has the keyboard hidden, whether or not it is a name field. Only
        // the two name fields are reported, player 1 as red and player 2 as white.
        Log.i("MatchViewCommon", "called onFocusChange");
        if(!hasFocus)
        {
            this.hideKeyboard(v);
        }

        if (focusListener != null) {
            if (v == player1Field)
                focusListener.onNameFocusChanged(Color2.red, hasFocus);
            else if (v == player2Field)
                focusListener.onNameFocusChanged(Color2.white, hasFocus);
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Enter is consumed on both key down and key up, so the field's own Enter handling does
        // not run. All other keys return false and get default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER)
        {
            this.hideKeyboard(view);
            return true;
        }

        return false;
    }

    /**
     * Non-static inner class holding the outcome together with both item counts that produced it.
     */
    class MatchResult
    {
        public BaseMatch.ResultType result;
        public int teamAScore = 0;
        public int teamBScore = 0;
    }
}
