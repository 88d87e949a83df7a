package com.draggable.view.cirport;

import android.view.View;

/**
 * The drag listener KendoScoreResultView.setDragListener puts on its text views.
 */
public interface TextDragListener extends View.OnDragListener {
}
