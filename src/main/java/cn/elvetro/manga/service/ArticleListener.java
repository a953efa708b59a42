package cn.elvetro.manga.service;

/**
 * Listener of ArticlePublisher's publishing of an article.
 */
public interface ArticleListener {
    void onPublishStarted(long articleId);

    void onUploadProgress(long articleId, int uploaded, int total, boolean picture);

    void onPublishFinished(long articleId, boolean success);
}
