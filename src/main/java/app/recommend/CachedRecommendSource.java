/*
 * Stores and replays one recommendation response as raw JSON in a named file under CacheFiles. The
 * API sources call save after a first page; load reads the file back and parses it.
 */
package app.recommend;

import android.content.Context;
import android.text.TextUtils;

import app.files.CacheFiles;
import app.support2.FileUtil;
import cn.elvetro.manga.md.model.discover.feed.FeedResponse;

import java.io.File;

public class CachedRecommendSource implements RecommendSource {

    private Context context;
    private String fileName;

    public CachedRecommendSource(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public FeedResponse load(int position, boolean isRefresh) {
        // Both arguments are ignored: every call reads and parses the whole file, which is empty
        // on first use.
        File file = CacheFiles.getFile(context, fileName);
        String content = FileUtil.readTextFromPath(file.getAbsolutePath());
        FeedResponse response = FeedResponse.parseResponse(content);
        return response;
    }

    public boolean save(FeedResponse response) {
        // Writes only responses with ret 0 and non-empty raw JSON. It returns false otherwise and
        // does not touch the file.
        if (response == null || response.retCode != 0 || TextUtils.isEmpty(response.rawJson)) {
            return false;
        }
        File file = CacheFiles.getFile(context, fileName);
        return FileUtil.writeFile(file.getAbsolutePath(), response.rawJson);
    }
}
