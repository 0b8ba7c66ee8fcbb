package com.quadavio.sdk.alipay;

import java.util.Map;

/**
 * The answer of Alipay's PayTask.payV2 (or one the bridge screen builds the same way): the keys
 * resultStatus, result and memo.
 */
public class AliPayResult {
    private static final String STATUS_SUCCEED = "9000";
    private static final String STATUS_PROCESSING = "8000";
    private static final String STATUS_UNKNOWN = "6004";
    private static final String STATUS_USER_CANCEL = "6001";

    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    /**
     * Paid (9000), or an outcome only the pay server can tell: still processing (8000) or
     * unknown (6004).
     */
    public boolean CheckIfNeedConfirmOrder() {
        return STATUS_SUCCEED.equals(resultStatus) || STATUS_PROCESSING.equals(resultStatus)
                || STATUS_UNKNOWN.equals(resultStatus);
    }

    public boolean CheckEnsuredSuc() {
        return STATUS_SUCCEED.equals(resultStatus);
    }

    public boolean CheckIfUserCancel() {
        return STATUS_USER_CANCEL.equals(resultStatus);
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
