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

/**
 * Publishes local editor drafts in the background. Each publish runs as a PublishTask on a single
 * worker thread, and its progress and outcome reach listeners through the handler.
 */
public class ArticlePublisher implements DraftSync {
    /**
     * Message codes are 0 for success, 1 for failure, 2 for one picture uploaded and 3 for
     * started. The obj of every message is the PublishTask that sent it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            PublishTask publishTask = (PublishTask) message.obj;
            int userId = publishTask.getUserId();
            Article article = publishTask.getArticle();
            int i = message.what;
            if (i == 0) {
                String string = ArticlePublisher.this.context.getString(R.string.publish_article_success_n, article.getTitle());
                new NotificationSender.NotificationFactory(ArticlePublisher.this.context).articlePublish(userId, 0, string).send();
                BadgeCounter badgeCounter = BadgeCounter.getInstance();
                badgeCounter.reloadTicketEditorCount();
                EventBus.getDefault().post(badgeCounter);
                Toast.makeText(ArticlePublisher.this.context, string, Toast.LENGTH_SHORT).show();
                // Sent only on success, after the badge count has been reloaded and posted.
                EventBus.getDefault().post(new OneShot(true));
                if (ArticlePublisher.this.listeners.size() > 0) {
                    Iterator it = ArticlePublisher.this.listeners.iterator();
                    while (it.hasNext()) {
                        ((ArticleListener) it.next()).onPublishFinished(article.getId(), true);
                    }
                }
            } else if (i != 1) {
                // Here arg1 is the zero-based index of the picture just uploaded and arg2 is the
                // total picture count. For example, arg1 = 1 and arg2 = 3 means the second of
                // three pictures is done.
                if (i == 2) {
                    int i2 = message.arg1;
                    int i3 = message.arg2;
                    if (ArticlePublisher.this.listeners.size() > 0) {
                        Iterator it2 = ArticlePublisher.this.listeners.iterator();
                        while (it2.hasNext()) {
                            ((ArticleListener) it2.next()).onUploadProgress(article.getId(), i2, i3, true);
                        }
                        return;
                    }
                    return;
                } else if (i == 3) {
                    String string2 = ArticlePublisher.this.context.getString(R.string.publish_article_prepare_n, article.getTitle());
                    new NotificationSender.NotificationFactory(ArticlePublisher.this.context).articlePublish(userId, 3, string2).send();
                    if (ArticlePublisher.this.listeners.size() > 0) {
                        Iterator it3 = ArticlePublisher.this.listeners.iterator();
                        while (it3.hasNext()) {
                            ((ArticleListener) it3.next()).onPublishStarted(article.getId());
                        }
                        return;
                    }
                    return;
                } else {
                    return;
                }
            } else {
                String string3 = ArticlePublisher.this.context.getString(R.string.publish_article_fail_n, article.getTitle());
                // The server response may be null when nothing was posted or the reply could not
                // be parsed. Its msg does not change the notification text.
                BaseResponse result = publishTask.getResult();
                if (result != null) {
                    TextUtils.isEmpty(result.msg);
                }
                new NotificationSender.NotificationFactory(ArticlePublisher.this.context).articlePublish(userId, 1, string3).send();
                BadgeCounter badgeCounter2 = BadgeCounter.getInstance();
                badgeCounter2.reloadTicketEditorCount();
                EventBus.getDefault().post(badgeCounter2);
                Toast.makeText(ArticlePublisher.this.context, string3, Toast.LENGTH_SHORT).show();
                if (ArticlePublisher.this.listeners.size() > 0) {
                    Iterator it4 = ArticlePublisher.this.listeners.iterator();
                    while (it4.hasNext()) {
                        ((ArticleListener) it4.next()).onPublishFinished(article.getId(), false);
                    }
                    return;
                }
                return;
            }
        }
    };
    private Context context;
    private ArticleStore editorDao = new ArticleStore();
    /**
     * A single thread means publish requests run one after another, in the order they were
     * submitted.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * addListener and removeListener lock this set, but the handler iterates it without taking the
     * lock.
     */
    private Set<ArticleListener> listeners = new HashSet();
    DownloadNotifier queue;

    /**
     * Uploads every picture of one article, submits the article, and then either deletes the local
     * draft (on success) or marks it as failed.
     */
    class PublishTask implements Runnable {
        private Article article;
        private List<ArticlePic> images;
        private BaseResponse result;
        private List<CountResult> uploaded;
        private int userId;
        private String userKey;

        public PublishTask(int i, String str, Article article, List<ArticlePic> list) {
            this.userId = i;
            this.userKey = str;
            this.article = article;
            this.images = list;
            this.uploaded = new ArrayList();
        }

        /**
         * Returns the server retCode, where 0 means accepted. It returns -1 when the article, its
         * title or its content is null, or when no response could be obtained.
         */
        private int submitArticle() {
            String str;
            BaseResponse baseResponse;
            Article article = this.article;
            int i = -1;
            if (article == null || article.getTitle() == null || this.article.getContent() == null) {
                return -1;
            }
            String content = this.article.getContent();
            // local image paths in the content are replaced by the uploaded picture ids
            for (ArticlePic articlePic : this.images) {
                content = content.replace(ActivityLauncher.newBuilder("[img]").append(articlePic.getPath()).append("[/img]").toString(), ActivityLauncher.newBuilder("[img]").append(articlePic.getId()).append("[/img]").toString());
            }
            JSONObject jSONObject = new JSONObject();
            List<ArticlePic> list = this.images;
            // The pics map is built only when every picture was uploaded. It relies on uploaded[i]
            // belonging to images[i], which holds because uploads happen in order and stop at the
            // first failure.
            if (list != null && !list.isEmpty() && this.uploaded.size() == this.images.size()) {
                for (int i2 = 0; i2 < this.uploaded.size(); i2++) {
                    try {
                        jSONObject.put(String.valueOf(this.images.get(i2).getId()), this.uploaded.get(i2).count);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            JSONArray jSONArray = new JSONArray();
            // The type goes first, followed by the tags split on ";". For example, type "A" with
            // tag "x;y" gives ["A","x","y"].
            if (!TextUtils.isEmpty(this.article.getType())) {
                jSONArray.put(this.article.getType());
            }
            if (!TextUtils.isEmpty(this.article.getTag())) {
                for (String str2 : this.article.getTag().split(";")) {
                    jSONArray.put(str2);
                }
            }
            JSONArray jSONArray2 = new JSONArray();
            // recom is stored as a JSON array of objects, and only each object's "id" is sent. If
            // parsing fails partway, the ids read before the failure are kept.
            if (!TextUtils.isEmpty(this.article.getRecom())) {
                try {
                    JSONArray jSONArray3 = new JSONArray(this.article.getRecom());
                    for (int i3 = 0; i3 < jSONArray3.length(); i3++) {
                        jSONArray2.put(jSONArray3.getJSONObject(i3).getInt("id"));
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
            MangaApi mangaApi = new MangaApi();
            String str3 = this.userKey;
            String title = this.article.getTitle();
            // Empty collections are sent as null rather than as "{}" or "[]".
            if (jSONObject.length() == 0) {
                str = null;
            } else {
                str = jSONObject.toString();
            }
            String jSONArray4 = jSONArray.length() != 0 ? jSONArray.toString() : null;
            String jSONArray5 = jSONArray2.length() != 0 ? jSONArray2.toString() : null;
            int original = this.article.getOriginal();
            String source = this.article.getSource();
            String sourceUrl = this.article.getSourceUrl();
            try {
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("f", "func_article_publish");
                jSONObject2.put("userkey", str3);
                jSONObject2.put("title", title);
                jSONObject2.put("content", content);
                jSONObject2.put("pics", str);
                jSONObject2.put("tags", jSONArray4);
                jSONObject2.put("mids", jSONArray5);
                jSONObject2.put("original", original);
                jSONObject2.put("source", source);
                jSONObject2.put("source_url", sourceUrl);
                String postToServer = mangaApi.postToServer(jSONObject2.toString());
                // An empty reply from the server counts as no response, which makes this method
                // return -1.
                if (!postToServer.equals("")) {
                    baseResponse = BaseResponse.parse(postToServer);
                } else {
                    baseResponse = null;
                }
            } catch (JSONException unused) {
                baseResponse = null;
            }
            this.result = baseResponse;
            if (baseResponse != null) {
                i = baseResponse.retCode;
            }
            return i;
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
            boolean z;
            int i;
            Message obtain = Message.obtain();
            obtain.what = 3;
            obtain.obj = this;
            ArticlePublisher.this.handler.sendMessage(obtain);
            List<ArticlePic> list = this.images;
            if (list != null && list.size() > 0) {
                int i2 = 0;
                while (true) {
                    if (i2 >= this.images.size()) {
                        z = this.images.size() == this.uploaded.size();
                        break;
                    }
                    ArticlePic articlePic = this.images.get(i2);
                    // A picture that is null or whose file is missing ends the loop with z =
                    // false, so the article is not submitted.
                    if (articlePic == null || !FileUtil.isPathValid(articlePic.getPath())) {
                        z = false;
                        break;
                    }
                    boolean sent = false;
                    // each picture gets up to two upload attempts
                    for (int i3 = 0; i3 < 2; i3++) {
                        new MangaApi();
                        String str = this.userKey;
                        String path = articlePic.getPath();
                        ArrayList<KeyValuePair> params = new ArrayList<>();
                        String md5 = BukaUtils.md5OfFile(path).toLowerCase();
                        params.add(new KeyValuePair("userkey", str));
                        params.add(new KeyValuePair("type", "0"));
                        // The check value is the lowercase md5 of the lowercased userkey
                        // concatenated with the file's lowercase md5.
                        params.add(new KeyValuePair("c", BukaUtils.md5(str.toLowerCase() + md5).toLowerCase()));
                        params.add(new KeyValuePair("md5", md5));
                        HttpResponse httpResult = BukaUtils.uploadFile("http://res.comics.example/article/article_upload.php", params, "file", path);
                        String body;
                        if (!httpResult.success) {
                            body = httpResult.msg.trim();
                        } else {
                            body = null;
                        }
                        if (body == null) {
                            continue;
                        }
                        CountResult countResult = new CountResult();
                        try {
                            JSONObject jSONObject = new JSONObject(body);
                            countResult.retCode = jSONObject.getInt("ret");
                            jSONObject.getString("pic");
                            jSONObject.getString("pic_thumb");
                            countResult.count = jSONObject.getInt("pid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A reply that cannot be parsed leaves ret at its default value, and any
                        // nonzero ret uses up this attempt.
                        if (countResult.retCode != 0) {
                            continue;
                        }
                        // The returned pid becomes the picture's pid, and it is also used as the
                        // "count" value in the pics map.
                        articlePic.setPid(countResult.count);
                        this.uploaded.add(countResult);
                        Message obtain2 = Message.obtain();
                        obtain2.what = 2;
                        obtain2.arg1 = i2;
                        obtain2.arg2 = this.images.size();
                        obtain2.obj = this;
                        ArticlePublisher.this.handler.sendMessage(obtain2);
                        sent = true;
                        break;
                    }
                    if (!sent) {
                        z = this.images.size() == this.uploaded.size();
                        break;
                    }
                    i2++;
                }
                if (z) {
                    i = submitArticle();
                    z = i == 0;
                } else {
                    i = -1;
                }
            } else {
                i = submitArticle();
                z = i == 0;
            }
            if (z) {
                // This branch runs only on success, where the local image files and the draft rows
                // are deleted. On failure, status 3 and the error code are recorded so the draft
                // can be found again.
                for (ArticlePic articlePic2 : this.images) {
                    FileUtil.deletePath(articlePic2.getPath());
                }
                ArticlePublisher.this.editorDao.deleteArticlePics(this.article.getId());
                ArticlePublisher.this.editorDao.deleteArticle(this.article.getId());
            } else {
                this.article.setDate(new Date());
                this.article.setStatus(3);
                this.article.setErrorcode(i);
                ArticlePublisher.this.editorDao.updateArticle(this.article);
            }
            Message obtain3 = Message.obtain();
            if (z) {
                obtain3.what = 0;
                obtain3.obj = this;
            } else {
                obtain3.what = 1;
                obtain3.obj = this;
                obtain3.arg1 = i;
            }
            ArticlePublisher.this.handler.sendMessage(obtain3);
        }
    }

    /**
     * Returns false when nobody is logged in, when the id does not match exactly one draft, or
     * when the draft belongs to another user. Otherwise the draft is marked with status 2 and
     * queued for publishing.
     */
    public boolean publish(long j) {
        if (!UserManager.getInstance().isLoginValid()) {
            return false;
        }
        int userId = UserManager.getInstance().getUser().getUserId();
        String userKey = UserManager.getInstance().getUser().getUserKey();
        ArrayList<Article> findArticles = (ArrayList<Article>) this.editorDao.findArticles(j);
        if (findArticles.size() == 1) {
            Article article = findArticles.get(0);
            if (article.getUid() == userId) {
                List<ArticlePic> findArticlePics = this.editorDao.findArticlePics(j);
                article.setDate(new Date());
                article.setStatus(2);
                this.editorDao.updateArticle(article);
                this.executor.execute(new PublishTask(userId, userKey, article, findArticlePics));
                return true;
            }
            return false;
        }
        return false;
    }

    public void addListener(ArticleListener articleListener) {
        Set<ArticleListener> set = this.listeners;
        synchronized (set) {
            this.listeners.add(articleListener);
        }
    }

    /**
     * Drafts left with status 2 by an earlier run cannot still be in progress, so they are reset
     * to status 3 (failed). The reset happens only for the logged-in user.
     */
    public void init(Context context) {
        this.context = context;
        this.queue = new DownloadNotifier(context);
        if (!UserManager.getInstance().isLoginValid()) {
            return;
        }
        ArrayList<Article> findPublishedArticles = (ArrayList<Article>) this.editorDao.findPublishedArticles(UserManager.getInstance().getUser().getUserId());
        if (findPublishedArticles.size() > 0) {
            for (Article article : findPublishedArticles) {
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
