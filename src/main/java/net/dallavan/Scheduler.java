package net.dallavan;

import java.util.concurrent.Future;

public interface Scheduler {
    public interface Request2 {
    }

    /**
     * Request2 is a marker interface.
     */
    Future schedule(Request2 request);
}
