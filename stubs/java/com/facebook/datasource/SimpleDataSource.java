// Stand-in for Fresco (com.facebook.fresco, AARs): a data source that is given its result or its failure once, and tells its subscribers on
// their executors.
package com.facebook.datasource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class SimpleDataSource<T> implements DataSource<T> {
    private final List<Object[]> subscribers = new ArrayList<>();
    private boolean finished;
    private boolean closed;
    private T result;
    private Throwable failure;

    public static <T> SimpleDataSource<T> create() {
        return new SimpleDataSource<>();
    }

    public void setResult(T value) {
        finish(value, null);
    }

    public void setFailure(Throwable throwable) {
        finish(null, throwable);
    }

    private void finish(T value, Throwable throwable) {
        List<Object[]> toNotify;
        synchronized (this) {
            if (finished || closed) {
                return;
            }
            finished = true;
            result = value;
            failure = throwable;
            toNotify = new ArrayList<>(subscribers);
            subscribers.clear();
        }
        for (Object[] pair : toNotify) {
            notify(pair);
        }
    }

    @SuppressWarnings("unchecked")
    private void notify(Object[] pair) {
        final DataSubscriber<T> subscriber = (DataSubscriber<T>) pair[0];
        ((Executor) pair[1]).execute(new Runnable() {
            @Override
            public void run() {
                if (hasFailed()) {
                    subscriber.onFailure(SimpleDataSource.this);
                } else {
                    subscriber.onNewResult(SimpleDataSource.this);
                }
            }
        });
    }

    @Override
    public synchronized boolean isFinished() {
        return finished;
    }

    @Override
    public synchronized boolean hasFailed() {
        return failure != null;
    }

    @Override
    public synchronized T getResult() {
        return result;
    }

    @Override
    public synchronized Throwable getFailureCause() {
        return failure;
    }

    @Override
    public synchronized boolean close() {
        if (closed) {
            return false;
        }
        closed = true;
        result = null;
        subscribers.clear();
        return true;
    }

    @Override
    public void subscribe(DataSubscriber<T> dataSubscriber, Executor executor) {
        Object[] pair = {dataSubscriber, executor};
        synchronized (this) {
            if (closed) {
                return;
            }
            if (!finished) {
                subscribers.add(pair);
                return;
            }
        }
        notify(pair);
    }
}
