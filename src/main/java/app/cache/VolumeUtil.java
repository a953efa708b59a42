package app.cache;

import android.text.TextUtils;

import app.support2.FileUtil;
import app.util.BukaUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Paths, chapter and volume numbers in names, and the download of one page image.
 */
public class VolumeUtil {
    private static final String CHINESE_DIGITS = "零一二三四五六七八九";
    private static final String CHINESE_CAPITAL_DIGITS = "〇壹贰叁肆伍陆柒捌玖";

    public static String withTrailingSlash(String path) {
        return BukaUtils.withTrailingSlash(path);
    }

    public static String joinPath(String dir, String name) {
        return withTrailingSlash(dir) + name;
    }

    /**
     * Value of a Chinese numeral such as 二十三 (23), 一百零五 (105) or 十 (10).
     */
    public static int parseChineseNumber(String text) {
        int total = 0;
        int section = 0;
        int digit = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int value = CHINESE_DIGITS.indexOf(ch);
            if (value < 0) {
                value = CHINESE_CAPITAL_DIGITS.indexOf(ch);
            }
            if (value >= 0) {
                digit = value;
                continue;
            }
            int unit;
            if (ch == '十' || ch == '拾') {
                unit = 10;
            } else if (ch == '百' || ch == '佰') {
                unit = 100;
            } else if (ch == '千') {
                unit = 1000;
            } else {
                continue;
            }
            // 十 alone at the start means one ten
            section += (digit == 0 ? 1 : digit) * unit;
            digit = 0;
        }
        total += section + digit;
        return total;
    }

    /**
     * A number followed by 话/回/集 gives (1 << 16) | n, followed by 卷 gives (2 << 16) | n; a name
     * without either gives 0. For example "第十二话" gives 65548.
     */
    public static int parseVolumeNumber(String name) {
        ChineseNumberParser parser = new ChineseNumberParser(name);
        ParsedToken number = null;
        ParsedToken token;
        while ((token = parser.nextToken()) != null) {
            if (number != null && token.tokenType == 0) {
                char unit = token.text.charAt(0);
                if (unit == '卷') {
                    return (2 << 16) | (number.numericValue & 0xffff);
                }
                if (unit == '话' || unit == '回' || unit == '集') {
                    return (1 << 16) | (number.numericValue & 0xffff);
                }
            }
            number = (token.tokenType == 1 || token.tokenType == 2) ? token : null;
        }
        return 0;
    }

    /**
     * Downloads one page image to localPath: first from the page's own urls (with their
     * referer), then from each resource host as http://host/comic/volume/path. Returns FileUtil's
     * code of the last try: 0 downloaded, 1 already there; 3 when there was nothing to try.
     */
    public static int downloadPages(int comic, int volume, String localPath, PageInfo info,
                                    String[] resourceHosts, FileUtil.DownloadSession session) {
        int result = 3;
        for (PageUrl pageUrl : info.files) {
            if (TextUtils.isEmpty(pageUrl.url)) {
                continue;
            }
            Map<String, String> headers = null;
            if (!TextUtils.isEmpty(pageUrl.refer)) {
                headers = new HashMap<String, String>();
                headers.put("Referer", pageUrl.refer);
            }
            result = FileUtil.downloadFile(pageUrl.url, localPath, true, session, headers);
            if (result == 0 || result == 1) {
                return result;
            }
        }
        if (resourceHosts != null && !TextUtils.isEmpty(info.path)) {
            for (String host : resourceHosts) {
                String url = String.format("http://%s/%d/%d/%s", host, comic, volume, info.path);
                result = FileUtil.downloadFile(url, localPath, true, session, null);
                if (result == 0 || result == 1) {
                    return result;
                }
            }
        }
        return result;
    }
}
