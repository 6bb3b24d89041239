// Stand-in for the SafeDK SDK's DetectTouchUtils, which no registry serves: it logs each touch.
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class DetectTouchUtils {

    public static void viewOnTouch(String sdk, View view, MotionEvent event) {
        Log.d("SafeDK", sdk + " touch " + MotionEvent.actionToString(event.getAction()));
    }
}
