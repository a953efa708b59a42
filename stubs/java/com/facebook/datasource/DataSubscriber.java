// Stand-in for Fresco (com.facebook.fresco, AARs): told when a data source gets its result or fails.
package com.facebook.datasource;

public interface DataSubscriber<T> {
    void onNewResult(DataSource<T> dataSource);

    void onFailure(DataSource<T> dataSource);
}
