/*
 * Subclasses the JPush common service without overrides, keeping all of its base behaviour.
 */
package com.hg.sdk;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
