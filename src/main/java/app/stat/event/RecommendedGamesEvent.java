/*
 * Reports a "recommended_games" stat event with no parameters at all.
 */
package app.stat.event;

public class RecommendedGamesEvent extends StatEvent {
    @Override
    public String getEventName() {
        return "recommended_games";
    }
}
