// Stand-in for the SafeDK SDK's BrandSafetyUtils, which no registry serves: it logs what it is handed.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

public class BrandSafetyUtils {

    private static final String TAG = "SafeDK";

    public static void onShouldOverrideUrlLoading(String sdk, WebView view, String url, boolean overridden) {
        Log.d(TAG, sdk + " override " + url + ": " + overridden);
    }

    public static void detectAdClick(Intent intent, String sdk) {
        Log.d(TAG, sdk + " ad click " + intent.getData());
    }

    public static void onWebViewPageStarted(String sdk, WebView view, String url) {
        Log.d(TAG, sdk + " page started " + url);
    }

    public static void onWebViewReceivedError(String sdk, WebView view, int errorCode, String description, String failingUrl) {
        Log.d(TAG, sdk + " error " + errorCode + " " + description + " at " + failingUrl);
    }
}
