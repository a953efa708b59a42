package app.network.unified;

import net.dralafen.CacheStore;
import net.dralafen.HttpCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Sends the request over HttpURLConnection, retrying a failed attempt as often as the context
 * allows. With a cache, a held entry is revalidated by its ETag and a cacheable answer is stored.
 */
class NetworkCall implements RequestState.Call {
    private final RequestState state;
    private final CacheStore cache;
    private final CacheStore.Entry entry;
    private volatile HttpURLConnection connection;
    private volatile boolean cancelled;

    NetworkCall(RequestState state, CacheStore cache, CacheStore.Entry entry) {
        this.state = state;
        this.cache = cache;
        this.entry = entry;
    }

    @Override
    public void run() {
        for (int attempt = 0; !cancelled; attempt++) {
            try {
                send();
                return;
            } catch (IOException e) {
                if (attempt >= state.context.retryCount) {
                    state.finish(-101, e.toString(), null, null);
                    return;
                }
            }
        }
    }

    private void send() throws IOException {
        String url = state.context.l();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        try {
            if (state.context.request.method != null) {
                conn.setRequestMethod(state.context.request.method);
            }
            conn.setConnectTimeout(state.context.m());
            conn.setReadTimeout(state.context.m());
            for (Map.Entry<String, String> header : state.context.e().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (entry != null && entry.etag != null) {
                conn.setRequestProperty("If-None-Match", entry.etag);
            }

            int code = conn.getResponseCode();
            if (code == 304 && entry != null) {
                state.finish(200, null, entry.headers, entry.data);
                return;
            }
            Map<String, List<String>> headers = conn.getHeaderFields();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            byte[] data = in != null ? readAll(in) : new byte[0];

            if (cache != null && code == 200) {
                CacheStore.Entry stored = HttpCacheUtils.entryFromHeaders(headers);
                if (stored != null) {
                    stored.data = data;
                    cache.put(url, stored);
                }
            }
            state.finish(code, conn.getResponseMessage(), headers, data);
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (connection != null) {
            connection.disconnect();
        }
    }
}
