package cn.elvetro.manga.logic;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's show tickets as the ticket screens list them, kept by TicketDao: a ticket's code is
 * the entry's alias, its order the entry's order, its picture the show.
 */
public class TicketManager {
    private final TicketDao dao;

    public TicketManager(Context context) {
        dao = new TicketDao(context);
    }

    public boolean isReady() {
        return dao.isOpen();
    }

    public void close() {
        dao.close();
    }

    static TicketItem toItem(ComicChapter ticket) {
        TicketItem item = new TicketItem();
        item.id = ticket.id;
        item.ticketId = ticket.alias;
        item.orderId = ticket.order;
        item.image.id = ticket.source == null ? 0 : ticket.source.sortOrder;
        item.image.url = ticket.thumb;
        return item;
    }

    static List<TicketItem> toItems(List<ComicChapter> tickets) {
        List<TicketItem> items = new ArrayList<TicketItem>();
        for (ComicChapter ticket : tickets) {
            items.add(toItem(ticket));
        }
        return items;
    }

    public List<TicketItem> getTickets(int userId) {
        return toItems(dao.getTicketsByUser(userId));
    }

    /**
     * The signed-in user's tickets in the given use state.
     */
    public List<TicketItem> queryTickets(int status) {
        List<ComicChapter> matching = new ArrayList<ComicChapter>();
        for (ComicChapter ticket : dao.getTicketsByUser(UserManager.getInstance().getUser().getUserId())) {
            if (ticket.status == status) {
                matching.add(ticket);
            }
        }
        return toItems(matching);
    }

    public boolean hasTicketForDate(int userId, String date) {
        return dao.hasTicket(userId, date);
    }

    public void saveTickets(TicketItem[] items) {
        ComicChapter[] tickets = new ComicChapter[items.length];
        for (int i = 0; i < items.length; i++) {
            ComicChapter ticket = new ComicChapter();
            ticket.id = items[i].id;
            ticket.alias = items[i].ticketId;
            ticket.order = items[i].orderId;
            ticket.thumb = items[i].image.url;
            ticket.source = new ComicDetail2();
            ticket.source.sortOrder = items[i].image.id;
            tickets[i] = ticket;
        }
        dao.saveTickets(tickets);
    }
}
