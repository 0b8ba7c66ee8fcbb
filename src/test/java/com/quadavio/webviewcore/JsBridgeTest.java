/*
 * Tests the JavaScript bridge that WebViewEngine installs as the "__JSBridge__" interface. The
 * page calls invoke with a method name, JSON data and a callback name, and the call is handed to
 * the main looper. There the handler registered with registerJsMethod runs, and notifyJsCallback
 * evaluates javascript:callback(arg) in the page. Unknown names are ignored, the built-in "event"
 * method logs an analytics event, and after clean() registered handlers no longer run.
 */
package com.quadavio.webviewcore;

import static com.quadavio.webviewcore.WebViewSdkFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    @Test
    public void pageCallsRunRegisteredMethodsOnMainThread() throws Exception {
        WebViewEngine engine = new WebViewEngine(initSdk());
        WebView webView = engine.getWebView();
        // The bridge object is fetched as the interface registered on the WebView, so the test
        // calls it just as page script would.
        WebViewJsBridge bridge = (WebViewJsBridge) shadowOf(webView).getJavascriptInterface("__JSBridge__");
        List<String> calls = new ArrayList<>();
        engine.registerJsMethod("echo", p -> {
            calls.add((Looper.myLooper() == Looper.getMainLooper()) + " " + p.data + " " + p.callback);
            engine.notifyJsCallback(p.callback, "'ok'");
        });

        // The page calls from the WebView's JavaBridge thread.
        Thread page = new Thread(() -> bridge.invoke("echo", "{\"a\":1}", "onEcho"));
        page.start();
        page.join(3000);
        // The handler has not run after the thread ends, because invoke only posts to the main
        // looper; idle() then runs it there, which the "true" in the recorded call confirms.
        assertTrue(calls.isEmpty());
        idle();
        assertEquals(List.of("true {\"a\":1} onEcho"), calls);
        // notifyJsCallback inserts its argument verbatim, so passing 'ok' with quotes yields the
        // JavaScript string literal in onEcho('ok').
        assertEquals("javascript:onEcho('ok')", shadowOf(webView).getLastEvaluatedJavascript());

        bridge.invoke("unknown", "{}", "onUnknown");
        idle();
        assertEquals(1, calls.size());
        // Nothing new was evaluated, so an unregistered method is dropped without calling back.
        assertEquals("javascript:onEcho('ok')", shadowOf(webView).getLastEvaluatedJavascript());

        // Every engine registers "event": the page's own analytics event.
        bridge.invoke("event", "{\"eventName\":\"h5_click\",\"property\":{\"btn\":\"buy\"}}", "");
        idle();
        assertTrue(events().toString().matches(".*h5_click \\{[^}]*\"btn\":\"buy\".*"));

        // After clean(), the same "echo" call reaches no handler: the call count stays at 1.
        engine.clean();
        bridge.invoke("echo", "{}", "onEcho");
        idle();
        assertEquals(1, calls.size());
    }
}
