/*
 * Subclasses the JPush message receiver without overrides, so every callback keeps the base
 * behaviour.
 */
package com.hg.sdk;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushReceiver extends JPushMessageReceiver {
}
