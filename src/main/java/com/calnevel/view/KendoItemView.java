/*
 * A row container that inflates six draggable item views and sends shared setup to them.
 * setHandler gives every item the same Handler, so one Handler receives the drag messages of all
 * six. toggleCancelLabel flips the text of the sixth item between two labels. A separate list of
 * score input rectangles can be replaced or appended to.
 */
package com.calnevel.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.system.cirport.R;

import java.util.ArrayList;

/**
 * Container for the six draggable item views.
 *
 */
public class KendoItemView extends LinearLayout {
    /**
     * Assigned in setView from the inflated layout; null until then.
     */
    public DraggableKendoItemView dragItem1, dragItem2, dragItem3,
            dragItem4, dragItem5, dragItem6;

    /**
     * Stays null until an add or set method is called.
     */
    private ArrayList<Rect> scoreInputRects = null;

    public KendoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setView(context);
    }

    private void setView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.kendo_item_view, this);

        dragItem1 = view
                .findViewById(R.id.draggableTextView1);
        dragItem2 = view
                .findViewById(R.id.draggableTextView2);
        dragItem3 = view
                .findViewById(R.id.draggableTextView3);
        dragItem4 = view
                .findViewById(R.id.draggableTextView4);
        dragItem5 = view
                .findViewById(R.id.draggableTextView5);
        dragItem6 = view
                .findViewById(R.id.draggableTextView6);
    }

    public void addScoreInputRects(ArrayList<Rect> scoreInputRects) {
        if (this.scoreInputRects == null) {
            // Created lazily on the first append; later calls keep the existing entries,
            // duplicates included.
            this.scoreInputRects = new ArrayList<Rect>();
        }

        for (Rect r : scoreInputRects) {
            this.scoreInputRects.add(r);
        }
    }

    public void toggleCancelLabel() {
        // Any text other than "消", including empty text, becomes "消".
        if (dragItem6.getText().toString().equals("消")) {
            dragItem6.setText("不");
        } else {
            dragItem6.setText("消");
        }
    }

    public void setHandler(Handler handler) {
        dragItem1.setHandler(handler);
        dragItem2.setHandler(handler);
        dragItem3.setHandler(handler);
        dragItem4.setHandler(handler);
        dragItem5.setHandler(handler);
        dragItem6.setHandler(handler);
    }

    public void setScoreInputRect(ArrayList<Rect> scoreInputRects) {
        // Copies the given list into a new one, replacing whatever was stored.
        this.scoreInputRects = new ArrayList<Rect>(scoreInputRects);
    }

    public void setScoreInputRectFromNested(
            ArrayList<ArrayList<Rect>> scoreInputRects) {
        // Appends each inner list in order onto the existing list rather than replacing it.
        for (ArrayList<Rect> rects : scoreInputRects) {
            addScoreInputRects(rects);
        }
    }
}
