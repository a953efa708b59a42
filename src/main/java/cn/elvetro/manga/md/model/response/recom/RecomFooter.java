package cn.elvetro.manga.md.model.response.recom;

/**
 * The buttons under the recommendation page. Each is null when the page has no such button.
 */
public class RecomFooter {

    /**
     * What the share button shares: type is the share title, id the link, url the text.
     */
    public static class Share {
        public String title;
        public String type;
        public String id;
        public String url;
        public String imageUrl;
    }

    /**
     * A button that opens type/id.
     */
    public static class Link {
        public String title;
        public int type;
        public String id;
    }

    public Share share;
    public Link notice;
    public Link partner;
    public Link like;
}
