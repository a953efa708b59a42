/*
 * Reports an "article_detail" stat event with the article id, a referrer code and a referrer
 * parameter passed through as given.
 */
package app.stat.event;

public class ArticleDetailEvent extends StatEvent {
    public ArticleDetailEvent(int aid, int refer, String refer_param) {
        addParam("aid", Integer.toString(aid));
        addParam("refer", Integer.toString(refer));
        addParam("refer_param", refer_param);
    }

    @Override
    public String getEventName() {
        return "article_detail";
    }
}
