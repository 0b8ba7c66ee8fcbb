package com.quadavio.userprotocolplugin.language;

/**
 * Called when a link of the notice body is tapped, with the URL that link points at.
 */
public interface ClickSpan {

    void openUrl(String url);
}
