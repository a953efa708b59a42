package net.dallavan;

import anet.channel.request.Request;

import java.util.concurrent.Future;

public interface Scheduler {
    public interface Request2 {
        Future proceed(Request request, Task task);
    }

    /**
     * Request2 is the chain: the scheduler hands the request on through proceed.
     */
    Future schedule(Request2 request);
}
