/*
 * Keeps, for each bulletin type, whether the game should show a red dot and a popup, and tells the
 * game only when that changes. The state is rebuilt from the recent online list held by
 * BulletinRequestManager and the read ids in BulletinCacheManager. The read and sync entry points
 * first change one of those sources, then rebuild the state, then compare it with the last state
 * sent. Both maps are static and every method is synchronized on the class, so updates for a type
 * do not interleave.
 */
package com.quadavio.bulletin;

import com.quadavio.bulletin.bean.Bulletin;
import com.quadavio.bulletin.bean.BulletinRedDotResult;
import com.quadavio.bulletin.bean.WebSyncInfoData;
import com.quadavio.bulletin.repo.BulletinCacheManager;
import com.quadavio.bulletin.request.BulletinRequestManager;
import com.quadavio.webviewcore.log.ULog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 红点和弹窗状态管理, 按类型保存:
 * 有未读的在线公告时显示红点; 有服务器标记弹窗且未读的在线公告时弹窗
 */
public class BulletinRedDotManager {

    // key为type，值为当前的红点、弹窗状态
    private static final HashMap<Integer, BulletinRedDotResult> currStateMap = new HashMap<>();

    // key为type，值为最近一次通知游戏侧的状态
    private static final HashMap<Integer, BulletinRedDotResult> notifiedStateMap = new HashMap<>();

    /**
     * Without any state yet for the type, neither a red dot nor a popup.
     */
    public static synchronized BulletinRedDotResult getCurrRedDotState(int type) {
        BulletinRedDotResult result = currStateMap.get(type);
        return result != null ? result : new BulletinRedDotResult(type, false, false);
    }

    // 公告页中读了一条公告
    public static synchronized void updateLocalRedDotCacheWhenRead(int type, WebSyncInfoData.OpenBulletinItem item) {
        // The read id must be saved before the state is rebuilt, or the bulletin just read would
        // still count as unread.
        BulletinCacheManager.getInstance().saveReadBulletin(type, item.cid);
        updateLocalRedDotCacheWhenRequest(type);
        checkShowRedDotAndPopup(type);
    }

    // 公告页同步了当前的在线公告, 替换本地保存的在线列表
    public static synchronized void updateLocalRedDotCacheWhenSyncInfo(int type, WebSyncInfoData syncInfoData) {
        BulletinRequestManager.getInstance().getRecentOnlineBulletinInfo(type).onlineList = syncInfoData.onlineList;
        updateLocalRedDotCacheWhenRequest(type);
        checkShowRedDotAndPopup(type);
    }

    // 按最近的在线公告和已读缓存重新计算状态
    public static synchronized void updateLocalRedDotCacheWhenRequest(int type) {
        List<WebSyncInfoData.OpenBulletinItem> onlineList = BulletinRequestManager.getInstance().getRecentOnlineBulletinInfo(type).onlineList;
        List<String> cidList = new ArrayList<>();
        for (WebSyncInfoData.OpenBulletinItem item : onlineList) {
            cidList.add(item.cid);
        }
        // Only membership matters here, so the read ids go into a set for the lookups below.
        Set<String> readCids = new HashSet<>();
        for (Bulletin bulletin : BulletinCacheManager.getInstance().getAllReadBulletin(type, cidList)) {
            readCids.add(bulletin.cid);
        }
        boolean showRedDot = false;
        boolean showPopup = false;
        // Example: A (popup false, read) and B (popup true, unread) give red dot true and popup
        // true. If only A were unread, the result would be red dot true and popup false. An empty
        // list gives false for both.
        for (WebSyncInfoData.OpenBulletinItem item : onlineList) {
            if (!readCids.contains(item.cid)) {
                showRedDot = true;
                showPopup |= item.popup;
            }
        }
        currStateMap.put(type, new BulletinRedDotResult(type, showRedDot, showPopup));
    }

    // 状态与上次通知的不同时通知游戏侧
    public static synchronized void checkShowRedDotAndPopup(int type) {
        BulletinRedDotResult curr = getCurrRedDotState(type);
        BulletinRedDotResult last = notifiedStateMap.get(type);
        // A type never notified counts as both false, so a first state with no dot and no popup is
        // never sent.
        boolean lastRedDot = last != null && last.showRedDot;
        boolean lastPopup = last != null && last.showPopup;
        if (curr.showRedDot != lastRedDot || curr.showPopup != lastPopup) {
            ULog.i("red dot state change: " + curr);
            // The notified map is updated before calling out, so a nested check during the
            // notification sees no change and sends nothing.
            notifiedStateMap.put(type, curr);
            BulletinSdk.getInstance().notifyRedDotStateChange(curr);
        }
    }
}
