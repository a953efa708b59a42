/*
 * Publishes locally stored article drafts to the server on a background thread and reports the
 * outcome on the thread that created the publisher. publish checks the login and the draft's
 * owner, sets the draft to status 2 and hands a PublishTask to a single-thread executor, so tasks
 * run one at a time in the order they were queued. Each task uploads the draft's pictures, submits
 * the article text with their ids, and then deletes or re-saves the draft. The task posts message
 * codes 3, 2, 0 or 1 to the handler, which turns them into notifications, toasts, EventBus posts
 * and ArticleListener calls. init has to run before any publish, because the handler reads the
 * context that init stores.
 */
package cn.elvetro.manga.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.CountResult;
import cn.elvetro.manga.logic.HttpResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.db.editor.Article;
import cn.elvetro.manga.md.db.editor.ArticlePic;
import cn.elvetro.manga.md.db.editor.ArticleStore;
import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.notification.NotificationSender;
import cn.elvetro.manga.md.model.values.OneShot;
import app.util.BukaUtils;
import ui.ActivityLauncher;
import app.badge.BadgeCounter;
import app.support2.FileUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlePublisher implements DraftSync {
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that created the publisher, and all listener and UI calls run there. message.obj is always
     * the PublishTask that sent the message. Code 3 means a task started, 2 means one picture was
     * uploaded, 0 means success and 1 means failure; any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            PublishTask publishTask = (PublishTask) message.obj;
            int userId = publishTask.getUserId();
            Article article = publishTask.getArticle();
            int what = message.what;
            if (what == 0) {
                String successText = ArticlePublisher.this.context.getString(R.string.publish_article_success_n, article.getTitle());
                new NotificationSender.NotificationFactory(ArticlePublisher.this.context).articlePublish(userId, 0, successText).send();
                // By the time this message arrives, run has already deleted the draft, so the
                // reloaded badge count sees the draft as gone.
                BadgeCounter badgeCounter = BadgeCounter.getInstance();
                badgeCounter.reloadTicketEditorCount();
                EventBus.getDefault().post(badgeCounter);
                Toast.makeText(ArticlePublisher.this.context, successText, Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new OneShot(true));
                if (ArticlePublisher.this.listeners.size() > 0) {
                    Iterator it = ArticlePublisher.this.listeners.iterator();
                    while (it.hasNext()) {
                        ((ArticleListener) it.next()).onPublishFinished(article.getId(), true);
                    }
                }
            } else if (what != 1) {
                if (what == 2) {
                    // arg1 is the zero-based index of the picture just uploaded and arg2 is the
                    // total. With three pictures, the last upload arrives as 2 of 3, not 3 of 3.
                    int uploadedIndex = message.arg1;
                    int totalCount = message.arg2;
                    if (ArticlePublisher.this.listeners.size() > 0) {
                        Iterator it = ArticlePublisher.this.listeners.iterator();
                        while (it.hasNext()) {
                            ((ArticleListener) it.next()).onUploadProgress(article.getId(), uploadedIndex, totalCount, true);
                        }
                        return;
                    }
                    return;
                } else if (what == 3) {
                    // The notification state passed here (3) matches the message code. The
                    // listeners learn only the article id.
                    String prepareText = ArticlePublisher.this.context.getString(R.string.publish_article_prepare_n, article.getTitle());
                    new NotificationSender.NotificationFactory(ArticlePublisher.this.context).articlePublish(userId, 3, prepareText).send();
                    if (ArticlePublisher.this.listeners.size() > 0) {
                        Iterator it = ArticlePublisher.this.listeners.iterator();
                        while (it.hasNext()) {
                            ((ArticleListener) it.next()).onPublishStarted(article.getId());
                        }
                        return;
                    }
                    return;
                } else {
                    return;
                }
            } else {
                // For a failure, run puts the retCode in arg1, but nothing here reads it.
                // Listeners only receive false, and the toast and notification show the title
                // only.
                String failText = ArticlePublisher.this.context.getString(R.string.publish_article_fail_n, article.getTitle());
                BaseResponse result = publishTask.getResult();
                if (result != null) {
                    TextUtils.isEmpty(result.msg);
                }
                new NotificationSender.NotificationFactory(ArticlePublisher.this.context).articlePublish(userId, 1, failText).send();
                // As on success, the reload happens after run has written the failed status to the
                // store.
                BadgeCounter badgeCounter = BadgeCounter.getInstance();
                badgeCounter.reloadTicketEditorCount();
                EventBus.getDefault().post(badgeCounter);
                Toast.makeText(ArticlePublisher.this.context, failText, Toast.LENGTH_SHORT).show();
                if (ArticlePublisher.this.listeners.size() > 0) {
                    Iterator it = ArticlePublisher.this.listeners.iterator();
                    while (it.hasNext()) {
                        ((ArticleListener) it.next()).onPublishFinished(article.getId(), false);
                    }
                    return;
                }
                return;
            }
        }
    };
    /**
     * Stored by init. The handler dereferences it for every message, so it must be set before any
     * task finishes.
     */
    private Context context;
    /**
     * The draft store is shared by publish, init and the worker thread.
     */
    private ArticleStore editorDao = new ArticleStore();
    /**
     * A single worker thread, so a second publish waits until the current task's run has returned.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * add and remove synchronize on this set, but the handler iterates it without that lock.
     */
    private Set<ArticleListener> listeners = new HashSet();
    DownloadNotifier queue;

    /**
     * Holds one draft and its pictures for one publish attempt. run executes on the executor
     * thread, and every message it sends carries the task itself, so the handler can read the
     * article, the user id and the result.
     */
    class PublishTask implements Runnable {
        private Article article;
        private List<ArticlePic> images;
        /**
         * Parsed server reply from submitArticle. It stays null if submission never happened, or
         * if the reply was empty or the request could not be built.
         */
        private BaseResponse result;
        /**
         * Holds one upload reply per successfully uploaded picture, in the same order as images.
         * submitArticle pairs the two lists by index.
         */
        private List<CountResult> uploaded;
        private int userId;
        private String userKey;

        public PublishTask(int userId, String userKey, Article article, List<ArticlePic> list) {
            this.userId = userId;
            this.userKey = userKey;
            this.article = article;
            this.images = list;
            this.uploaded = new ArrayList();
        }

        /**
         * Builds the publish request from the draft and returns the server's retCode. It returns
         * -1 when the title or content is missing, the reply is empty, or the request JSON fails.
         * For example, pictures with ids 7 and 9 uploaded as pids 501 and 502 give pics
         * {"7":501,"9":502}.
         */
        private int submitArticle() {
            String picsJson;
            BaseResponse baseResponse;
            Article article = this.article;
            int retCode = -1;
            if (article == null || article.getTitle() == null || this.article.getContent() == null) {
                return -1;
            }
            String content = this.article.getContent();
            // local image paths in the content are replaced by the uploaded picture ids
            for (ArticlePic articlePic : this.images) {
                // The replacement key is each picture's local id, the same key used in the pics
                // map, not the server pid. A path that appears several times is replaced
                // everywhere.
                content = content.replace(ActivityLauncher.newBuilder("[img]").append(articlePic.getPath()).append("[/img]").toString(), ActivityLauncher.newBuilder("[img]").append(articlePic.getId()).append("[/img]").toString());
            }
            JSONObject pics = new JSONObject();
            List<ArticlePic> list = this.images;
            // Entries are matched by position, so the map is filled only when every picture has an
            // upload result; otherwise pics is sent as null.
            if (list != null && !list.isEmpty() && this.uploaded.size() == this.images.size()) {
                for (int i = 0; i < this.uploaded.size(); i++) {
                    try {
                        pics.put(String.valueOf(this.images.get(i).getId()), this.uploaded.get(i).count);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Tags start with the article type, followed by the semicolon-separated tag string.
            // For example, type "news" with tag "a;b" gives ["news","a","b"]. An empty piece
            // between two semicolons becomes an empty tag.
            JSONArray tags = new JSONArray();
            if (!TextUtils.isEmpty(this.article.getType())) {
                tags.put(this.article.getType());
            }
            if (!TextUtils.isEmpty(this.article.getTag())) {
                for (String tag : this.article.getTag().split(";")) {
                    tags.put(tag);
                }
            }
            JSONArray mangaIds = new JSONArray();
            // recom is stored as a JSON array of objects, and only their id fields are sent. If a
            // parse error happens partway, the ids read before it are kept.
            if (!TextUtils.isEmpty(this.article.getRecom())) {
                try {
                    JSONArray recomArray = new JSONArray(this.article.getRecom());
                    for (int i = 0; i < recomArray.length(); i++) {
                        mangaIds.put(recomArray.getJSONObject(i).getInt("id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            MangaApi mangaApi = new MangaApi();
            String userKey = this.userKey;
            String title = this.article.getTitle();
            // Empty collections become null instead of "{}" or "[]". org.json's put with a null
            // value removes the key, so these fields are left out of the request.
            if (pics.length() == 0) {
                picsJson = null;
            } else {
                picsJson = pics.toString();
            }
            String tagsJson = tags.length() != 0 ? tags.toString() : null;
            String midsJson = mangaIds.length() != 0 ? mangaIds.toString() : null;
            int original = this.article.getOriginal();
            String source = this.article.getSource();
            String sourceUrl = this.article.getSourceUrl();
            try {
                JSONObject request = new JSONObject();
                request.put("f", "func_article_publish");
                request.put("userkey", userKey);
                request.put("title", title);
                request.put("content", content);
                request.put("pics", picsJson);
                request.put("tags", tagsJson);
                request.put("mids", midsJson);
                request.put("original", original);
                request.put("source", source);
                request.put("source_url", sourceUrl);
                String response = mangaApi.postToServer(request.toString());
                // An empty reply leaves result null, and the method then returns -1.
                if (!response.equals("")) {
                    baseResponse = BaseResponse.parse(response);
                } else {
                    baseResponse = null;
                }
            } catch (JSONException unused) {
                baseResponse = null;
            }
            // Stored so that the handler's failure branch can read the server reply through
            // getResult.
            this.result = baseResponse;
            if (baseResponse != null) {
                retCode = baseResponse.retCode;
            }
            return retCode;
        }

        public Article getArticle() {
            return this.article;
        }

        public BaseResponse getResult() {
            return this.result;
        }

        public int getUserId() {
            return this.userId;
        }

        @Override
        public void run() {
            boolean success;
            int retCode;
            Message startMessage = Message.obtain();
            startMessage.what = 3;
            startMessage.obj = this;
            ArticlePublisher.this.handler.sendMessage(startMessage);
            List<ArticlePic> list = this.images;
            if (list != null && list.size() > 0) {
                int picIndex = 0;
                while (true) {
                    if (picIndex >= this.images.size()) {
                        // Every picture has been handled. The result is true only if each one
                        // added an upload entry.
                        success = this.images.size() == this.uploaded.size();
                        break;
                    }
                    ArticlePic articlePic = this.images.get(picIndex);
                    // A picture that is null or whose file is missing ends the loop with success =
                    // false, so the article is not submitted.
                    if (articlePic == null || !FileUtil.isPathValid(articlePic.getPath())) {
                        success = false;
                        break;
                    }
                    boolean sent = false;
                    // each picture gets up to two upload attempts
                    for (int attempt = 0; attempt < 2; attempt++) {
                        new MangaApi();
                        String userKey = this.userKey;
                        String path = articlePic.getPath();
                        ArrayList<KeyValuePair> params = new ArrayList<>();
                        // The check field c is the MD5 of the lowercased user key followed by the
                        // file's lowercase MD5.
                        String md5 = BukaUtils.md5OfFile(path).toLowerCase();
                        params.add(new KeyValuePair("userkey", userKey));
                        params.add(new KeyValuePair("type", "0"));
                        params.add(new KeyValuePair("c", BukaUtils.md5(userKey.toLowerCase() + md5).toLowerCase()));
                        params.add(new KeyValuePair("md5", md5));
                        HttpResponse httpResult = BukaUtils.uploadFile("http://res.comics.example/article/article_upload.php", params, "file", path);
                        String body;
                        if (!httpResult.success) {
                            body = httpResult.msg.trim();
                        } else {
                            body = null;
                        }
                        // With no body, this attempt counts as failed and the loop moves on to the
                        // next attempt.
                        if (body == null) {
                            continue;
                        }
                        CountResult countResult = new CountResult();
                        try {
                            JSONObject reply = new JSONObject(body);
                            countResult.retCode = reply.getInt("ret");
                            reply.getString("pic");
                            reply.getString("pic_thumb");
                            // Only ret and pid are stored. pid becomes the picture's server id and
                            // also its value in the pics map.
                            countResult.count = reply.getInt("pid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (countResult.retCode != 0) {
                            continue;
                        }
                        articlePic.setPid(countResult.count);
                        this.uploaded.add(countResult);
                        // A progress message is sent only after a picture's upload succeeds, never
                        // after a failed attempt.
                        Message progressMessage = Message.obtain();
                        progressMessage.what = 2;
                        progressMessage.arg1 = picIndex;
                        progressMessage.arg2 = this.images.size();
                        progressMessage.obj = this;
                        ArticlePublisher.this.handler.sendMessage(progressMessage);
                        sent = true;
                        break;
                    }
                    // Both attempts failed. At this point uploaded holds picIndex entries, fewer
                    // than images, so the comparison gives false and the article is not submitted.
                    if (!sent) {
                        success = this.images.size() == this.uploaded.size();
                        break;
                    }
                    picIndex++;
                }
                if (success) {
                    retCode = submitArticle();
                    success = retCode == 0;
                } else {
                    // An upload failure is recorded with -1, the same error code as a local submit
                    // failure.
                    retCode = -1;
                }
            } else {
                retCode = submitArticle();
                success = retCode == 0;
            }
            // On success, the local picture files and the draft's picture and article rows are
            // deleted. A later publish of the same id then finds no draft and returns false.
            if (success) {
                for (ArticlePic pic : this.images) {
                    FileUtil.deletePath(pic.getPath());
                }
                ArticlePublisher.this.editorDao.deleteArticlePics(this.article.getId());
                ArticlePublisher.this.editorDao.deleteArticle(this.article.getId());
            } else {
                // On failure the draft is kept with status 3, a fresh date and the retCode as its
                // error code. publish does not check the status, so the draft can be queued again.
                this.article.setDate(new Date());
                this.article.setStatus(3);
                this.article.setErrorcode(retCode);
                ArticlePublisher.this.editorDao.updateArticle(this.article);
            }
            // The final message is sent only after the store change, so handlers and listeners act
            // on the updated state.
            Message doneMessage = Message.obtain();
            if (success) {
                doneMessage.what = 0;
                doneMessage.obj = this;
            } else {
                doneMessage.what = 1;
                doneMessage.obj = this;
                doneMessage.arg1 = retCode;
            }
            ArticlePublisher.this.handler.sendMessage(doneMessage);
        }
    }

    /**
     * Runs on the caller's thread, including the store reads and the update. It returns false
     * without queuing when the login is invalid, the id does not match exactly one draft, or the
     * draft belongs to another user. Otherwise it returns true before any upload starts.
     */
    public boolean publish(long articleId) {
        if (!UserManager.getInstance().isLoginValid()) {
            return false;
        }
        int userId = UserManager.getInstance().getUser().getUserId();
        String userKey = UserManager.getInstance().getUser().getUserKey();
        ArrayList<Article> articles = (ArrayList<Article>) this.editorDao.findArticles(articleId);
        if (articles.size() == 1) {
            Article article = articles.get(0);
            if (article.getUid() == userId) {
                List<ArticlePic> pics = this.editorDao.findArticlePics(articleId);
                article.setDate(new Date());
                article.setStatus(2);
                this.editorDao.updateArticle(article);
                this.executor.execute(new PublishTask(userId, userKey, article, pics));
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The set keeps one entry per listener, so adding the same listener twice calls it only once.
     */
    public void addListener(ArticleListener articleListener) {
        Set<ArticleListener> set = this.listeners;
        synchronized (set) {
            this.listeners.add(articleListener);
        }
    }

    /**
     * Stores the context and creates the notifier even when nobody is logged in. For a logged-in
     * user, each draft the store returns is set to status 3 with a fresh date, the same status run
     * gives a failed publish.
     */
    public void init(Context context) {
        this.context = context;
        this.queue = new DownloadNotifier(context);
        if (!UserManager.getInstance().isLoginValid()) {
            return;
        }
        ArrayList<Article> publishingArticles = (ArrayList<Article>) this.editorDao.findPublishedArticles(UserManager.getInstance().getUser().getUserId());
        if (publishingArticles.size() > 0) {
            for (Article article : publishingArticles) {
                article.setDate(new Date());
                article.setStatus(3);
                this.editorDao.updateArticle(article);
            }
        }
    }

    public void removeListener(ArticleListener articleListener) {
        Set<ArticleListener> set = this.listeners;
        synchronized (set) {
            this.listeners.remove(articleListener);
        }
    }
}
