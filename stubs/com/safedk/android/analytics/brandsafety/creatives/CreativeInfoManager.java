// Stand-in for the SafeDK SDK's CreativeInfoManager, which no registry serves: it logs what it is
// handed and passes responses on unchanged.
package com.safedk.android.analytics.brandsafety.creatives;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class CreativeInfoManager {

    private static final String TAG = "SafeDK";

    public static void onResourceLoaded(String sdk, WebView view, String url) {
        Log.d(TAG, sdk + " resource " + url);
    }

    public static WebResourceResponse onWebViewResponseWithHeaders(String sdk, WebView view,
            WebResourceRequest request, WebResourceResponse response) {
        Log.d(TAG, sdk + " request " + request.getUrl());
        return response;
    }
}
