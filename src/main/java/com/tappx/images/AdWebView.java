package com.tappx.images;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

/**
 * {@link WebView} used to display HTML creatives.
 */
public class AdWebView extends BaseWebView {

    /**
     * Interface to listen for events of the creative and other relevant
     * events of the {@link AdWebView} lifecycle.
     */
    public interface AdEventListener {

        /**
         * Listener to get a callback every time the creative closes.
         */
        void onClose();

        /**
         * Listener to get a callback for when the creative load is finished
         */
        void onPageLoaded();

        /**
         * Listener to get a callback for when an external link has been opened.
         */
        void onExternalLink();
    }

    /**
     * Gesture callback to be registered with {@link GestureTracker} to track user gestures.
     */
    private final GestureTracker.GestureListener gestureCallback = new GestureTracker.GestureListener() {
        // Each detected gesture arms one external-link launch. The flag is cleared only when a
        // non-handled URL is processed, so several gestures still allow just one launch.
        @Override public void onGesture() {
            clickPending = true;
        }
    };

    /**
     * Gesture tracker to monitor user gestures on this WebView.
     */
    private final GestureTracker gestureTracker;

    /**
     * External listener the events are forwarded to
     */
    private AdEventListener listener;

    /**
     * Whether a user gesture happened since the last external link was opened.
     */
    private boolean clickPending;

    public AdWebView(Context context, boolean touchEnabled) {
        super(context);

        // Disable scrolling and zoom unless touch is enabled
        if (!touchEnabled) disableScrollingAndZoom();

        // Enable JS for the content
        getSettings().setJavaScriptEnabled(true);

        enablePlugins(true);

        // Transparent background
        setBackgroundColor(Color.TRANSPARENT);

        // Listen for any user gestures on the web view
        gestureTracker = new GestureTracker();
        // The callback is registered before the touch listener exists, so the first touch already
        // counts.
        gestureTracker.addListener(gestureCallback);

        // Handle url loading and resource callbacks
        setWebViewClient(new AdWebViewClient());

        // Track user interaction
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The tracker sees every touch first, so gestures are counted even though the
                // event is not consumed here.
                gestureTracker.onTouchEvent(event);

                // This listener will monitor touch events but not consume them.

                // Request focus on down or up if the view does not have it yet.
                int action = event.getAction();
                // Focus is requested only on down or up and only when missing, so the page can
                // receive key input after a tap.
                if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
                        && !v.hasFocus()) {
                    v.requestFocus();
                }
                // Returning false leaves the event to the WebView, so scrolling and link taps
                // still work.
                return false;
            }
        });
    }

    // Forwards the events to the external listener
    private AdEventListener defaultListener = new AdEventListener() {

        @Override public void onClose() {
            // Notify the parent listener about closing the content
            AdEventListener listener = AdWebView.this.listener;
            if (listener != null) listener.onClose();

            // The external listener is notified before the view runs its own close handling.
            handleClose();
        }

        @Override public void onPageLoaded() {
            // Notify the parent listener about completing the creative load
            AdEventListener listener = AdWebView.this.listener;
            if (listener != null) listener.onPageLoaded();
        }

        @Override public void onExternalLink() {
            // Notify the parent listener about the opened external link
            AdEventListener listener = AdWebView.this.listener;
            if (listener != null) listener.onExternalLink();
        }
    };

    /**
     * Loads the ad HTML in the ad webview
     * @param html ad html data to be loaded
     */
    void loadHtml(String html) {
        // There is no base URL or history URL. The markup is decoded as UTF-8 HTML.
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * Sets the external event listener to forward events from the ad to.
     * @param listener listener
     */
    public void setListener(AdEventListener listener) {
        // Null is allowed, and events are then silently dropped.
        this.listener = listener;
    }

    void disableScrollingAndZoom() {
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);
        getSettings().setSupportZoom(false);
    }

    /**
     * Reports dispatched touch events to SafeDK before dispatching them.
     *
     * @param ev the touch event to track and dispatch.
     * @return whether the event was dispatched.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported before normal dispatch, including events that children later
        // consume.
        DetectTouchUtils.viewOnTouch("com.tappx", this, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Measures the view.
     * @param widthMeasureSpec horizontal space requirements as imposed by the parent
     * @param heightMeasureSpec vertical space requirements as imposed by the parent
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (1 == 0) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Client implementation to control the behavior of loaded web resources
     */
    private final class AdWebViewClient extends WebViewClient {

        /**
         * {@link UrlHandler} object to control the URL behavior
         */
        private final UrlHandler urlHandler = new UrlHandler();

        /**
         * @see WebViewClient#shouldOverrideUrlLoading(WebView, String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("Tappx|SafeDK: Execution> Lcom/tappx/a/b4$d;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Ljava/lang/String;)Z");
            boolean overridden = handleUrlLoading(view, url);
            // The override decision is reported after it has been made, so SafeDK sees exactly
            // what the WebView is told.
            BrandSafetyUtils.onShouldOverrideUrlLoading("com.tappx", view, url, overridden);
            return overridden;
        }

        /**
         * UrlHandler gets the first chance at every URL. Anything it rejects opens outside the app
         * only if a gesture is pending. Otherwise it returns false, and the WebView loads the URL
         * itself.
         */
        public boolean handleUrlLoading(WebView view, String url) {
            // Let the url handler try the url first
            if(urlHandler.handleUrl(url, defaultListener)) return true;

            // Manage external urls after a user gesture
            if (clickPending) {
                // Reset the clickPending flag
                clickPending = false;

                // Open the external link
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context needs a new task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(getContext(), i);

                    // Notify the parent listener about the opened external link
                    AdEventListener listener = AdWebView.this.listener;
                    // The stored listener is called directly. This does the same as
                    // defaultListener.onExternalLink: nothing happens when the listener is null.
                    if (listener != null) listener.onExternalLink();

                    return true;
                } catch (ActivityNotFoundException ex) {
                    AdLog.log("No activity found to handle this URL " + url);
                    // With no handler activity, false lets the WebView load the URL in place
                    // instead of dropping the navigation.
                    return false;
                }
            }
            return false;
        }

        public static void startActivity(Context context, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            // A null intent returns early, so no ad click is recorded and nothing starts.
            if (intent == null) {
                return;
            }
            BrandSafetyUtils.detectAdClick(intent, "com.tappx");
            context.startActivity(intent);
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
            // Super runs first, and then each resource URL is recorded for this creative.
            CreativeInfoManager.onResourceLoaded("com.tappx", webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            BrandSafetyUtils.onWebViewPageStarted("com.tappx", webView, url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            BrandSafetyUtils.onWebViewReceivedError("com.tappx", webView, errorCode, description, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
            // The default response is computed first and passed through, so the manager may
            // inspect or replace it.
            return CreativeInfoManager.onWebViewResponseWithHeaders("com.tappx", webView, request, super.shouldInterceptRequest(webView, request));
        }
    }
}
