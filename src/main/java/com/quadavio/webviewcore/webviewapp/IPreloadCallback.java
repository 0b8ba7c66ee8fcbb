/*
 * Preload progress for a URL: started, finished, or failed with an error code.
 */
package com.quadavio.webviewcore.webviewapp;

public interface IPreloadCallback {
    void onPreloadStarted(String url);

    void onPreloadFinished(String url);

    void onPreloadFailed(String url, int errorCode);
}
