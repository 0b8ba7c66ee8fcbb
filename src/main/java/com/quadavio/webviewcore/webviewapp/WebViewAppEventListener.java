/*
 * Life events of a web app: view created, opened or open failed, closed, page loaded or failed
 * with an exit detail, and a scheme link the page asked to open.
 */
package com.quadavio.webviewcore.webviewapp;

import com.quadavio.webviewcore.bean.WebViewAppExitDetail;

public interface WebViewAppEventListener {
    void onViewCreated();

    void onOpen();

    void onOpenFailed();

    void onClose();

    void onPageLoadFinished();

    void onPageLoadError(WebViewAppExitDetail detail);

    void onSchemeJump(String schemeUrl);
}
