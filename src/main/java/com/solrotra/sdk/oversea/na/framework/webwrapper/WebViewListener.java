/*
 * Callbacks a host implements to follow a page load, from start through progress to finish or
 * error, plus each navigation the page starts.
 */
package com.solrotra.sdk.oversea.na.framework.webwrapper;

/**
 * Page events reported by WebClientWrapper and WebChromeWrapper.
 */
public interface WebViewListener {

    void loadStart(String url);

    /**
     * progress runs from 0 to 100, as WebChromeClient reports it.
     */
    void loading(int progress);

    void loadFinish(String url);

    /** Only for the page itself, not for its parts. */
    void loadError(String url, String error);

    /** A navigation the page starts; the web view then loads it. */
    void shouldOverrideUrlLoading(String url);
}
