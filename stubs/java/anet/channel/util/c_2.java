// Stand-in for the Alibaba network SDK (anet.channel): plain local versions of the helpers the vendored network code calls; nothing is monitored or reported.
package anet.channel.util;

import java.util.List;
import java.util.Map;

// b(): the first value of a header, the name matched without case; null when absent.
public class c_2 {
    public static String b(Map<String, List<String>> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey()) && header.getValue() != null && !header.getValue().isEmpty()) {
                return header.getValue().get(0);
            }
        }
        return null;
    }
}
