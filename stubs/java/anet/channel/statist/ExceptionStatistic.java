// Stand-in for the Alibaba network SDK (anet.channel): plain local versions of the helpers the vendored network code calls; nothing is monitored or reported.
package anet.channel.statist;

public class ExceptionStatistic extends StatObject {
    public int resultCode;
    public String exceptionStack;
    public RequestStatistic requestStatistic;
    public Throwable exception;

    public ExceptionStatistic(int resultCode, String exceptionStack, RequestStatistic requestStatistic, Throwable exception) {
        this.resultCode = resultCode;
        this.exceptionStack = exceptionStack;
        this.requestStatistic = requestStatistic;
        this.exception = exception;
    }
}
