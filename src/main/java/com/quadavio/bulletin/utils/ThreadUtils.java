/*
 * postOnAsync returns at once; a task that blocks delays every task queued after it.
 */
package com.quadavio.bulletin.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    // 一个后台线程, 任务按提交顺序执行
    private static final ExecutorService asyncExecutor = Executors.newSingleThreadExecutor();

    public static void postOnAsync(Runnable runnable) {
        asyncExecutor.execute(runnable);
    }
}
