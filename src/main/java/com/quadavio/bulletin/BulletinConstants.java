package com.quadavio.bulletin;

/**
 *@Description:  常量集合
 */
public class BulletinConstants {
    // 关闭公告页面结果码
    public static class OpenBulletinCode {
        // 正常关闭公告页
        public static final int CLOSE = 0;
        // 打开公告页失败
        public static final int ERROR = 1;
    }

    // 打开公告页失败的错误码
    public static class OpenBulletinErrorCode {
        // 传入的公告类型错误
        public static final int TYPE_ERROR = 0;
        // Sdk侧内部错误
        public static final int INTERNAL_ERROR = 1;
        // 打开的公告页面错误
        public static final int PAGE_ERROR = 2;
        // 打开公告页面超时
        public static final int PAGE_TIMEOUT = 3;
    }

    // 公告拉起时使用的参数key定义
    public static class BulletinParamsKey {
        // 渠道号
        public static final String CHANNEL = "channel";
        // 子渠道号
        public static final String SUB_CHANNEL = "subChannel";
        // 平台
        public static final String PLATFORM = "platform";
        // 语言
        public static final String LANGUAGE = "language";
        // 服务器
        public static final String SERVER = "server";
        // 登录态
        public static final String TOKEN = "token";
    }

    // sdk上报事件定义
    public static class EventName {
        // sdk初始化成功
        public static final String SDK_INIT_SUCCESS = "sdk_init_success";
        // sdk初始化失败
        public static final String SDK_INIT_FAIL = "sdk_init_failed";
        // sdk初始化参数下发
        public static final String SDK_PARAMS_SET = "sdk_params_set";
        // 公告页面预加载开始
        public static final String BULLETIN_PRELOAD_START = "bulletin_preload_start";
        // 公告页面预加载成功
        public static final String BULLETIN_PRELOAD_SUCCESS = "bulletin_preload_success";
        // 公告页面预加载失败
        public static final String BULLETIN_PRELOAD_FAIL = "bulletin_preload_failed";
        // 红点状态查询/获取
        public static final String RED_DOT_STATUS_QUERY = "reddot_status_query";
        // 公告容器开始打开
        public static final String BULLETIN_OPEN_REQUEST = "bulletin_open_request";
        // 公告容器打开成功
        public static final String BULLETIN_OPEN_SUCCESS = "bulletin_open_success";
        // 公告容器打开失败
        public static final String BULLETIN_OPEN_FAIL = "bulletin_open_failed";
        // 红点刷新请求
        public static final String RED_DOT_REFRESH_REQUEST = "reddot_refresh_request";
        // 公告容器监控事件
        public static final String RED_DOT_MONITOR = "reddot_monitor";
        // 公告容器中点击链接跳转
        public static final String LINK_CLICK = "link_click";
        // 公告容器中toast展示
        public static final String TOAST_SHOW = "toast_show";
        // 公告容器关闭
        public static final String BULLETIN_CLOSE = "bulletin_close";
    }

    // 事件中共用字段定义
    public static class EventParamKey {
        // 错误码
        public static final String ERROR_CODE = "error_code";
        // 错误信息
        public static final String ERROR_MESSAGE = "error_message";
        // 公告类型(静态键)
        public static final String BULLETIN_TYPE = "bulletin_type";
        // 红点状态
        public static final String RED_DOT_STATUS = "reddot_status";
        // 加载的链接
        public static final String URL = "url";
        // 客户端代码
        public static final String APP_CODE = "app_code";
        // sdk版本号
        public static final String SDK_VERSION = "sdk_version";
        // 响应内容中带的错误码
        public static final String SYS_ERROR_CODE = "sys_error_code";
        //请求公告弹窗信息实际请求的请求地址
        public static final String TARGET_URL = "target_url";
        // 参数中下发的游戏语言
        public static final String GAME_LANGUAGE = "game_language";
        // 点击的跳转公告子页面
        public static final String LINK_TYPE = "link_type";
        // toast等级
        public static final String TOAST_LEVEL = "toast_level";
        // toast信息
        public static final String TOAST_MESSAGE = "toast_message";
        // 公告弹窗开启状态
        public static final String POPUP_STATUS = "popup_status";
        // sdk中传入的参数(公告拉起参数部分)
        public static final String PARAMS = "params_str";
    }

    // native bridge 回调时eventCode定义
    public static class BulletinEventCode {
        // 红点状态改变
        public static final int EVENT_RED_DOT = 0;
        // scheme跳转
        public static final int EVENT_SCHEME_JUMP = 1;
    }
}
