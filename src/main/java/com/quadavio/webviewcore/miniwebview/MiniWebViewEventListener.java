/*
 * Events the mini web view activity reports: page closed, load failed with a detail, or load
 * succeeded.
 */
package com.quadavio.webviewcore.miniwebview;

import com.quadavio.webviewcore.bean.MiniWebViewLoadFailedDetail;

public interface MiniWebViewEventListener {
    void onClose();

    void onLoadFailed(MiniWebViewLoadFailedDetail detail);

    void onLoadSuccess();
}
