// Stand-in for the Alibaba network SDK (anet.channel): plain local versions of the helpers the vendored network code calls; nothing is monitored or reported.
package anet.channel.request;

import java.util.Map;

public class Request {
    private final String seq;
    private final Map<String, String> headers;

    public Request(String seq, Map<String, String> headers) {
        this.seq = seq;
        this.headers = headers;
    }

    public String getSeq() {
        return seq;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
