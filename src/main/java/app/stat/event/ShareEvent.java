/*
 * Reports a "share" stat event describing shared content: title, text, share and image URLs passed
 * as given, plus share way and referrer codes as decimal strings and the referrer parameter.
 */
package app.stat.event;

public class ShareEvent extends StatEvent {
    public ShareEvent(String title, String text, String share_url, String image_url, int way, int refer, String refer_param) {
        addParam("title", title);
        addParam("text", text);
        addParam("share_url", share_url);
        addParam("image_url", image_url);
        addParam("way", Integer.toString(way));
        addParam("refer", Integer.toString(refer));
        addParam("refer_param", refer_param);
    }

    @Override
    public String getEventName() {
        return "share";
    }
}
