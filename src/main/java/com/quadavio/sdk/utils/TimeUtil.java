/*
 * Supplies a timestamp in seconds that follows a base time set by SyncBaseTime, advanced by local
 * elapsed seconds; before any sync it returns the device clock in seconds.
 */
package com.quadavio.sdk.utils;

public class TimeUtil {

    private static long m_baseTime = -1;
    private static long m_startTime;
    public static void SyncBaseTime(long baseTime) {
        m_baseTime = baseTime;
        m_startTime = System.currentTimeMillis();
    }

    public static long timestamp() {
        if(m_baseTime < 0)
            return System.currentTimeMillis() / 1000;
        else{
            long delta = Math.max((System.currentTimeMillis() - m_startTime) / 1000, 0);
            return m_baseTime + delta;
        }
    }

    public static synchronized long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
