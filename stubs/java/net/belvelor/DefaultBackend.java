// Stand-in for the Alibaba network SDK's connection backend (net.belvelor): there is no long-lived channel to open, so start() opens none.
package net.belvelor;

public class DefaultBackend implements Backend {
    public void start() {
    }
}
