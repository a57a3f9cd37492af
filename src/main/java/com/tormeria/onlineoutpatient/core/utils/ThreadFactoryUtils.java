/*
 * Supplies executors with plain threads wrapping each task, leaving name, daemon status and
 * priority at Thread's defaults.
 */
package com.tormeria.onlineoutpatient.core.utils;

import java.util.concurrent.ThreadFactory;

/**
 * 线程工厂
 */
public class ThreadFactoryUtils implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r);
    }
}
