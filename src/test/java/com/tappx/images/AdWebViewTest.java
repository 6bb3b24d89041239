/*
 * Tests AdWebView under Robolectric, where JUnit builds a fresh view, listener and `events` list
 * for each test, so no taps or callbacks carry over between tests. Navigations go through the
 * shadow's WebViewClient and touches through dispatchTouchEvent. Effects are read back from the
 * started-activity queue, the listener's `events`, and ShadowLog entries under the "AdWebView" and
 * "SafeDK" tags. Together the tests check three rules: command URLs are consumed, an external link
 * opens only after a tap, and touches are reported but not consumed.
 */
package com.tappx.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final AdWebView view = new AdWebView(application, false);
    private final List<String> events = new ArrayList<>();

    private final AdWebView.AdEventListener listener = new AdWebView.AdEventListener() {
        @Override public void onClose() {
            // Records whether the view still has a parent during onClose; obeysCreativeCommands
            // expects "attached true", so the listener must run before the view leaves its parent.
            events.add("close, attached " + (view.getParent() != null));
        }

        @Override public void onPageLoaded() {
            events.add("loaded");
        }

        @Override public void onExternalLink() {
            events.add("external link");
        }
    };

    /**
     * Down time and event time are equal, and the event is returned so that
     * tracksTouchesWithoutConsumingThem can hand the same event to the view's touch listener.
     */
    private MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        return event;
    }

    /**
     * A DOWN followed by an UP is the pattern GestureTracker counts as one gesture.
     */
    private void tap() {
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
    }

    /**
     * True means the view handled the URL itself, so the engine does not load it.
     */
    private boolean navigate(String url) {
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /**
     * ShadowLog keeps every entry since the test started, so callers check with contains, which
     * ignores order and extra lines.
     */
    private List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void showsCreative() {
        WebSettings settings = view.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertEquals(WebSettings.PluginState.ON, settings.getPluginState());
        assertFalse(settings.supportZoom());
        assertFalse(view.isHorizontalScrollBarEnabled());
        assertFalse(view.isVerticalScrollBarEnabled());
        assertEquals(Color.TRANSPARENT, shadowOf(view).getBackgroundColor());
        // The second constructor argument controls zoom: false gives no zoom support and true
        // gives zoom support.
        assertTrue(new AdWebView(application, true).getSettings().supportZoom());

        view.loadHtml("<p>ad</p>");
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(view).getLastLoadDataWithBaseURL();
        // The HTML is loaded with no base URL and passed on unchanged as UTF-8 text/html.
        assertNull(load.baseUrl);
        assertEquals("<p>ad</p>", load.data);
        assertEquals("text/html", load.mimeType);
        assertEquals("utf-8", load.encoding);
    }

    @Test
    public void obeysCreativeCommands() {
        FrameLayout parent = new FrameLayout(application);
        parent.addView(view);
        view.setListener(listener);

        assertTrue(navigate("adwebview://loaded"));
        // With no tap first, an https link is not taken over and fires no callback, so `events`
        // holds only the two commands, in order.
        assertFalse(navigate("https://example.com/"));
        assertTrue(navigate("adwebview://close"));
        assertEquals(List.of("loaded", "close, attached true"), events);
        assertNull(view.getParent());
        assertNull(shadowOf(application).getNextStartedActivity());

        // This view never gets a listener, but the close command is still consumed and still
        // detaches it. The count is 0 because the first view already left at the earlier close.
        AdWebView unheard = new AdWebView(application, false);
        parent.addView(unheard);
        assertTrue(shadowOf(unheard).getWebViewClient().shouldOverrideUrlLoading(unheard, "adwebview://close"));
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void opensExternalLinkOncePerTapRun() {
        view.setListener(listener);
        // Two taps before one link still open only one link: the second navigation below returns
        // false and starts nothing.
        tap();
        tap();

        assertTrue(navigate("https://example.com/"));
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/"), intent.getData());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(List.of("external link"), events);

        assertFalse(navigate("https://example.com/again"));
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void keepsLinkWhenNoActivityHandlesIt() {
        // Makes startActivity fail when no activity resolves the intent. The view is then expected
        // to log the URL, return false and skip onExternalLink.
        shadowOf(application).checkActivities(true);
        tap();

        assertFalse(navigate("https://example.com/"));
        assertTrue(logs("AdWebView").contains("No activity found to handle this URL https://example.com/"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void tracksTouchesWithoutConsumingThem() {
        MotionEvent down = touch(MotionEvent.ACTION_DOWN);
        assertTrue(logs("SafeDK").contains("com.tappx touch ACTION_DOWN"));
        // The touch listener returns false, so the WebView still gets the event after it is
        // reported under "SafeDK".
        assertFalse(shadowOf(view).getOnTouchListener().onTouch(view, down));

        // A lone DOWN with no UP is not a tap, so the link is not opened.
        assertFalse(navigate("https://example.com/"));
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void reportsToSafeDk() {
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, "https://example.com/", null);
        client.onLoadResource(view, "https://example.com/a.png");
        client.onReceivedError(view, -2, "lookup failed", "https://example.com/b.js");
        navigate("adwebview://loaded");
        tap();
        navigate("https://example.com/");

        // These strings follow the formats of the stub classes that log them. The ad-click line
        // appears only because tap() ran just before the https navigation.
        List<String> logs = logs("SafeDK");
        assertTrue(logs.contains("com.tappx page started https://example.com/"));
        assertTrue(logs.contains("com.tappx resource https://example.com/a.png"));
        assertTrue(logs.contains("com.tappx error -2 lookup failed at https://example.com/b.js"));
        assertTrue(logs.contains("com.tappx override adwebview://loaded: true"));
        assertTrue(logs.contains("com.tappx ad click https://example.com/"));
    }
}
