/*
 * Shares one cached thread pool for the library's background work; threads are made on demand and
 * idle ones are reused.
 */
package com.dalvolin.common.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 库内后台任务共用的线程池
 */
public final class ThreadPool {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ThreadPool() {
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
