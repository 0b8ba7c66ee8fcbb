/*
 * Debounces repeated actions: isFastAction returns true when called within 500 ms of the last
 * accepted call, and only an accepted call updates the shared timestamp.
 */
package com.quadavio.sdk.utils;

public class FastActionDetector {

    private static long m_lastInvoke = -500;
    private static final long FAST_THRESHOLD = 500;

    public static boolean isFastAction() {
        boolean rslt;
        long curTs = System.currentTimeMillis();
        if(curTs - m_lastInvoke <= FAST_THRESHOLD) {
            rslt = true;
        }else {
            rslt = false;
            m_lastInvoke = curTs;
        }
        return rslt;
    }

}
