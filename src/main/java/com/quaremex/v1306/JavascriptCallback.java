package com.quaremex.v1306;

/**
 * Marks the classes that a WebView exposes to its page's JavaScript.
 */
public interface JavascriptCallback {
}
