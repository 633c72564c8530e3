/*
 * Holds one shared ScheduledThreadPoolExecutor on which background work such as PreloadTask
 * downloads runs through execute. Tasks the pool rejects are only logged, so their code never runs
 * and any callback they would send never arrives.
 */
package com.pelderix.ads;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class TaskExecutor {
    private static final ScheduledThreadPoolExecutor executor;
    // state for the branch checks below
    private static int init = 1;
    private static int post;

    static {
        // The queue of a ScheduledThreadPoolExecutor is unbounded, so at most six threads ever
        // run; the maximum pool size of 30 and the keep-alive time set below have no practical
        // effect.
        executor = new ScheduledThreadPoolExecutor(6);
        executor.setKeepAliveTime(60, TimeUnit.SECONDS);
        executor.setMaximumPoolSize(30);

        // Logs instead of throwing, so a caller of execute does not learn that its task was
        // dropped.
        executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            private static int init = 1;
            private static int post;

            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                int i = init;
                int i1 = (i & 11) + (i | 11);
                post = i1 % 128;
                AdLog.log("execute rejected");
                int i2 = init + 71;
                post = i2 % 128;
                if (i2 % 2 != 0) {
                    Object[] objArr = null;
                    int length = objArr.length;
                }
            }
        });
        int i = init;
        int i1 = ((i | 47) << 1) - (i ^ 47);
        post = i1 % 128;
    }

    public static void execute(Runnable r) {
        int i = post;
        int i1 = ((i | 69) << 1) - (i ^ 69);
        init = i1 % 128;
        if (i1 % 2 != 0) {
            executor.execute(r);
        } else {
            executor.execute(r);
            Object[] objArr = null;
            int length = objArr.length;
        }
        int i2 = init;
        int i3 = ((i2 | 17) << 1) - (i2 ^ 17);
        post = i3 % 128;
        if (i3 % 2 != 0) {
            Object[] objArr2 = null;
            int length2 = objArr2.length;
        }
    }
}
