package com.tappx.images;

/**
 * Handles the command URLs a creative navigates to.
 */
class UrlHandler {

    /**
     * Runs the command of a creative URL.
     * @param url URL the creative navigates to
     * @param listener listener the commands are forwarded to
     * @return whether the URL was a command and has been handled
     */
    boolean handleUrl(String url, AdWebView.AdEventListener listener) {
        // Only these exact strings are commands; any other URL, null included, returns false and
        // leaves the listener uncalled.
        if ("adwebview://close".equals(url)) {
            listener.onClose();
            return true;
        }
        if ("adwebview://loaded".equals(url)) {
            listener.onPageLoaded();
            return true;
        }
        return false;
    }
}
