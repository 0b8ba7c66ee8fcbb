/*
 * Stand-in for the U8 SDK host's pay plug-in interface.
 */
package com.u8.sdk;

public interface IPay {
    void pay(PayParams payParams);

    boolean isSupportMethod(String methodName);
}
