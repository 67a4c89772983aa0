/*
 * Runs submitted tasks one at a time, in submission order, on the shared AsyncTask thread pool;
 * each wrapped task schedules the next one when it finishes.
 */
package com.lantevik.plugin;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * 按提交顺序逐个在线程池中执行任务。
 */

public final class SerialExecutor implements Executor {
    static final Executor threadPoolExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
    final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    Runnable active;

    protected final synchronized void scheduleNext() {
        // Sets active to null when the queue is empty, which lets the next execute call start work
        // at once.
        if ((active = tasks.poll()) != null) {
            threadPoolExecutor.execute(active);
        }
    }

    @Override
    public final synchronized void execute(final Runnable command) {
        tasks.offer(new Runnable() {
            @Override
            public final void run() {
                // The finally keeps the queue draining even when a task throws.
                try {
                    command.run();
                } finally {
                    scheduleNext(); // 当前任务结束后执行下一个任务
                }
            }
        });
        if (active == null) { // 没有正在执行的任务时立即开始
            scheduleNext();
        }
    }
}
