/*
 * Runs each NetRequest through a chain: the registered handlers in order, then the cache, then the
 * network connector, stopping at the first non-null response. The request's parser and
 * ResultHandler turn that response into a result or an error, the cache and the listeners are
 * told, and the request delivers it. Requests normally run on one static thread pool shared by all
 * dispatchers; activeRequests tracks the ones handed to it so cancel can find them by tag.
 */
package com.lanvotec.net;

import android.annotation.SuppressLint;
import android.os.Build;

import com.lanvotec.util.KTLog;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestDispatcher
{
    class DispatchTask
        implements
        Runnable
    {

        NetRequest request;

        DispatchTask(NetRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            // Marking the thread first makes any enqueue called during this dispatch run inline.
            onNetworkThread.set(Boolean.TRUE);
            dispatch(request, false);
        }

    }

    private static ThreadPoolExecutor executor;

    /**
     * Set on the pool's threads. A request sent from one, as the base info a waiting request asks
     * for, is dispatched right there: queued behind the threads that wait for it, it would never
     * start.
     */
    private static final ThreadLocal<Boolean> onNetworkThread = new ThreadLocal<Boolean>();

    private ForwardingHandler connector;

    /**
     * Each dispatcher builds its own NetCacheHandler, whose constructor swaps the store used by
     * the shared cache.
     */
    private NetCacheHandler cacheHandler = new NetCacheHandler(new NetCacheStore());

    private CopyOnWriteArrayList<RequestHandler> handlers = new CopyOnWriteArrayList<RequestHandler>();

    private CopyOnWriteArrayList<ResponseObserver> listeners = new CopyOnWriteArrayList<ResponseObserver>();

    private CopyOnWriteArrayList<NetRequest> activeRequests = new CopyOnWriteArrayList<NetRequest>();

    private synchronized ForwardingHandler getConnector() {
        if (connector == null) {
            connector = new ForwardingHandler(new ApacheConnector());
        }
        return connector;
    }

    /**
     * With rejected set the network is skipped, so a request the pool refused gets a response only
     * from handlers or the cache, and otherwise a null one. The cancel flag is not checked here: a
     * running request still completes, and only its delivery is suppressed. The return value is
     * always false.
     */
    private boolean dispatch(NetRequest request, boolean rejected) {
        // Without a ResultHandler the request fails at once with null result and error.
        if (request.getHandler() == null) {
            request.deliver(false, null, null);
        } else {

            NetResponse response = null;
            if (handlers != null) {

                for (RequestHandler handler : handlers) {
                    response = handler.fetch(request);
                    if (response != null) {
                        break;
                    }
                }

            }

            if (response == null && cacheHandler != null) {
                response = cacheHandler.fetch(request);
            }

            if (response == null && !rejected) {
                NetUtils.logEvent(request, "connect");
                response = getConnector().fetch(request);
                NetUtils.logEvent(request, "response");
            }

            Object parsedResult = null;
            Object result = null;
            boolean success;
            Object error = null;
            // Parse response
            ResponseParser parser = request.getParser();
            if (parser != null) {
                // The parser receives the response even when it is null; without a parser,
                // parsedResult stays null.
                parsedResult = parser.parse(request, response);
            }

            ResultHandler resultHandler = request.getHandler();

            success = resultHandler.isSuccessful(request, response, parsedResult);
            
            if(success){  
                result = resultHandler.buildResult(request, response, parsedResult);
            }else {
                error = resultHandler.buildError(request, response, parsedResult);
            }

            // Notify observer
            if (cacheHandler != null) {
                // The cache is told before the listeners, and caches even for a request cancelled
                // meanwhile.
                cacheHandler.onResponse(request, response, parsedResult, success, result, error);
            }

            if (listeners != null) {
                for (ResponseObserver listener : listeners) {
                    listener.onResponse(request, response, parsedResult, success, result, error);
                }
            }

            //deliver
            request.deliver(success, result, error);

        }

        return false;
    }

    @SuppressLint("NewApi")
    private static synchronized ThreadPoolExecutor getExecutor() {
        if (executor == null) {

            // Up to 2 threads start first, then up to 50 tasks queue, then a third thread starts;
            // with 3 running and 50 queued, the 54th task is rejected.
            executor = new ThreadPoolExecutor(2, 3, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(50));

            // idle core threads may time out
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                // On API levels above 8 idle core threads also end after 10 seconds, so the pool
                // can shrink to none.
                executor.allowCoreThreadTimeOut(true);
            }
            executor.setThreadFactory(new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "ElmeTia Network Thread");
                }
            });
        }
        return executor;
    }

    /**
     * Drops requests that are cancelled or finished; it runs only from enqueue, so finished
     * requests stay listed until the next one.
     */
    private synchronized void removeFinished() {
        ArrayList<NetRequest> toRemove = null;
        for (NetRequest item : activeRequests) {
            if (item.isCancelled() || item.isFinished()) {
                if (toRemove == null) {
                    toRemove = new ArrayList<NetRequest>();
                }

                toRemove.add(item);
            }
        }
        if (toRemove != null) {
            for (NetRequest request : toRemove) {
                activeRequests.remove(request);
            }
        }
    }

    /**
     * Queued tasks with the tag are flagged and taken out of the queue so they never run; active
     * requests with the tag are flagged and dropped from the list. A request already running goes
     * on, but deliver then does nothing. The cast holds because enqueue submits only DispatchTask
     * objects to the pool.
     */
    @SuppressWarnings("unchecked")
    public void cancel(int tag) {
        BlockingQueue<Runnable> queue = getExecutor().getQueue();
        ArrayList<DispatchTask> cancelledTasks = null;
        for (DispatchTask task : (BlockingQueue<DispatchTask>) (BlockingQueue<?>) queue) {
            NetRequest request = task.request;
            if (request.getTag() == tag) {
                NetUtils.logEvent(request, "cancelFromWaitingQueue");
                request.cancel();
                if (cancelledTasks == null) {
                    cancelledTasks = new ArrayList<DispatchTask>();
                }
                cancelledTasks.add(task);
            }
        }

        if (cancelledTasks != null) {
            for (DispatchTask task : cancelledTasks) {
                queue.remove(task);
            }
            cancelledTasks.clear();
        }

        synchronized (activeRequests) {
            KTLog.d("KTNetResponseDispatcher", "KTNet- debug cancel task");

            ArrayList<NetRequest> cancelledRequests = null;
            for (NetRequest request : activeRequests) {
                if (request.getTag() == tag) {
                    request.cancel();
                    NetUtils.logEvent(request, "cancelFromTaskList");
                    if (cancelledRequests == null) {
                        cancelledRequests = new ArrayList<NetRequest>();
                    }
                    cancelledRequests.add(request);
                }
            }

            if (cancelledRequests != null) {
                for (NetRequest request : cancelledRequests) {
                    activeRequests.remove(request);
                }
            }
        }
    }

    public void addHandler(RequestHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void addListener(ResponseObserver listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns false only for null; a request dispatched inline or rejected by the pool still gives
     * true. Inline dispatch on a pool thread runs synchronously and is not added to
     * activeRequests.
     */
    public boolean enqueue(NetRequest request) {
        if (request == null) {
            return false;
        } else if (onNetworkThread.get() != null) {
            dispatch(request, false);
        } else {
            ExecutorService executor = getExecutor();
            DispatchTask task = new DispatchTask(request);

            // The lock keeps cancel from scanning the list between the add and the submit.
            synchronized (activeRequests) {
                try {
                    activeRequests.add(request);
                    NetUtils.logEvent(request, "addedTask");
                    executor.execute(task);
                }
                // the executor rejected the task: dispatch it right away without connecting
                catch (Exception e) {
                    activeRequests.remove(request);

                    NetUtils.logEvent(request, "removedTask-QueueOverFlow");

                    dispatch(request, true);
                }
                removeFinished();
            }

        }

        return true;
    }
}
