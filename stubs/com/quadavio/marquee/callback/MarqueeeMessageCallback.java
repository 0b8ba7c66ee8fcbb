/*
 * Stand-in for the marquee SDK's message callback (com.quadavio.marquee, not served): one call per
 * marquee message of a subscribed type.
 */
package com.quadavio.marquee.callback;

public interface MarqueeeMessageCallback {
    void onMessage(String name, String content);
}
