package com.tappx.images;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Base {@link WebView} with the settings and close handling shared by the ad views.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
    }

    /**
     * Turns the plugin support of the content on or off.
     * @param enabled whether plugins are on
     */
    void enablePlugins(boolean enabled) {
        getSettings().setPluginState(enabled ? WebSettings.PluginState.ON : WebSettings.PluginState.OFF);
    }

    /**
     * The view's own close handling: stops loading and leaves its parent, when it has one.
     */
    void handleClose() {
        // Loading stops even when the view has no parent to leave.
        stopLoading();
        ViewParent parent = getParent();
        // Only a ViewGroup parent can remove the view; with no parent, or another kind, the view
        // stays where it is.
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(this);
    }
}
