/*
 * Integer codes shared across the package: the outcomes of an order confirmation check and
 * identifiers for the three payment types.
 */
package com.quadavio.sdk.utils;

public class Consts {

    // 0 成功- 订单已完成支付
    // 2 支付未完成
    public static final int CONFIRM_ORDER_RESULT_SUC            = 0;
    public static final int CONFIRM_ORDER_RESULT_NOT_YET          = 2;
    public static final int CONFIRM_ORDER_RESULT_INTERNAL_ERROR = -1;

    public static final int PAYMENT_TYPE_WECHAT = 1;
    public static final int PAYMENT_TYPE_ALIPAY = 2;
    public static final int PAYMENT_TYPE_HUABEI = 3;

}
