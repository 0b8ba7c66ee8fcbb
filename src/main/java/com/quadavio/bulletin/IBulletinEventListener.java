/*
 * The game side implements this to receive bulletin events, one event per method.
 */
package com.quadavio.bulletin;

import com.quadavio.bulletin.bean.BulletinRedDotResult;

/**
 * 公告事件监听: 红点状态变化和公告页中的scheme跳转
 */
public interface IBulletinEventListener {

    void onRedDotStateChange(BulletinRedDotResult result);

    void onSchemeJump(String entry);
}
