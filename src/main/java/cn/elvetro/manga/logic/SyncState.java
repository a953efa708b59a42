package cn.elvetro.manga.logic;

import org.json.JSONArray;
import cn.elvetro.manga.md.db.buka.ArticleMessage;
import cn.elvetro.manga.md.model.SplashInfo;
/**
 * What func_notify2 returned: splash config, app updates, messages and flags.
 */
public class SyncState {
    public int bookOffset = 0;
    public EmptyBody[] books;
    public ImageInfo3[] chapters;
    public SplashInfo config;
    public ArticleMessage[] downloadItems;
    public boolean enabled = false;
    public long endTime = 0;
    public int errorCode = 0;
    public JSONArray extraJson;
    public boolean flagA = false;
    public boolean flagB = false;
    public int flags = 0;
    public boolean isFinished = false;
    public boolean isNew = false;
    public int itemCount = 0;
    public int lastId = 0;
    public int mode = 0;
    public int pageLimit = 0;
    public int pageOffset = 0;
    public ErrorInfo[] pictures;
    public int position = 0;
    public int retCode = 0;
    public int retryLimit = 0;
    public long startTime = 0;
    public int statusCode = 0;
    public int subReplyTime = 0;
    public String text = "";
    public int timeoutSeconds = 0;
    public int type = 0;
    public boolean visible = false;
}
