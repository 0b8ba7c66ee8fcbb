package com.quadavio.example.wxapi;

import com.quadavio.sdk.weixin.BaseWXActivity;

/**
 * WeChat delivers pay results to <app package>.wxapi.WXPayEntryActivity; the SDK's
 * BaseWXActivity does the work.
 */
public class WXPayEntryActivity extends BaseWXActivity {
}
