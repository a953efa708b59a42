// Stand-in for the Alibaba network SDK (anet.channel): plain local versions of the helpers the vendored network code calls; nothing is monitored or reported.
package anet.channel.statist;

public class RequestStatistic extends StatObject {
    public int statusCode;
    public String msg;
    public long start;
}
