/*
 * Keeps a user's tickets and the shows they belong to in two SQLite tables, "ticket" and
 * "comic_show", opened through TicketDbHelper. The constructor opens a writable database, which is
 * used until close(). saveTickets upserts each ticket's show and then the ticket itself inside one
 * transaction. The read methods map ticket rows to ComicChapter by column position and load each
 * ticket's show through loadComicShow as a ComicDetail2. Model fields do not match column names:
 * for example, the ticket code sits in coverUrl and the show name in author.
 */
package cn.elvetro.manga.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TicketDao {

    private TicketDbHelper dbHelper;

    private SQLiteDatabase db;

    /**
     * Each TicketDao makes its own helper and connection. Call close() when done with it.
     */
    public TicketDao(Context c) {

        dbHelper = new TicketDbHelper(c);

        db = dbHelper.getWritableDatabase();

    }

    /**
     * The subquery picks show ids where start_time <= currenctTime <= end_time, compared through
     * SQLite datetime(). currenctTime therefore needs a form datetime() accepts, such as
     * YYYY-MM-DD HH:MM:SS; otherwise datetime() gives NULL and no show matches. Only tickets of
     * iUID for those shows with use_status 0 are kept.
     */
    private Cursor queryTicketCursor(int iUID, String currenctTime) {
        StringBuilder where = new StringBuilder("select id from comic_show where  ")
                .append("datetime( start_time) <=  datetime('").append(currenctTime).append("')")
                .append(" and  datetime( ").append("end_time").append(") >= datetime('")
                .append(currenctTime).append("')");

        StringBuilder sb = new StringBuilder();
        sb.append("user_id").append(" = ").append(iUID).append(" and ").append("cs_id")
                .append(" in ( ").append(where).append(") and ").append("use_status").append(" = ")
                .append(0);
        // Rows are sorted by use_status, then pay_status, then id.
        return db.query("ticket", null, sb.toString(), null, null, null,
                "use_status , pay_status , id");
    }

    /**
     * True when at least one ticket of the user is for a show running at currenctTime with
     * use_status 0. A null cursor counts as false.
     */
    public boolean hasTicket(int iUID, String currenctTime) {
        Cursor c = queryTicketCursor(iUID, currenctTime);
        if (c == null)
            return false;
        boolean has = c.getCount() > 0;
        c.close();
        return has;
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    /**
     * Returns every ticket of the user in use_status, pay_status, id order. An empty result is an
     * empty list, not null.
     */
    public List<ComicChapter> getTicketsByUser(int iUID) {
        String where = "user_id" + " = " + iUID;
        Cursor c = db.query("ticket", null, where, null, null, null,
                "use_status , pay_status , id");

        ArrayList<ComicChapter> listTicket = new ArrayList<ComicChapter>();

        // moveToNext on a fresh cursor steps to the first row. Columns are read by position, so
        // the table's column order must match these indices.
        while (c.moveToNext()) {
            ComicChapter ticket = new ComicChapter();
            ticket.id = c.getInt(0);
            ticket.coverUrl = c.getString(1);
            ticket.order = c.getInt(2);
            // Column 3 holds cs_id, which is turned into a show by a separate query for each row.
            ticket.source = loadComicShow(c.getInt(3));
            ticket.pageCount = c.getInt(4);
            ticket.url = c.getString(5);
            ticket.thumb = c.getString(6);
            ticket.status = c.getInt(7);
            ticket.flags = c.getInt(8);
            ticket.displayName = c.getString(9);
            ticket.alias = c.getString(10);
            ticket.extra = c.getString(11);
            listTicket.add(ticket);
        }

        c.close();

        return listTicket;
    }

    /**
     * Same mapping as getTicketsByUser, limited to one show id; the parameter sortId is compared
     * with cs_id.
     */
    public List<ComicChapter> getTicketsByUserAndShow(int iUID, int sortId) {
        String where = "user_id" + " = " + iUID + " and "
                + "cs_id" + " = " + sortId;
        Cursor c = db.query("ticket", null, where, null, null, null,
                "use_status , pay_status , id");

        ArrayList<ComicChapter> listTicket = new ArrayList<ComicChapter>();

        while (c.moveToNext()) {
            ComicChapter ticket = new ComicChapter();
            ticket.id = c.getInt(0);
            ticket.coverUrl = c.getString(1);
            ticket.order = c.getInt(2);
            ticket.source = loadComicShow(c.getInt(3));
            ticket.pageCount = c.getInt(4);
            ticket.url = c.getString(5);
            ticket.thumb = c.getString(6);
            ticket.status = c.getInt(7);
            ticket.flags = c.getInt(8);
            ticket.displayName = c.getString(9);
            ticket.alias = c.getString(10);
            ticket.extra = c.getString(11);
            listTicket.add(ticket);
        }

        c.close();

        return listTicket;
    }

    /**
     * sortOrder is the show's id. A ComicDetail2 with that id is always returned, even when no row
     * exists; in that case its other fields are left unset and extractTitle and parseCountValue
     * are not called.
     */
    public ComicDetail2 loadComicShow(int sortOrder) {

        ComicDetail2 show = new ComicDetail2();
        show.sortOrder = sortOrder;

        String[] values = new String[1];
        values[0] = Integer.toString(sortOrder);

        // Position 0 is the id, so the fields are read from position 1 on.
        Cursor c = db.query("comic_show", null,
                "id" + " = ? ", values, null, null, null);

        if (c.moveToFirst()) {
            show.author = c.getString(1);
            show.artist = c.getString(2);
            show.publisher = c.getString(3);
            show.coverUrl = c.getString(4);
            show.ratingCount = c.getInt(5);
            show.tagline = c.getString(6);
            show.updateTime = c.getString(7);
            show.lastChapter = c.getString(8);
            show.genre = c.getString(9);
            show.countText = c.getString(10);
            show.extractTitle();
            show.parseCountValue();
        }

        c.close();

        return show;
    }

    /**
     * The inner join keeps only shows that have at least one ticket of this user and counts that
     * user's tickets per show. The LinkedHashMap keeps the query's order, latest end_time first.
     */
    public Map<ComicDetail2, Integer> getShowTicketCounts(int iUID) {

        Map<ComicDetail2, Integer> mapShowTicket = new LinkedHashMap<ComicDetail2, Integer>();

        // Selects the eleven show columns in the same order loadComicShow reads them, so positions
        // 1 to 10 line up, and puts the ticket count at position 11.
        String query = new StringBuilder().append("select ").append("comic_show").append(".")
                .append("id").append(", ").append("comic_show").append(".")
                .append("name").append(", ").append("comic_show").append(".")
                .append("logo").append(", ").append("comic_show").append(".")
                .append("start_time").append(", ").append("comic_show").append(".")
                .append("end_time").append(", ").append("comic_show").append(".")
                .append("update_status").append(", ").append("comic_show").append(".")
                .append("address").append(", ").append("comic_show").append(".")
                .append("subway").append(", ").append("comic_show").append(".")
                .append("bus").append(", ").append("comic_show").append(".")
                .append("poster_back").append(", ").append("comic_show").append(".")
                .append("poster_fore").append(", ").append("count")
                .append("(").append("ticket").append(".").append("id")
                .append(") from ").append("comic_show").append(", ")
                .append("ticket").append(" where ").append("ticket")
                .append(".").append("cs_id").append(" = ")
                .append("comic_show").append(".").append("id").append(" and ")
                .append("ticket").append(".").append("user_id").append(" = ").append(iUID)
                .append(" group by ").append("comic_show").append(".").append("id")
                .append(" order by ").append("comic_show").append(".").append("end_time")
                .append(" desc").toString();

        Cursor c = null;
        c = db.rawQuery(query, null);

        while (c.moveToNext()) {

            ComicDetail2 show = new ComicDetail2();
            show.sortOrder = c.getInt(0);
            show.author = c.getString(1);
            show.artist = c.getString(2);
            show.publisher = c.getString(3);
            show.coverUrl = c.getString(4);
            show.ratingCount = c.getInt(5);
            show.tagline = c.getString(6);
            show.updateTime = c.getString(7);
            show.lastChapter = c.getString(8);
            show.genre = c.getString(9);
            show.countText = c.getString(10);
            int count = c.getInt(11);

            mapShowTicket.put(show, count);
        }

        c.close();

        return mapShowTicket;
    }

    /**
     * Uses the same filter as hasTicket but returns the tickets. A null cursor gives an empty
     * list.
     */
    public List<ComicChapter> getTicketsForShow(int iUID, String currenctTime) {
        ArrayList<ComicChapter> listTickets = new ArrayList<ComicChapter>();
        Cursor c = queryTicketCursor(iUID, currenctTime);
        while (c != null && c.moveToNext()) {

            ComicChapter ticket = new ComicChapter();
            ticket.id = c.getInt(0); // id
            ticket.coverUrl = c.getString(1); // code
            ticket.order = c.getInt(2); // user_id
            ticket.source = loadComicShow(c.getInt(3)); // cs_id
            ticket.pageCount = c.getInt(4); // order_id
            ticket.url = c.getString(5);
            ticket.thumb = c.getString(6);
            ticket.status = c.getInt(7);
            ticket.flags = c.getInt(8);
            ticket.displayName = c.getString(9);
            ticket.alias = c.getString(10);
            ticket.extra = c.getString(11);

            listTickets.add(ticket);

        }

        if (c != null)
            c.close();

        return listTickets;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Upsert keyed by show id: a row found by id selects the update branch, and no row selects the
     * insert, which also writes id.
     */
    public void saveComicShow(ComicDetail2 show) {

        int sortOrder = show.sortOrder;

        String where = "id" + " = " + sortOrder;
        Cursor c = db.query("comic_show", null, where, null, null, null, null);

        ComicDetail2 dbShow = null;

        if (c.moveToFirst()) {
            dbShow = new ComicDetail2();

            dbShow.sortOrder = sortOrder;

            dbShow.author = c.getString(1);
            dbShow.artist = c.getString(2);
            dbShow.publisher = c.getString(3);
            dbShow.coverUrl = c.getString(4);
            dbShow.ratingCount = c.getInt(5);
            dbShow.tagline = c.getString(6);
            dbShow.updateTime = c.getString(7);
            dbShow.lastChapter = c.getString(8);
            dbShow.genre = c.getString(9);
            dbShow.countText = c.getString(10);
            dbShow.extractTitle();
            dbShow.parseCountValue();

            c.close();

        } else {
            c.close();
        }

        if (dbShow != null) {
            ContentValues values = new ContentValues();
            // Model fields go into columns in this pairing: author to name, artist to logo,
            // publisher to start_time, coverUrl to end_time, ratingCount to update_status, tagline
            // to address, updateTime to subway, lastChapter to bus, genre to poster_back,
            // countText to poster_fore.
            values.put("name", show.author);
            values.put("logo", show.artist);
            values.put("start_time", show.publisher);
            values.put("end_time", show.coverUrl);
            values.put("update_status", show.ratingCount);
            values.put("address", show.tagline);
            values.put("subway", show.updateTime);
            values.put("bus", show.lastChapter);
            values.put("poster_back", show.genre);
            values.put("poster_fore", show.countText);

            String strWhere = "id" + " = " + show.sortOrder;
            db.update("comic_show", values, strWhere, null);
        } else {
            ContentValues values = new ContentValues();
            values.put("id", show.sortOrder);
            values.put("name", show.author);
            values.put("logo", show.artist);
            values.put("start_time", show.publisher);
            values.put("end_time", show.coverUrl);
            values.put("update_status", show.ratingCount);
            values.put("address", show.tagline);
            values.put("subway", show.updateTime);
            values.put("bus", show.lastChapter);
            values.put("poster_back", show.genre);
            values.put("poster_fore", show.countText);

            db.insert("comic_show", null, values);
        }
    }

    /**
     * Every ticket needs a non-null source, since its show is saved first and supplies cs_id. An
     * empty array commits an empty transaction.
     */
    public void saveTickets(ComicChapter[] tickets) {

        // All show and ticket writes here, including those made inside saveComicShow, commit
        // together at setTransactionSuccessful and endTransaction.
        db.beginTransaction();

        for (ComicChapter ticket : tickets) {

            saveComicShow(ticket.source);
            int csId = ticket.source.sortOrder;

            // Tickets are matched on the pair of ticket id and show id, so the same ticket id
            // under another show is stored as a separate row.
            String where = "id" + " = " + ticket.id
                    + " and " + "cs_id" + " = " + csId;
            Cursor c = db.query("ticket", null, where, null, null, null, null);

            ComicChapter dbTicket = null;

            if (c.moveToFirst()) {
                dbTicket = new ComicChapter();

                dbTicket.id = c.getInt(0);
                dbTicket.coverUrl = c.getString(1);
                dbTicket.order = c.getInt(2);
                dbTicket.source = loadComicShow(csId);
                dbTicket.pageCount = c.getInt(4);
                dbTicket.url = c.getString(5);
                dbTicket.thumb = c.getString(6);
                dbTicket.status = c.getInt(7);
                dbTicket.flags = c.getInt(8);
                dbTicket.displayName = c.getString(9);
                dbTicket.alias = c.getString(10);
                dbTicket.extra = c.getString(11);

                c.close();
            } else
                c.close();

            if (dbTicket != null) {
                // The update branch leaves id and cs_id unchanged and rewrites the ten other
                // columns, mapping coverUrl to code, order to user_id, pageCount to order_id, and
                // so on.
                ContentValues values = new ContentValues();
                values.put("code", ticket.coverUrl);
                values.put("user_id", ticket.order);
                values.put("order_id", ticket.pageCount);
                values.put("buy_time", ticket.url);
                values.put("use_time", ticket.thumb);
                values.put("pay_status", ticket.status);
                values.put("use_status", ticket.flags);
                values.put("start_time", ticket.displayName);
                values.put("end_time", ticket.alias);
                values.put("extra", ticket.extra);

                String strWhere = "id" + " = " + ticket.id
                        + " and " + "cs_id" + " = "
                        + ticket.source.sortOrder;
                db.update("ticket", values, strWhere, null);
            } else {
                ContentValues values = new ContentValues();
                values.put("id", ticket.id);
                values.put("code", ticket.coverUrl);
                values.put("user_id", ticket.order);
                values.put("order_id", ticket.pageCount);
                values.put("cs_id", ticket.source.sortOrder);
                values.put("buy_time", ticket.url);
                values.put("use_time", ticket.thumb);
                values.put("pay_status", ticket.status);
                values.put("use_status", ticket.flags);
                values.put("start_time", ticket.displayName);
                values.put("end_time", ticket.alias);
                values.put("extra", ticket.extra);

                db.insert("ticket", null, values);
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
