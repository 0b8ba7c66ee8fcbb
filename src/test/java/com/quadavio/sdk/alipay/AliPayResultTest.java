/*
 * Checks how AliPayResult classifies the resultStatus it is built from. 9000 needs confirming and
 * counts as an ensured success, 8000 and 6004 need confirming but are not ensured, 6001 is a user
 * cancel, and 4000 matches none of the three checks.
 */
package com.quadavio.sdk.alipay;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class AliPayResultTest {

    /**
     * Only resultStatus varies between results; result and memo are fixed.
     */
    private static AliPayResult result(String status) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", status);
        map.put("result", "r");
        map.put("memo", "");
        return new AliPayResult(map);
    }

    @Test
    public void outcomesThatNeedTheServerConfirmCancelOrFail() {
        assertTrue(result("9000").CheckIfNeedConfirmOrder() && result("9000").CheckEnsuredSuc());
        for (String unsure : new String[] {"8000", "6004"}) {
            assertTrue(result(unsure).CheckIfNeedConfirmOrder());
            assertFalse(result(unsure).CheckEnsuredSuc());
        }
        assertTrue(result("6001").CheckIfUserCancel());
        assertFalse(result("6001").CheckIfNeedConfirmOrder());
        AliPayResult failed = result("4000");
        assertFalse(failed.CheckIfNeedConfirmOrder() || failed.CheckIfUserCancel() || failed.CheckEnsuredSuc());
    }
}
