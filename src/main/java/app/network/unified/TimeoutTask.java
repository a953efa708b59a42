/*
 * Runs when a request's timeout fires, and only if the request has not already finished. It marks
 * the request done, cancels any running call, reports a -202 finish event through the task and
 * commits request and exception statistics.
 */
package app.network.unified;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.statist.ExceptionStatistic;
import anet.channel.statist.RequestStatistic;
import anet.channel.util.ALog;
import anet.channel.util.ErrorConstant;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.entity.i_2;

/**
 * Callback action when request task is timeout.
 */
class TimeoutTask implements Runnable {
    final UnifiedRequestTask task;

    TimeoutTask(UnifiedRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The done flag is shared with UnifiedRequestTask.cancel(), so a timeout racing with a
        // cancel reports at most once; whichever sets the flag first wins.
        if (task.state.done.compareAndSet(false, true)) {
            ALog.e("ANet.UnifiedRequestTask", "task time out", task.state.seq);

            if (task.state.call != null) {
                task.state.call.cancel();
                // The call field is cleared so the request holds no reference to the cancelled
                // call.
                task.state.call = null;
            }

            task.state.response.statusCode = -202;

            ((i_2) task.state.task).j(new DefaultFinishEvent(-202, null,
                    task.state.response));

            RequestStatistic httpStatistic = task.state.context.k();
            httpStatistic.statusCode = -202;
            httpStatistic.msg = ErrorConstant.getErrMsg(-202);
            AppMonitor.getInstance().commitStat(httpStatistic);
            AppMonitor.getInstance().commitStat(
                    new ExceptionStatistic(-202, null, httpStatistic, null));
        }
    }
}
