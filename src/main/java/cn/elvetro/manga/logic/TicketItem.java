package cn.elvetro.manga.logic;

/**
 * A ticket the user bought, with the picture of its show.
 */
public class TicketItem {
    public static class Image {
        public int id = 0;
        public String url = "";
    }

    public int id = 0;
    public String ticketId = "";
    public int orderId = 0;
    public Image image = new Image();
}
