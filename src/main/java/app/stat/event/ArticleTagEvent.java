/*
 * Reports an "article_tag" stat event with the tag text, referrer code and referrer parameter, the
 * strings passed through unchanged.
 */
package app.stat.event;

public class ArticleTagEvent extends StatEvent {
    public ArticleTagEvent(String tag, int refer, String refer_param) {
        addParam("tag", tag);
        addParam("refer", Integer.toString(refer));
        addParam("refer_param", refer_param);
    }

    @Override
    public String getEventName() {
        return "article_tag";
    }
}
