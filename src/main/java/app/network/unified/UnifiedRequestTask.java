/*
 * Drives one request. The constructor records a start time and builds the shared RequestState.
 * execute() then walks the interceptors in SchedulerRegistry through nested Chain objects. The
 * last Chain picks a cache-backed or network call, submits it, arms a TimeoutTask and returns a
 * TaskFuture. cancel() and TimeoutTask both race on state.done, so only one of the two finishes
 * the request.
 */
package app.network.unified;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.request.Request;
import anet.channel.statist.ExceptionStatistic;
import anet.channel.util.ALog;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.entity.i_2;
import anetwork.channel.entity.j_2;

import net.dralafen.CacheRegistry;
import net.dralafen.CacheStore;
import net.dallavan.Scheduler;
import net.dallavan.SchedulerRegistry;
import net.dallavan.Task;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The task to handle a request: runs the interceptor chain, looks up the cache and schedules the timeout.
 */
class UnifiedRequestTask {

    /**
     * Shared with TimeoutTask, the calls and TaskFuture; it holds the done flag, the current call,
     * the response and the timeout future.
     */
    RequestState state;

    public UnifiedRequestTask(j_2 context, i_2 task) {
        
        task.l(context.j());

        this.state = new RequestState(context, task);

        // Start time for the RequestStatistic that TimeoutTask later commits.
        context.k().start = System.currentTimeMillis();
    }

    static void scheduleTimeout(final UnifiedRequestTask task) {
        // The delay is the context's m() value in milliseconds; the returned future is stored in
        // state so cancel() can drop it through cancelTimeoutTask.
        task.state.timeoutFuture = anet.channel.c.c_2.a(
                new TimeoutTask(task), task.state.context.m(),
                TimeUnit.MILLISECONDS);
    }

    /**
     * Finishes the request with status -204 unless it has already finished; unlike TimeoutTask, it
     * also stops the pending timeout.
     */
    void cancel() {
        if (state.done.compareAndSet(false, true)) {
            if (ALog.isPrintLog(2)) {
                ALog.i("ANet.UnifiedRequestTask", "task cancelled", state.seq);
            }
            if (state.call != null) {
                state.call.cancel();
                state.call = null;
            }
            state.cancelTimeoutTask();
            state.response.statusCode = -204;
            ((i_2) state.task).j(new DefaultFinishEvent(-204, null, state.response));
            AppMonitor.getInstance().commitStat(
                    new ExceptionStatistic(-204, null, state.context
                            .k(), null));
        }
    }

    public Future execute() {
        if (ALog.isPrintLog(2)) {
            ALog.i("ANet.UnifiedRequestTask", "request", state.seq, "Url", state.context.l());
        }
        // Chain keeps only its index; the request and task travel as proceed arguments, which lets
        // interceptors swap them.
        Chain chain = new Chain(0, state.context.b(), state.task);
        return chain.proceed(state.context.b(), state.task);
    }

 
    class Chain implements Scheduler.Request2 {

        private int index = 0;

        Chain(int index, Request request, Task task) {
            this.index = index;
        }

        @Override
        public Future proceed(Request request, Task task) {
            // Each interceptor receives the next Chain and decides whether to call proceed on it;
            // with two interceptors, indexes 0 and 1 delegate and index 2 runs the call.
            if (index < SchedulerRegistry.size()) {
                Chain next = new Chain(index + 1, request, task);
                Scheduler interceptor = SchedulerRegistry.get(index);

                ALog.e("awcn.UnifiedRequestChain", "[proceed]", request.getSeq(), "index", index,
                        "interceptor", interceptor);

                return interceptor.schedule(next);
            }

            // Whatever request and task reached the end of the chain replace the originals, so
            // substitutions by interceptors take effect.
            state.context.s(request);
            state.task = task;

            // get cache
            CacheStore cache = null;
            // Only an exact header value of no-cache skips the lookup; a value such as "no-cache,
            // max-age=0" still consults the cache.
            if(!"no-cache".equals(request.getHeaders().get("Cache-Control"))) {
                cache = CacheRegistry.lookup(state.context.l(), state.context.e());
            }


            if (cache != null) {
                state.call = new CacheCall(state, cache);
            } else {
                state.call = new NetworkCall(state, null, null);
            }

            // run the call and start the timeout
            anet.channel.c.c_2.a(state.call, 0);

            // The timeout is armed after the call is submitted, so its delay starts counting only
            // once the call is queued.
            scheduleTimeout(UnifiedRequestTask.this);

            // Callers get a future over the whole task rather than over the individual call.
            return new TaskFuture(UnifiedRequestTask.this);
        }

    }
}
