/*
 * Reports a "share_ticket" stat event with uid, csId under key "cs_id", ticket id and share way,
 * each a decimal string.
 */
package app.stat.event;

public class ShareTicketEvent extends StatEvent {
    public ShareTicketEvent(int uid, int csId, int ticketId, int way) {
        addParam("uid", Integer.toString(uid));
        addParam("cs_id", Integer.toString(csId));
        addParam("ticket_id", Integer.toString(ticketId));
        addParam("way", Integer.toString(way));
    }

    @Override
    public String getEventName() {
        return "share_ticket";
    }
}
