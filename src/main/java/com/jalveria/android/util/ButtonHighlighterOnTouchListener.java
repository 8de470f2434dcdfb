package com.jalveria.android.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims the view while it is pressed. onTouch returns false, so the view's own click handling
 * (android:onClick) still runs.
 */
public class ButtonHighlighterOnTouchListener implements View.OnTouchListener {

    private static final float PRESSED_ALPHA = 0.5f;

    private final View mView;
    private float mAlpha = 1f;

    public ButtonHighlighterOnTouchListener(View view) {
        mView = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mAlpha = mView.getAlpha();
                mView.setAlpha(PRESSED_ALPHA);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mView.setAlpha(mAlpha);
                break;
        }
        return false;
    }
}
