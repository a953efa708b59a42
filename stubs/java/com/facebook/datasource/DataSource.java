// Stand-in for Fresco (com.facebook.fresco, AARs): the result of an image request, produced in the background.
package com.facebook.datasource;

import java.util.concurrent.Executor;

public interface DataSource<T> {
    boolean isFinished();

    boolean hasFailed();

    T getResult();

    Throwable getFailureCause();

    boolean close();

    void subscribe(DataSubscriber<T> dataSubscriber, Executor executor);
}
