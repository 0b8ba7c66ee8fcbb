/*
 * Carries why a web app closed, as an ExitCode, together with an error code and an optional detail
 * text.
 */
package com.quadavio.webviewcore.bean;

public class WebViewAppExitDetail {

    public ExitCode exitCode;
    public int errorCode;
    public String errorDetail;

    public WebViewAppExitDetail(ExitCode exitCode, int errorCode, String errorDetail) {
        this.exitCode = exitCode;
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }
}
