package cn.elvetro.manga.logic;

/**
 * Receives the action the user picked for a ticket of the list.
 */
public interface TicketActionListener {
    void onTicketAction(int position, String ticketId, int action);
}
