package app.network.unified;

import anetwork.channel.entity.i_2;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The future of a request task: get waits for the finish event and returns the response.
 */
class TaskFuture implements Future {
    private final UnifiedRequestTask task;

    TaskFuture(UnifiedRequestTask task) {
        this.task = task;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (task.state.done.get()) {
            return false;
        }
        task.cancel();
        return true;
    }

    @Override
    public boolean isCancelled() {
        return task.state.response.statusCode == -204;
    }

    @Override
    public boolean isDone() {
        return task.state.done.get();
    }

    @Override
    public Object get() throws InterruptedException {
        ((i_2) task.state.task).finished.await();
        return task.state.response;
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        if (!((i_2) task.state.task).finished.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return task.state.response;
    }
}
