package cn.elvetro.manga.logic;

public class TicketsResponse {
    public int code = 0;
    public TicketItem[] tickets;
}
