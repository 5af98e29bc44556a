/*
 * Callback contract for a touch drag: a begin event, horizontal moves, vertical moves tagged with
 * a LEFT or RIGHT side, a minimum step the implementer reports, and an end with an int move type.
 */
package com.tormetra.app.ui.widget;

import android.view.MotionEvent;

public interface OnPlayTouchMoveListener {
    void onTouchBegin(MotionEvent event, float x, float y);

    void onTouchMoveHorizontal(float posX);

    void onTouchMoveVertical(TYPE type, float posY);

    int getMinStep();

    void onTouchEnd(int moveType, MotionEvent event);

    enum TYPE {
        LEFT, RIGHT
    }
}
