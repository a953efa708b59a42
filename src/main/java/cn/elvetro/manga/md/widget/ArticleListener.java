package cn.elvetro.manga.md.widget;

import cn.elvetro.manga.md.model.TopicDetail;

/**
 * Told by an ArticleView when its article's details have come from the server (null when the
 * request failed).
 */
public interface ArticleListener {
    void onArticleLoaded(TopicDetail article);
}
