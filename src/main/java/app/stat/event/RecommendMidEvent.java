/*
 * Reports a "recommend_mid" stat event, sending the mids string as one "mid" parameter.
 */
package app.stat.event;

public class RecommendMidEvent extends StatEvent {

    public RecommendMidEvent(String mids){
        addParam("mid", mids);
    }

    @Override
    public String getEventName(){
        return "recommend_mid";
    }
}
