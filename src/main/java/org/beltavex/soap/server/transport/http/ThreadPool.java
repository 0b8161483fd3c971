package org.beltavex.soap.server.transport.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Worker threads of the standalone web server. The workers are not daemons, so they keep the
 * server alive after main returns.
 */
public class ThreadPool {

    /**
     * A cached pool reuses an idle worker, otherwise it starts a new thread, with no upper bound.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Hands the runnable to a worker and returns at once.
     */
    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
