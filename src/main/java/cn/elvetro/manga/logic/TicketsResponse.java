package cn.elvetro.manga.logic;

/**
 * The user's tickets (func_getuserticket).
 */
public class TicketsResponse {
    public int code = 0;
    public TicketItem[] tickets;
}
