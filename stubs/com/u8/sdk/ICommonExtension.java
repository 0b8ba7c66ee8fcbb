/*
 * Stand-in for the U8 SDK host's common extension plug-in interface.
 */
package com.u8.sdk;

public interface ICommonExtension {
    boolean isSupportMethod(String methodName);

    void setData(int code, String param);

    String getData(int code, String param);
}
