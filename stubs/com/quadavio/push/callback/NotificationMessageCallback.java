/*
 * Stand-in for the push notification SDK's message callback (the SDK is not served): hears each
 * message that arrives on the channel it was subscribed with.
 */
package com.quadavio.push.callback;

public interface NotificationMessageCallback {
    void onMessage(String msg);
}
