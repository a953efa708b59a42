/*
 * Reports a "detail_footer_recommend" stat event pairing mid with host_mid, both as decimal
 * strings.
 */
package app.stat.event;

public class DetailFooterRecommendEvent extends StatEvent {
    public DetailFooterRecommendEvent(int mid, int host_mid) {
        addIntParam("mid", mid);
        addIntParam("host_mid", host_mid);
    }

    @Override
    public String getEventName() {
        return "detail_footer_recommend";
    }
}
