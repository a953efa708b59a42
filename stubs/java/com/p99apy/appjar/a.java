// Stand-in for the p99apy card-pay SDK (com.p99apy.appjar, names as the app uses them): no payment is ever made, the pay screen answers cancelled.
package com.p99apy.appjar;

import java.util.LinkedHashMap;
import java.util.Map;

// The pay message: named fields, written as KEY=VALUE pairs joined by '&'.
// c(key, value) sets a field, a(key) reads one, b() writes the message, a(text) reads one.
public class a {
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public a() {
    }

    public a(String message) {
        for (String pair : message.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    public void c(String key, String value) {
        fields.put(key, value);
    }

    public String a(String key) {
        return fields.get(key);
    }

    public String b() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(field.getKey()).append('=').append(field.getValue());
        }
        return sb.toString();
    }
}
