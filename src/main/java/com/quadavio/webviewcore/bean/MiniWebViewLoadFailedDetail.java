package com.quadavio.webviewcore.bean;

/**
 * Why a mini web view page failed: the WebView's or HTTP error code (-8 for a time-out) and a
 * detail text, which may be null.
 */
public class MiniWebViewLoadFailedDetail {

    public final int errorCode;
    public final String detail;

    public MiniWebViewLoadFailedDetail(int errorCode, String detail) {
        this.errorCode = errorCode;
        this.detail = detail;
    }
}
