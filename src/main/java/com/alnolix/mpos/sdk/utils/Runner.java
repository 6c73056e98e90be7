package com.alnolix.mpos.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one background thread that runs the SDK's queued calls (login and the store and forward
 * calls), one after another in the order they were queued.
 */
public final class Runner {

    private static Runner instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "mpos-sdk-runner");
        // A queued call does not keep the process alive.
        thread.setDaemon(true);
        return thread;
    });

    private Runner() {
    }

    public static synchronized Runner getInstance() {
        if (instance == null) {
            instance = new Runner();
        }
        return instance;
    }

    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
