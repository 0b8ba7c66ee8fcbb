/*
 * Stand-in for the customer service SDK's unread-count callback (com.quadavio.customerservice,
 * not served).
 */
package com.quadavio.customerservice.helpshift;

public interface UnreadMessageCallback {
    void onResult(int count);
}
