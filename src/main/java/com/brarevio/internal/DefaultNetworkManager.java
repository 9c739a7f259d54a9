package com.brarevio.internal;

import com.brarevio.internal.core.NetworkManager;
import com.brarevio.internal.core.NetworkRequest;
import com.brarevio.internal.core.SPXContext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Basic Network Manager that limits concurrent requests
 * through a fixed thread pool
 *
 */
public class DefaultNetworkManager implements NetworkManager
{
    /**
     * Tag for Logging
     */
    private final String TAG = DefaultNetworkManager.class.getSimpleName();

    /**
     * Shared network request queue
     */
    private final ExecutorService _queue;

    /**
     * Context to fetch network metrics and settings
     */
    private SPXContext _ctx;

    /**
     * Thread pool size for the internal queue
     */
    private int _threadPoolSize;

    /**
     * Does this requestManager use HTTPS by default?
     */
    private boolean _useHTTPS = false;

    /**
     * Constructor
     *
     * @param ctx Used for fetching stats to determine network requests
     */
    public DefaultNetworkManager(SPXContext ctx)
    {
        _ctx = ctx;

        // A pool size of 7 by default caps how many requests run at once. Extra submissions queue
        // without bound.
        _threadPoolSize = _ctx
            .getSettings()
            .getInt("dnm.thread_pool_size", 7);

        _queue = Executors.newFixedThreadPool(_threadPoolSize);
    }

    /**
     * Execute a network request
     *
     * @param task
     * @param <T>
     * @return
     */
    public <T> Future<T> execute(NetworkRequest<T> task)
    {
        // This overwrites any HTTPS choice already set on the task, so the manager's current
        // setting wins at submit time.
        task.setUseHTTPS(_useHTTPS);
        return _queue.submit(task);
    }

    /**
     * Does this requestManager use HTTPS by default?
     *
     * @param useHTTPS
     */
    public void setUseHTTPS(boolean useHTTPS)
    {
        // Affects only requests submitted after this call.
        _useHTTPS = useHTTPS;
    }
}
