/*
 * Converts HTTP response headers into a cache entry and parses and formats HTTP dates.
 * entryFromHeaders reads Cache-Control, Date, Expires, Last-Modified and ETag and calls
 * parseHttpDate for the dates. Both date methods share one GMT formatter and synchronize on it.
 */
package net.dralafen;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class HttpCacheUtils {
    private static final TimeZone gmtZone = TimeZone.getTimeZone("GMT");

    private static final DateFormat httpDateFormat = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    static {
        // With the GMT zone set, parsed and formatted values are UTC epoch milliseconds, and
        // Locale.US supplies English day and month names.
        httpDateFormat.setTimeZone(gmtZone);
    }

    public static CacheStore.Entry entryFromHeaders(Map<String, List<String>> headers) {
        long lastModifiedAt;
        long serverDate;
        long serverExpires;
        long freshnessLifetime = 0;
        long now = System.currentTimeMillis();
        String serverEtag;
        String headerValue;
        long maxAge = 0;
        boolean hasCacheControl = false;

        // This variable is reused for the raw Cache-Control, Date, Expires and ETag values.
        serverEtag = anet.channel.util.c_2.b(headers, "Cache-Control");
        if (null != serverEtag) {
            String[] tokens = serverEtag.split(",");
            for (int i = 0; i < tokens.length; i++) {
                String tocken = tokens[i].trim();
                // Matching is exact after trimming, so either token makes the whole response
                // uncacheable and the method returns null.
                if ((tocken.equals("no-cache") || tocken.equals("no-store"))) {
                    return null;
                }
                if (tocken.startsWith("max-age=")) {
                    try {
                        // A token that fails to parse is skipped and leaves the earlier maxAge
                        // unchanged, and when several max-age tokens appear the last one that
                        // parses wins.
                        maxAge = Long.parseLong(tocken.substring(8));
                    } catch (Exception e) {
                    }
                }
            }
            // any Cache-Control header decides the expiry, with or without max-age
            hasCacheControl = true;
        }

        serverEtag = anet.channel.util.c_2.b(headers, ("Date"));
        serverDate = (null != serverEtag) ? parseHttpDate(serverEtag) : 0;

        serverEtag = anet.channel.util.c_2.b(headers, ("Expires"));
        serverExpires = (null != serverEtag) ? parseHttpDate(serverEtag) : 0;

        headerValue = anet.channel.util.c_2.b(headers, ("Last-Modified"));
        lastModifiedAt = (null != headerValue) ? parseHttpDate(headerValue) : 0;

        serverEtag = anet.channel.util.c_2.b(headers, "ETag");

        if (hasCacheControl) {
            // For example, max-age=60 at now=1000000 gives 1060000. Cache-Control without max-age
            // gives expiresAt equal to now.
            freshnessLifetime = maxAge * 1000 + now;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            // Uses the server's Expires minus Date as the lifetime, so Expires 300 s after Date
            // gives now+300000. If neither branch applies, expiresAt stays 0.
            freshnessLifetime = now + (serverExpires - serverDate);
        }

        CacheStore.Entry entry = new CacheStore.Entry();
        entry.etag = serverEtag;
        entry.expiresAt = freshnessLifetime;
        entry.lastModified = lastModifiedAt;
        // The caller's map is stored by reference, and data is left null.
        entry.headers = headers;

        return entry;
    }

    private static long parseHttpDate(String httpDate) {
        if (httpDate.length() == 0) {
            return 0;
        }
        try {
            ParsePosition pos = new ParsePosition(0);
            // The shared SimpleDateFormat is not thread-safe, so callers take turns on it.
            Date d;
            synchronized (httpDateFormat) {
                d = httpDateFormat.parse(httpDate, pos);
            }
            // Only a full parse counts: trailing text, a failed parse or any exception all give 0.
            if (pos.getIndex() == httpDate.length()) {
                return d.getTime();
            }
        } catch (Exception ignored) {
        }

        return 0;
    }

    public static String formatHttpDate(long utcCacheExpireTime) {
        synchronized (httpDateFormat) {
            return httpDateFormat.format(new Date(utcCacheExpireTime));
        }
    }
}
