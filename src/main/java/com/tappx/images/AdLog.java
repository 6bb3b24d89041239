package com.tappx.images;

import android.util.Log;

/**
 * Log of the ad views.
 */
class AdLog {

    /**
     * The tests read log messages back by this tag, so changing it breaks them.
     */
    private static final String TAG = "AdWebView";

    static void log(String message) {
        Log.d(TAG, message);
    }
}
