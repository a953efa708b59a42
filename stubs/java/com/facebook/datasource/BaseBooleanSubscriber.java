// Stand-in for Fresco (com.facebook.fresco, AARs): a subscriber to a boolean data source.
package com.facebook.datasource;

public abstract class BaseBooleanSubscriber implements DataSubscriber<Boolean> {
    @Override
    public void onNewResult(DataSource<Boolean> dataSource) {
        try {
            onNewResultImpl(dataSource.getResult());
        } finally {
            dataSource.close();
        }
    }

    @Override
    public void onFailure(DataSource<Boolean> dataSource) {
        try {
            onFailureImpl(dataSource);
        } finally {
            dataSource.close();
        }
    }

    protected abstract void onNewResultImpl(boolean isFoundInDisk);

    protected abstract void onFailureImpl(DataSource<Boolean> dataSource);
}
