/*
 * Wraps one shared OkHttp client, built once in a static block with 10-second connect and read
 * timeouts, and sends requests in three ways: blocking, fire-and-forget, or with a caller's
 * callback. It also builds URL-encoded form bodies that match FORM_MEDIA_TYPE.
 */
package net.jalvovia;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import cn.elvetro.manga.md.model.json.NamedValue;
import ui.ActivityLauncher;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpClient {
    public static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * Shared by every call; an OkHttp client keeps its own connection pool and threads, so one
     * instance serves all requests.
     */
    private static OkHttpClient client;

    static {
        // the logging interceptor is configured but never added to the client
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        client = builder.build();
    }

    /**
     * Fire-and-forget: the response and any failure are discarded, and the response is closed.
     */
    public static void enqueue(Request request) {
        client.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
            }

            public void onResponse(Call call, Response response) throws IOException {
                // Closing releases the connection to the pool; an unclosed body would keep it
                // held.
                response.close();
            }
        });
    }

    /**
     * The caller's callback receives the response and must close it.
     */
    public static void enqueueWithCallback(Request request, Callback responseCallback) {
        client.newCall(request).enqueue(responseCallback);
    }

    /**
     * Blocks the calling thread until the response arrives; the caller must close the response.
     */
    public static Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }

    /**
     * Joins the fields as name=value pairs separated by &, each part URL-encoded as UTF-8, and a
     * null value becomes empty. E.g. a = "x y" and b = null give a=x+y&b=.
     */
    public static String buildFormBody(List<NamedValue> formFields) {
        StringBuilder body = new StringBuilder();
        for (NamedValue field : formFields) {
            String name;
            try {
                name = URLEncoder.encode(field.getName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // reached in practice.
                throw new IllegalArgumentException(e);
            }

            String value = field.getValue();
            if (value != null) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalArgumentException(e);
                }
            } else {
                value = "";
            }

            if (body.length() > 0) {
                body.append("&");
            }

            ActivityLauncher.append(body, name, "=", value);
        }

        return body.toString();
    }
}
