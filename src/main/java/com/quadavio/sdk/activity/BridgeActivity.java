/*
 * Runs one payment hand-off for the pay type held in the shared BridgeContext singleton and closes
 * once a result is written into BridgeContext.output. onStart dispatches a payment only while
 * isPaying is false. Alipay and Huabei run PayTask on a worker thread and post the result map back
 * through AlipayHandler. WeChat sends a request through the SDK's WeChat API and waits for a
 * "wei_pay" broadcast. Page pay opens PagePayActivity and waits for an "alipage_pay" broadcast.
 * After the activity is paused, retry and cancel controls let the user inject a success or cancel
 * result along those same paths.
 */
package com.quadavio.sdk.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.quadavio.sdk.BridgeContext;
import com.quadavio.sdk.HGSDK;
import com.quadavio.sdk.alipay.AliPayResult;
import com.quadavio.sdk.utils.FastActionDetector;
import com.quadavio.sdk.utils.Res;
import com.quadavio.sdk.utils.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeActivity extends BaseActivity {

  /**
   * Action, extra key and result codes of the WeChat result broadcast; _confirmWeChat and
   * _cancelWeChat send 0 and -2 under this key, and m_weixinReceiver reads them.
   */
  private static final String WEI_PAY_RESULT_ACTION = "wei_pay";
  private static final String WEI_PAY_RESULT_CODE_KEY = "wei_pay_result";
  private static final int WEI_PAY_RESULT_SUCCESS = 0;
  private static final int WEI_PAY_RESULT_CANCEL = -2;

  /**
   * Message.what tags for Alipay and Huabei results; AlipayHandler handles both tags the same way,
   * so they only label the message.
   */
  private static final int ALIPAY_SDK_PAY_FLAG = 1;
  private static final int HUABEI_SDK_PAY_FLAG = 2;

  /**
   * Alipay resultStatus strings placed into the result maps built here, and also compared against
   * the page-pay broadcast's result.
   */
  private static final String RESULT_STATUS_SUC = "9000";
  private static final String RESULT_STATUS_CANCEL = "6001";

  /**
   * Appended to the package name to form the permission a sender must hold before Android 13.
   */
  private static final String NOT_EXPORTED_PERMISSION = ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

  /**
   * Retry and cancel containers: hidden in onCreate, then shown in onPause or when a page-pay
   * result other than success arrives.
   */
  private LinearLayout m_payRetryLl;
  private LinearLayout m_payCancelLl;

  /**
   * The transition is overridden after super.finish so that closing plays a fade-out instead of
   * the default animation.
   */
  @Override
  public void finish() {
    super.finish();
    // 退出淡出动画
    this.overridePendingTransition(Res.anim.ACT_STAY, Res.anim.ACT_FADE_OUT);
  }

  /**
   * Both receivers are registered here, before onStart triggers the payment, so a result broadcast
   * cannot arrive before anything is listening.
   */
  @Override
  protected void onCreate(Bundle savedInst) {
    super.onCreate(savedInst);

    {
      IntentFilter weixinFilter = new IntentFilter();
      weixinFilter.addAction(WEI_PAY_RESULT_ACTION);
      _registerAppReceiver(this.m_weixinReceiver, weixinFilter);
    }
    {
      IntentFilter alipageFilter = new IntentFilter();
      alipageFilter.addAction("alipage_pay");
      _registerAppReceiver(this.m_AliPayPagePayReceiver, alipageFilter);
    }

    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    this.setContentView(Res.layout.BRIDGE_LAYOUT);

    // init buttons
    findViewById(Res.id.BTN_PAYMENT_RETRY_SELECT).setOnClickListener(m_buttonListeners);
    findViewById(Res.id.BTN_PAYMENT_RETRY_CANCEL).setOnClickListener(m_buttonListeners);

    this.m_payRetryLl = (LinearLayout) findViewById(Res.id.LL_PAYMENT_RETRY);
    this.m_payCancelLl = (LinearLayout) findViewById(Res.id.LL_PAYMENT_CANCEL);

    // Hide buttons by default
    m_payRetryLl.setVisibility(View.GONE);
    m_payCancelLl.setVisibility(View.GONE);
  }

  /**
   * onStart runs again each time the user returns from the payment app; the isPaying guard in
   * _tryTriggerPay keeps those returns from starting a second payment.
   */
  @Override
  protected void onStart() {
    super.onStart();
    this._tryTriggerPay();
  }

  private void _registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      // Before Android 13 a receiver is exported: only senders holding this app's signature
      // permission (see the manifest) reach it.
      registerReceiver(receiver, filter, getPackageName() + NOT_EXPORTED_PERMISSION, null);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * When the user comes back without a result having closed the activity, these controls let them
   * report the outcome by hand.
   */
  @Override
  protected void onPause() {
    super.onPause();
    m_payRetryLl.setVisibility(View.VISIBLE);
    m_payCancelLl.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * Unregisters exactly the two receivers that onCreate registered, so no broadcast reaches a
   * destroyed activity.
   */
  @Override
  protected void onDestroy() {
    // 注销广播消息
    this.unregisterReceiver(this.m_weixinReceiver);
    this.unregisterReceiver(this.m_AliPayPagePayReceiver);
    super.onDestroy();
  }

  /**
   * The flag is set before dispatch and is not cleared here. An unrecognised pay type finishes at
   * once without writing any output.
   */
  private void _tryTriggerPay() {
    BridgeContext context = BridgeContext.getInstance();
    if (!context.isPaying) {
      context.isPaying = true;
      if (context.input.payType == BridgeContext.PayType.ALIPAY) {
        this._payViaAlipay();
      } else if (context.input.payType == BridgeContext.PayType.HUABEI) {
        this._payViaHuabei();
      } else if (context.input.payType == BridgeContext.PayType.WECHAT) {
        this._payViaWechat();
      } else if (context.input.payType == BridgeContext.PayType.PAGEPAY){
        this._pagePay();
      } else {
        // Finish directly
        this.finish();
      }
    }
  }

  /**
   * No result is returned directly; PagePayActivity reports through the "alipage_pay" broadcast,
   * which m_AliPayPagePayReceiver handles.
   */
  private void _pagePay(){
      Intent intent = new Intent();
      intent.setClass(BridgeActivity.this, PagePayActivity.class);
      BridgeActivity.this.startActivity(intent);
  }

  // 阿里支付
  private void _payViaAlipay() {
    // payV2 blocks until Alipay returns, so it runs on a new thread. The handler is created here
    // on the main thread, so the result is processed back on the main thread.
    final String alipayOrderInfo = BridgeContext.getInstance().input.alipayOrderInfo;
    if (HGSDK.getInstance().isDebug()) {
      Toast.makeText(this, "正在打开支付宝", Toast.LENGTH_SHORT).show();
      Log.d("HGSDK", TextUtils.formatSafe("Params to alipay:%s", alipayOrderInfo));
    }
    AlipayHandler handler = new AlipayHandler(this);
    Thread payThread =
        new Thread(
            new Runnable() {
              @Override
              public void run() {
                PayTask alipay = new PayTask(BridgeActivity.this);
                Map<String, String> result = alipay.payV2(alipayOrderInfo, true);
                Message msg = new Message();
                msg.what = ALIPAY_SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
              }
            });
    payThread.start();
  }

  /**
   * Builds a map shaped like a PayTask result with resultStatus 6001 and sends it through
   * AlipayHandler, so a manual cancel writes output exactly as a real Alipay cancel would.
   */
  private void _cancelAlipay() {
    AlipayHandler handler = new AlipayHandler(this);
    Thread payThread =
        new Thread(
            new Runnable() {
              @Override
              public void run() {
                Map<String, String> result = new HashMap<String, String>();
                result.put("resultStatus", RESULT_STATUS_CANCEL);
                result.put("result", RESULT_STATUS_CANCEL);
                result.put("memo", "");
                Message msg = new Message();
                msg.what = ALIPAY_SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
              }
            });
    payThread.start();
  }

  /**
   * Same path as _cancelAlipay but with status 9000. This records the user's claim of success;
   * Alipay is not queried.
   */
  private void _confirmAlipay() {
    AlipayHandler handler = new AlipayHandler(this);
    Thread payThread =
        new Thread(
            new Runnable() {
              @Override
              public void run() {
                Map<String, String> result = new HashMap<String, String>();
                result.put("resultStatus", RESULT_STATUS_SUC);
                result.put("result", RESULT_STATUS_SUC);
                result.put("memo", "");
                Message msg = new Message();
                msg.what = ALIPAY_SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
              }
            });
    payThread.start();
  }

  /**
   * Identical to _payViaAlipay except that it uses the Huabei order string and tags the message
   * HUABEI_SDK_PAY_FLAG.
   */
  private void _payViaHuabei() {
    final String huabeiOrderInfo = BridgeContext.getInstance().input.huabeiOrderInfo;
    if (HGSDK.getInstance().isDebug()) {
      Toast.makeText(this, "正在使用花呗", Toast.LENGTH_SHORT).show();
      Log.d("HGSDK", TextUtils.formatSafe("Params to huabei:%s", huabeiOrderInfo));
    }
    AlipayHandler handler = new AlipayHandler(this);
    Thread payThread =
        new Thread(
            new Runnable() {
              @Override
              public void run() {
                PayTask alipay = new PayTask(BridgeActivity.this);
                Map<String, String> result = alipay.payV2(huabeiOrderInfo, true);
                Message msg = new Message();
                msg.what = HUABEI_SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
              }
            });
    payThread.start();
  }

  /**
   * Manual cancel for Huabei: a 6001 map delivered through AlipayHandler.
   */
  private void _cancelHuabei() {
    AlipayHandler handler = new AlipayHandler(this);
    Thread payThread =
        new Thread(
            new Runnable() {
              @Override
              public void run() {
                Map<String, String> result = new HashMap<String, String>();
                result.put("resultStatus", RESULT_STATUS_CANCEL);
                result.put("result", RESULT_STATUS_CANCEL);
                result.put("memo", "");
                Message msg = new Message();
                msg.what = HUABEI_SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
              }
            });
    payThread.start();
  }

  /**
   * Manual confirm for Huabei: a 9000 map delivered through AlipayHandler.
   */
  private void _confirmHuabei() {
    AlipayHandler handler = new AlipayHandler(this);
    Thread payThread =
        new Thread(
            new Runnable() {
              @Override
              public void run() {
                Map<String, String> result = new HashMap<String, String>();
                result.put("resultStatus", RESULT_STATUS_SUC);
                result.put("result", RESULT_STATUS_SUC);
                result.put("memo", "");
                Message msg = new Message();
                msg.what = HUABEI_SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
              }
            });
    payThread.start();
  }

  // 微信支付
  private void _payViaWechat() {
    // If sendReq returns false, the activity closes with isPayFinished false. On true it stays
    // open until the "wei_pay" broadcast arrives.
    boolean isSuc =
        HGSDK.getInstance().getWXAPI().sendReq(BridgeContext.getInstance().input.wechatPayReq);
    if (!isSuc) {
      Toast.makeText(
              this, Res.getString(Res.string.HG_WECHAT_PAY_CREATE_ORDER_RESPONSE_ERROR), Toast.LENGTH_LONG)
          .show();
      BridgeContext.getInstance().output.isPayFinished = false;
      this.finish();
    }
  }

  /**
   * Sends the same broadcast a real WeChat result uses, carrying code -2, so m_weixinReceiver
   * records it and finishes. setPackage limits delivery to this app.
   */
  private void _cancelWeChat() {
    Intent localIntent = new Intent();
    localIntent.putExtra(WEI_PAY_RESULT_CODE_KEY, WEI_PAY_RESULT_CANCEL);
    localIntent.setAction(WEI_PAY_RESULT_ACTION);
    String packageName = getPackageName();
    if (!android.text.TextUtils.isEmpty(packageName)) {
      localIntent.setPackage(packageName);
    }
    sendBroadcast(localIntent);
  }

  /**
   * Like _cancelWeChat, but with code 0, which records a success.
   */
  private void _confirmWeChat() {
    Intent localIntent = new Intent();
    localIntent.putExtra(WEI_PAY_RESULT_CODE_KEY, WEI_PAY_RESULT_SUCCESS);
    localIntent.setAction(WEI_PAY_RESULT_ACTION);
    String packageName = getPackageName();
    if (!android.text.TextUtils.isEmpty(packageName)) {
      localIntent.setPackage(packageName);
    }
    sendBroadcast(localIntent);
  }

  /**
   * Clicks for which FastActionDetector.isFastAction returns true are ignored, so a burst of taps
   * sends at most the first notification.
   */
  private View.OnClickListener m_buttonListeners =
      new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          int buttonId = v.getId();
          boolean isFastAction = FastActionDetector.isFastAction();
          if (!isFastAction) {
            if (buttonId == Res.id.BTN_PAYMENT_RETRY_SELECT) {
              _NotifyPayConfirm();
            } else if (buttonId == Res.id.BTN_PAYMENT_RETRY_CANCEL) {
              _NotifyPayCancel();
            }
          }
        }
      };

  /**
   * The result code and isPayFinished are written before finishing, so the caller reads them after
   * the activity closes. If the extras lack the key, getInt returns 0, which equals
   * WEI_PAY_RESULT_SUCCESS.
   */
  private BroadcastReceiver m_weixinReceiver =
      new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
          int result = intent.getExtras().getInt(WEI_PAY_RESULT_CODE_KEY);
          BridgeContext bridgeContext = BridgeContext.getInstance();
          bridgeContext.output.isPayFinished = true;
          bridgeContext.output.wechatResultCode = result;
          BridgeActivity.this.finish();
        }
      };

  /**
   * Any result other than "9000", including the page's cancel "6001", keeps the activity open and
   * shows the controls. Success goes through _confirmAlipay, so the output matches a normal Alipay
   * success.
   */
  private BroadcastReceiver m_AliPayPagePayReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      Object result = intent.getExtras().get("result");
      if (!RESULT_STATUS_SUC.equals(result)) {
        m_payRetryLl.setVisibility(View.VISIBLE);
        m_payCancelLl.setVisibility(View.VISIBLE);
      } else {
        _confirmAlipay();
      }
    }
  };

  /**
   * Static and holding only a weak reference, so a message still queued does not keep a destroyed
   * activity in memory. The output is written even when the activity is already gone.
   */
  private static class AlipayHandler extends Handler {

    private WeakReference<BridgeActivity> m_activity;

    AlipayHandler(BridgeActivity bridge) {
      m_activity = new WeakReference<>(bridge);
    }

    @Override
    public void handleMessage(Message msg) {
      try {
        // If msg.obj is not a Map, the cast throws, and the catch drops the message without
        // writing any output.
        AliPayResult alipayResult = new AliPayResult((Map<String, String>) msg.obj);
        BridgeContext bridgeContext = BridgeContext.getInstance();
        bridgeContext.output.isPayFinished = true;
        bridgeContext.output.alipayResult = alipayResult;
        if (m_activity.get() != null) {
          m_activity.get().finish();
        }
      } catch (ClassCastException e) {
        e.printStackTrace();
      }
    }
  }

  // 禁用物理按键事件
  @Override
  public void onBackPressed() {}

  private String getTopActivity(Context context) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
    if (runningTaskInfos != null) {
      return (runningTaskInfos.get(0).topActivity).toString();
    } else {
      return null;
    }
  }

  /**
   * PAGEPAY is routed to the Alipay cancel path because a page payment is reported as an Alipay
   * result. Pay types not listed here do nothing.
   */
  private void _NotifyPayCancel() {
    BridgeContext context = BridgeContext.getInstance();
    if (context.input.payType == BridgeContext.PayType.ALIPAY
        || context.input.payType == BridgeContext.PayType.PAGEPAY) {
      _cancelAlipay();
    } else if (context.input.payType == BridgeContext.PayType.HUABEI) {
      _cancelHuabei();
    } else if (context.input.payType == BridgeContext.PayType.WECHAT) {
      _cancelWeChat();
    }
  }

  /**
   * Mirrors _NotifyPayCancel but sends a success result for each pay type.
   */
  private void _NotifyPayConfirm() {
    BridgeContext context = BridgeContext.getInstance();
    if (context.input.payType == BridgeContext.PayType.ALIPAY
        || context.input.payType == BridgeContext.PayType.PAGEPAY) {
      _confirmAlipay();
    } else if (context.input.payType == BridgeContext.PayType.HUABEI) {
      _confirmHuabei();
    } else if (context.input.payType == BridgeContext.PayType.WECHAT) {
      _confirmWeChat();
    }
  }
}
