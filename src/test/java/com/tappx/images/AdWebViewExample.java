/*
 * Builds a real Activity under Robolectric and puts an AdWebView in it with a listener that prints
 * each callback. It then calls the view's WebViewClient by hand, standing in for the engine's
 * navigations. Results go to standard output instead of assertions, so the run is for reading;
 * AdWebViewTest asserts the same paths.
 */
package com.tappx.images;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Shows an ad creative in an Activity and plays the WebView engine's part: a tap, the link's
 * navigation, then the creative's loaded and close commands.
 * Run with: mvn -q test -Dtest=AdWebViewExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdWebViewExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdWebView view = new AdWebView(activity, false);
        activity.setContentView(view);
        view.setListener(new AdWebView.AdEventListener() {
            @Override public void onClose() {
                System.out.println("listener: onClose");
            }

            @Override public void onPageLoaded() {
                System.out.println("listener: onPageLoaded");
            }

            @Override public void onExternalLink() {
                System.out.println("listener: onExternalLink");
            }
        });
        view.loadHtml("<a href=\"https://example.com/offer\">Offer</a>"
                + "<script>location.href = 'adwebview://loaded';</script>");

        long now = SystemClock.uptimeMillis();
        // Both events share the down time `now`, and the UP comes 50 ms later, so together they
        // make one DOWN→UP tap that comes before the link navigation.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        WebViewClient client = shadowOf(view).getWebViewClient();
        // Per opensExternalLinkOncePerTapRun, the tap just made lets this link be taken over,
        // which prints true and queues an ACTION_VIEW intent that the next line pops.
        System.out.println("link overridden: " + client.shouldOverrideUrlLoading(view, "https://example.com/offer"));
        System.out.println("started: " + shadowOf(activity).getNextStartedActivity());
        // The loaded command also sits in the page's script, and it is sent here the way the
        // engine would send it when that script navigates.
        client.shouldOverrideUrlLoading(view, "adwebview://loaded");
        client.shouldOverrideUrlLoading(view, "adwebview://close");
        // Per obeysCreativeCommands, the close command removes the view from its parent, so this
        // is expected to print false.
        System.out.println("view still shown: " + (view.getParent() != null));
    }
}
