package com.calnevel.view;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.kendo.stats.ScoreState;

import com.system.cirport.R;

import java.util.ArrayList;

/**
 * A View class that displays the items and the violation of one score.
 */
public class KendoScoreInputView extends LinearLayout {
    private Handler handler;

    enum ScoreEvent {Item, Vio}

    /**
     * Events in order of entry; undoLast pops the last one.
     */
    ArrayList<ScoreEvent> history = new ArrayList<ScoreEvent>();
    private boolean firstAttack = false;

    private TextView firstScoreView;
    private TextView secondScoreView;
    private TextView violationView;

    public KendoScoreInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setView(context);
    }

    private void setView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.kendo_score_input_view, this);

        firstScoreView = view.findViewById(R.id.textView_scoreFirst);
        secondScoreView = view.findViewById(R.id.textView_scoreSecond);
        violationView = view.findViewById(R.id.textView_scoreViolation);
    }

    public void clearHistory() {
        history.clear();
    }

    /**
     * Returns whether no item is set
     * @return true if the item count is 0
     */
    public boolean hasNoItems() {
        return getItemCount() == 0;
    }

    /**
     * Returns the state of the fouls
     * @return true if view has a fault
     */
    public boolean hasViolation() {
        // Either triangle counts as a violation.
        return violationView.getText().toString().equals("▲") ||
                violationView.getText().toString().equals("△");
    }

    /**
     * Clear the first attack background, clear the attack flag
     */
    public void clearFirstAttack() {
        firstScoreView.setBackgroundColor(Color.TRANSPARENT);
        firstAttack = false;
    }

    /**
     * Remove all violation entries from the history
     */
    public void removeViolations() {
        // Walks backwards so a removal never shifts an index not yet visited.
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i) == ScoreEvent.Vio) {
                history.remove(i);
            }
        }
    }

    /**
     * Clear the history and all of the views
     */
    public void reset() {
        firstScoreView.setText("");
        secondScoreView.setText("");
        violationView.setText("");

        clearFirstAttack();
        clearHistory();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void addHistory(ScoreEvent e) {
        history.add(e);
    }

    public void setItem(String label) {
        // The first label fills the first slot, and every later label overwrites the second. A
        // third item still adds a history entry.
        if (firstScoreView.getText().toString().isEmpty()) {
            firstScoreView.setText(label);
        } else {
            secondScoreView.setText(label);
        }
        addHistory(ScoreEvent.Item);
    }

    /**
     * Parse and set the itemset string to item views
     * @param itemset Itemset with special characters to parse
     */
    public void setItemset(String itemset) {
        // reset empties the history, and the parsing below rebuilds it through setItem and
        // toggleViolation.
        reset();

        // The marker may sit anywhere and every occurrence is removed. "first_attackAB▲" marks the
        // first attack, then sets items A and B and a violation.
        if (itemset.contains("first_attack")) {
            markFirstAttack();
        }
        itemset = itemset.replace("first_attack", "");
        int itemCount = itemset.length();

        for (int i = 0; i < itemCount; i++) {
            String c = itemset.charAt(i) + "";
            // A second triangle toggles the violation off again and drops its history entry.
            boolean isViolation = c.equals("▲") || c.equals("△");

            if (isViolation) {
                toggleViolation();
            } else {
                setItem(c);
            }
        }
    }

    /**
     * Set the itemset from ScoreState to item views
     * @param state Score state to display
     */
    public void setItemset(ScoreState state) {
        // Items here are written without history entries; only a violation is recorded, so undo
        // cannot step back through these items.
        reset();

        if (state.firstPoint.firstAttack) {
            markFirstAttack();
        }

        if (state.hasTriangle) {
            toggleViolation();
        }

        int currentSide = state.getPointCount();

        // currentSide 0 shows no item, 1 shows the first half, 2 or more shows both.
        if (currentSide > 0) {
            firstScoreView.setText(state.firstPoint.kind.toString());
        }

        if (1 < currentSide) {
            secondScoreView.setText(state.secondPoint.kind.toString());
        }
    }

    public void toggleViolation() {
        if (!this.hasViolation()) {
            violationView.setText("▲");
            addHistory(ScoreEvent.Vio);
        } else {
            violationView.setText("");
            removeViolations();
        }
    }

    /**
     * Undo the last score event (set item, set violation)
     */
    public void undoLast() {
        int size = history.size();

        // With no history, undo clears everything, including items set without history.
        if (size == 0) {
            reset();
        } else if (history.get(size - 1) == ScoreEvent.Item) {
            int itemCount = getItemCount();

            // The slot cleared depends on how many are filled, not on which label the event set.
            if (itemCount == 1) {
                firstScoreView.setText("");

                if (firstAttack) {
                    clearFirstAttack();
                }
            } else if (itemCount == 2) {
                secondScoreView.setText("");
            }
        } else if (history.get(size - 1) == ScoreEvent.Vio) {
            violationView.setText("");
        }

        if (size > 0) {
            history.remove(size - 1);
        }
    }

    /**
     * Returns the number of items currently set
     * @return 2 if secondScoreView is set, else 1 if firstScoreView is set, else 0
     */
    public int getItemCount() {
        int count = 0;

        // A filled second slot counts as 2 even if the first is empty.
        if (!firstScoreView.getText().toString().isEmpty()) {
            count = 1;
        }

        if (!secondScoreView.getText().toString().isEmpty()) {
            count = 2;
        }

        return count;
    }

    /**
     * Returns the concatenated string of the first item, second item, and the fault
     * @return String concatenation of firstScoreView, secondScoreView, violationView
     */
    public String getScore() {
        // The prefix matches what setItemset(String) parses, so the output can be fed back; first
        // attack with A, B and ▲ gives "first_attackAB▲".
        return (firstAttack ? "first_attack": "")  + firstScoreView.getText().toString() +
                secondScoreView.getText().toString() + violationView.getText().toString();
    }

    /**
     * Mark the first attack text view by putting the red circles as the background
     */
    public void markFirstAttack() {
        firstScoreView.setBackgroundResource(R.drawable.first_attack_circle);
        firstAttack = true;
    }

    /**
     * Send the dropped text to the handler, using the Integer tag as the message code
     * @param e DragEvent
     * @return always true
     */
    @Override
    public boolean onDragEvent(DragEvent e) {
        switch (e.getAction()) {
            case DragEvent.ACTION_DROP:
                ClipData clipData = e.getClipData();

                if (clipData.getItemCount() == 0) {
                    break;
                }

                // get the first item in ClipData
                ClipData.Item firstItem = clipData.getItemAt(0);
                CharSequence text = firstItem.getText();

                if (text == null) {
                    break;
                }

                // Send the dropped text to the handler
                try {
                    // The tag must be an Integer and becomes the message's what. A null tag throws
                    // and is caught below.
                    if (handler != null && getTag().getClass() == Integer.class) {
                        handler.obtainMessage((int) getTag(), text.toString())
                                .sendToTarget();
                    }
                } catch (Exception exception) {
                    /* ignored */
                }
                break;
        }

        // Returning true for every action, including drag start, keeps this view receiving the
        // drop.
        return true;
    }
}
