// Stand-in for the Alibaba network SDK (anet.channel): plain local versions of the helpers the vendored network code calls; nothing is monitored or reported.
package anet.channel.appmonitor;

import anet.channel.statist.StatObject;

// Nothing is monitored: statistics are dropped.
public class AppMonitor {
    private static final AppMonitor INSTANCE = new AppMonitor();

    public static AppMonitor getInstance() {
        return INSTANCE;
    }

    public void commitStat(StatObject stat) {
    }
}
