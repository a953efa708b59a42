package cn.elvetro.manga.md.widget;

import cn.elvetro.manga.md.model.TopicDetail;

/**
 * Runs the view's loader in the background and hands the article to the view's listener on the
 * UI thread.
 */
class ArticleLoadTask implements Runnable {
    private final ArticleView view;

    ArticleLoadTask(ArticleView view) {
        this.view = view;
    }

    @Override
    public void run() {
        final TopicDetail article = view.loader.load();
        view.post(new Runnable() {
            @Override
            public void run() {
                if (view.listener != null) {
                    view.listener.onArticleLoaded(article);
                }
            }
        });
    }
}
