package com.quadavio.webviewcore.jsbridge;

/**
 * One call from the page: its data (usually a JSON string) and the name of the page function that
 * receives the answer.
 */
public class JsMethodParam {

    public String data;
    public String callback;

    public JsMethodParam(String data, String callback) {
        this.data = data;
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "JsMethodParam{data=" + data + ", callback=" + callback + "}";
    }
}
