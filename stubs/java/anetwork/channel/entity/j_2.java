// Stand-in for the Alibaba network SDK's request context (anetwork.channel.entity, names as the app uses them).
package anetwork.channel.entity;

import anet.channel.request.Request;
import anet.channel.statist.RequestStatistic;

import anetwork.channel.aidl.ParcelableRequest;

import java.util.Map;

// A request on its way: the client's request, the retries left to it, the request as the
// interceptors pass it on (b/s) and its statistic. j() is its sequence name, l() its url, m() its timeout (ms).
public class j_2 {
    public final ParcelableRequest request;
    public final int retryCount;
    private Request awcnRequest;
    private final RequestStatistic statistic = new RequestStatistic();

    public j_2(ParcelableRequest request, int retryCount) {
        this.request = request;
        this.retryCount = retryCount;
        this.awcnRequest = new Request(request.seqNo, request.headers);
    }

    public String j() {
        return request.seqNo;
    }

    public RequestStatistic k() {
        return statistic;
    }

    public String l() {
        return request.url;
    }

    public int m() {
        return request.timeout;
    }

    public Map<String, String> e() {
        return awcnRequest.getHeaders();
    }

    public Request b() {
        return awcnRequest;
    }

    public void s(Request request) {
        this.awcnRequest = request;
    }
}
