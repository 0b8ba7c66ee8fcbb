/*
 * Stand-in for the U8 SDK host's extension plug-in interface (setData / getData from the game).
 */
package com.u8.sdk;

public interface IAppetizerMonitor {
    boolean isSupportMethod(String methodName);

    void setData(int code, String param);

    String getData(int code, String param);

    void sendExtraData(String data);
}
