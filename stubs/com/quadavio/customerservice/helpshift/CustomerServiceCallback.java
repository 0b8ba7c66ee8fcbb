/*
 * Stand-in for the customer service SDK's session callback (com.quadavio.customerservice, not
 * served): told when a support-chat session ends.
 */
package com.quadavio.customerservice.helpshift;

public interface CustomerServiceCallback {
    void onGFSDKCustomerServiceSessionEnded();
}
