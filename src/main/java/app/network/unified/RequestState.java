package app.network.unified;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.statist.RequestStatistic;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.entity.i_2;
import anetwork.channel.entity.j_2;

import net.dallavan.Task;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What a request task shares with its call, its timeout and its future.
 */
class RequestState {
    /**
     * The running call: a network or cache call.
     */
    interface Call extends Runnable {
        void cancel();
    }

    final j_2 context;
    Task task;
    final String seq;
    final NetworkResponse response = new NetworkResponse();
    final AtomicBoolean done = new AtomicBoolean(false);
    volatile Call call;
    volatile Future timeoutFuture;

    RequestState(j_2 context, i_2 task) {
        this.context = context;
        this.task = task;
        this.seq = context.j();
    }

    void cancelTimeoutTask() {
        if (timeoutFuture != null) {
            timeoutFuture.cancel(true);
            timeoutFuture = null;
        }
    }

    /**
     * Reports a call's answer, guarded by the same done flag as timeout and cancel.
     */
    void finish(int statusCode, String desc, Map<String, List<String>> headers, byte[] data) {
        if (done.compareAndSet(false, true)) {
            cancelTimeoutTask();
            call = null;
            response.statusCode = statusCode;
            response.desc = desc;
            response.headers = headers;
            response.bytedata = data;

            RequestStatistic statistic = context.k();
            statistic.statusCode = statusCode;
            AppMonitor.getInstance().commitStat(statistic);

            ((i_2) task).j(new DefaultFinishEvent(statusCode, desc, response));
        }
    }
}
