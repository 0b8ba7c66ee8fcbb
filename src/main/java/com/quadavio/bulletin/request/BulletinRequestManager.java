/*
 * A singleton that issues and collects bulletin info requests per type. requestBulletinInfo queues
 * types in a pending set while any bulletin is showing. Otherwise, on an async thread, it reuses
 * or creates one BulletinRequester per type. Requesters report back through
 * onBulletinInfoResponse, which caches the result and then drives the red dot update and popup
 * check. The open and close notifications from the web view wrapper switch the deferral on and
 * off.
 */
package com.quadavio.bulletin.request;

import com.quadavio.bulletin.BulletinRedDotManager;
import com.quadavio.bulletin.bean.BulletinInfoResponse;
import com.quadavio.bulletin.utils.ThreadUtils;
import com.quadavio.webviewcore.log.ULog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 公告请求、分发管理器
 */
public class BulletinRequestManager {

    /**
     * The holder class builds the instance lazily on first getInstance, with class loading making
     * that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final BulletinRequestManager INSTANCE = new BulletinRequestManager();
    }

    /**
     * 维护多个类型的请求器，请求器可以根据type来区别
     * key为type，值为请求器
     */
    private HashMap<Integer, BulletinRequester> requesterMap = new HashMap<>();

    /**
     * 本地维护的最后一次请求到的公告数据，以及红点、弹窗信息
     * key为type，值为类型对应的请求结果
     */
    private Map<Integer, BulletinInfoResponse> responseMap = new ConcurrentHashMap<>();

    /**
     * 存储当前是否有公告正在显示，默认-1表示没有公告正在显示
     * 规定：显示公告期间不再发送请求，等关闭后再发送
     */
    private int currShowType = -1;

    /**
     * 关闭等待列表，用于公告显示期间收到的请求，公告关闭后需要请求
     */
    private Set<Integer> pendingRequestTypeList = new HashSet<>();

    public static BulletinRequestManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Never returns null: an unknown type gets an empty placeholder with an empty onlineList,
     * stored so later calls get the same object until a real response replaces it.
     */
    public BulletinInfoResponse getRecentOnlineBulletinInfo(int type) {
        BulletinInfoResponse requestInfo = responseMap.get(type);
        if (requestInfo == null) {
            requestInfo = new BulletinInfoResponse();
            requestInfo.type = type;
            requestInfo.onlineList = new ArrayList<>();
            responseMap.put(type, requestInfo);
        }
        return requestInfo;
    }


    /**
     * 公告关闭时，消费等待关闭时需要触发的请求
     */
    public void notifyBulletinClose() {
        currShowType = -1;
        // The pending set collapses repeats, so two pushes for type 2 during one showing produce a
        // single request after close.
        if (!pendingRequestTypeList.isEmpty()) {
            // 依次发起关闭时等待的请求
            for (int type : pendingRequestTypeList) {
                ULog.i("bulletin close, request type: " + type);
                requestBulletinInfo(type);
            }
            // Cleared after the loop; because currShowType is already -1, the requests sent in the
            // loop are not added back.
            pendingRequestTypeList.clear();
        }
    }

    public void notifyBulletinOpen(int type) {
        currShowType = type;
    }

    public void onBulletinInfoResponse(BulletinInfoResponse requestInfo) {
        // 全局保存请求的结果
        responseMap.put(requestInfo.type, requestInfo);
        // 更新红点信息
        BulletinRedDotManager.updateLocalRedDotCacheWhenRequest(requestInfo.type);
        // 检查是否弹窗
        BulletinRedDotManager.checkShowRedDotAndPopup(requestInfo.type);
    }

    public void requestBulletinInfo(int type) {
        // A bulletin of any type being shown blocks requests for every type, not only the shown
        // one.
        if (currShowType >= 0) {
            ULog.i("type " + currShowType + " bulletin is opening, request when close");
            pendingRequestTypeList.add(type);
            return;
        }

        // The requester map is only touched inside this async task; repeated starts on an existing
        // requester are absorbed by its isRequesting guard.
        ThreadUtils.postOnAsync(() -> {
            // 检查存储的请求器Map中是否有该type的请求器
            if (requesterMap.containsKey(type)) {
                requesterMap.get(type).tryStartRequestTask();
            } else {
                // 没有则创建一个新的请求器
                BulletinRequester requester = new BulletinRequester(type, this::onBulletinInfoResponse);
                requester.tryStartRequestTask();
                requesterMap.put(type, requester);
            }
        });
    }
}
