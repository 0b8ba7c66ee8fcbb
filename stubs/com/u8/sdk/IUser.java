/*
 * Stand-in for the U8 SDK host's user plug-in interface.
 */
package com.u8.sdk;

public interface IUser {
    void login();

    void loginCustom(String data);

    void switchLogin();

    boolean showAccountCenter();

    void logout();

    void submitExtraData(UserExtraData userExtraData);

    boolean isSupportMethod(String methodName);

    void queryProducts();

    void postGiftCode(String code);

    void realNameRegister();

    void queryAntiAddiction();

    void exit();

    String getExtensionForMeta();
}
