/*
 * A text view that starts a platform drag of its own text when touched and, while a drag is over
 * it, can follow the pointer and report positions to a Handler. onTouch builds the ClipData and
 * calls startDrag; onDragEvent then gets location and drop events, moves the view when movable is
 * set, and posts a Message with the view id, the drag action and a Point. touchX and touchY keep
 * the last drag position between events. setMovable and setHandler can be called at any time and
 * take effect on the next event.
 */
package com.calnevel.view;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * ドラッグ可能な項目用のTextView
 * ドラッグ位置をHandlerに通知する
 */

public class DraggableKendoItemView extends AppCompatTextView implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * When true, drag location events shift this view by the pointer delta; it is off by default.
     */
    private boolean movable = false;
    private Handler handler;

    /**
     * Last drag coordinates seen by onDragEvent, used as the origin for the next delta.
     */
    private int touchX;
    private int touchY;

    public DraggableKendoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor, so the preview installs no touch handling.
        if (!isInEditMode()) {
            this.setClickable(true);
            this.setOnTouchListener(this);
        }
    }

    /**
     * Center in parent coordinates: left 100, width 40, top 20 and height 10 give (120, 25).
     */
    public Point getCenter() {
        return new Point(this.getLeft() + this.getWidth() / 2, this.getTop()
                + this.getHeight() / 2);
    }

    @Override
    public boolean onDragEvent(DragEvent e) {
        int pointX = (int) e.getX();
        int pointY = (int) e.getY();

        switch (e.getAction()) {
            case DragEvent.ACTION_DRAG_LOCATION:
                if (movable) {
                    // Moves by the change since the previous event: with previous (10, 10) and
                    // current (15, 12) the view shifts 5 right and 2 down.
                    int left = this.getLeft() + (pointX - touchX);
                    int top = this.getTop() + (pointY - touchY);
                    layout(left, top, left + this.getWidth(), top
                            + this.getHeight());
                }

                if (handler != null) {
                    Point p = new Point(pointX, pointY);
                    // Message what is the view id, arg1 the drag action, arg2 0 and obj the Point,
                    // so one Handler can tell several items apart.
                    handler.obtainMessage(getId(), e.getAction(), 0, p)
                            .sendToTarget();
                }
                break;
            case DragEvent.ACTION_DROP:
                if (handler != null) {
                    Point p = new Point(pointX, pointY);
                    handler.obtainMessage(getId(), e.getAction(), 0, p)
                            .sendToTarget();
                }
                break;
        }

        // Updated for every action, not only the two handled above.
        touchX = pointX;
        touchY = pointY;

        // Returning true keeps this view receiving the later events of the drag.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Runs the view's own touch handling first so press and click state still update.
        super.onTouchEvent(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN also starts the drag
            case MotionEvent.ACTION_MOVE:
                ClipData dragData = ClipData.newPlainText(
                        ClipDescription.MIMETYPE_TEXT_PLAIN, this.getText());
                // The view itself is passed as local state, with no drag flags.
                view.startDrag(dragData, new View.DragShadowBuilder(view),
                        view, 0);
                break;
            case MotionEvent.ACTION_UP:
                view.performClick();
                break;
            default:
                // Other actions, such as cancel, report the event as unhandled.
                return false;
        }

        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }
}
