// Stand-in for the Alibaba network SDK's first init step (net.sdk.preinit): no SDK service to prepare, so init() does nothing.
package net.sdk.preinit;

public class PreInitializer {
    public static void init() {
    }
}
