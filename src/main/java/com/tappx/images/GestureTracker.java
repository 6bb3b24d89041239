package com.tappx.images;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the user's gestures from the touch events of a view.
 */
class GestureTracker {

    /**
     * Listener to get a callback for every user gesture.
     */
    interface GestureListener {
        void onGesture();
    }

    /**
     * Listeners run in the order added; a listener added twice fires twice per gesture.
     */
    private final List<GestureListener> listeners = new ArrayList<>();

    /**
     * Whether a touch has begun and not ended yet.
     */
    private boolean touchDown;

    void addListener(GestureListener listener) {
        listeners.add(listener);
    }

    /**
     * Counts an ACTION_UP that ends a touch begun with ACTION_DOWN as one gesture.
     * @param event touch event of the view
     */
    void onTouchEvent(MotionEvent event) {
        // The masked action drops the pointer-index bits; MOVE and secondary-pointer actions
        // change nothing here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                break;
            case MotionEvent.ACTION_UP:
                // An UP with no DOWN since the last UP or CANCEL counts as no gesture.
                if (touchDown) {
                    for (GestureListener listener : listeners) listener.onGesture();
                }
                touchDown = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                break;
        }
    }
}
