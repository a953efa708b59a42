package cn.elvetro.manga.logic;

public class TicketItem {
    public int id = 0;
    public String image = "";
    public int orderId = 0;
    public String ticketId = "";
}
