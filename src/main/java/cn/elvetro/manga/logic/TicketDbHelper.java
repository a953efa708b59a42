/*
 * Opens ticket.db at schema version 3 with a ticket table and a comic_show table. onCreate makes
 * both tables; onUpgrade rebuilds only the ticket table by renaming it, recreating it from the
 * current SQL, copying rows back and dropping the copy, all in one transaction.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class TicketDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "ticket.db";

    public TicketDbHelper(Context context) 
    {
          super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Rows are keyed by the pair (id, cs_id), and buy_time defaults to the local time of insert.
     */
    private String createTicketTableSql = "CREATE TABLE IF NOT EXISTS ticket ( id INTEGER NOT NULL," +
              "code VARCHAR(64) NOT NULL, user_id INTEGER NOT NULL, cs_id INTEGER NOT NULL, " +
              "order_id INTEGER NOT NULL, buy_time TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), " +
              "use_time TIMESTAMP NOT NULL, pay_status INTEGER NOT NULL, use_status INTEGER NOT NULL, " +
              "start_time TIMESTAMP, end_time TIMESTAMP, extra VACHAR(128), primary key (id , cs_id ))";

    private String createComicTableSql = "CREATE TABLE IF NOT EXISTS comic_show ( " +
              "id INTEGER NOT NULL PRIMARY KEY, " +
              "name VARCHAR(64)  NOT NULL, " + 
              "logo VARCHAR(256) NOT NULL, " + 
              "start_time TIMESTAMP NOT NULL, " + 
              "end_time TIMESTAMP NOT NULL, " +
              "update_status INTEGER NOT NULL, " +
              "address VACHAR(128) NOT NULL, subway VACHAR(128) NOT NULL, bus VACHAR(128) NOT NULL," +
              "poster_back VACHAR(256) NOT NULL, poster_fore VACHAR(256) NOT NULL )";
    
    @Override
    public void onCreate(SQLiteDatabase db) 
    {
        // Failures are swallowed; if creating comic_show fails, the ticket table is not created
        // either.
        try {
            db.execSQL(createComicTableSql);
            db.execSQL(createTicketTableSql);
        } catch (SQLException ex) {

        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
        if(oldVersion == newVersion) return;
        
        String tempTable = "ticket_temp";
        String createTmp = "ALTER TABLE " + "ticket" + " RENAME TO " + tempTable;
        String dropTmp = "DROP TABLE "+ tempTable;
        // Only nine columns are copied, so start_time, end_time and extra come back null after an
        // upgrade.
        String after = "INSERT INTO " + "ticket"+ " ( id , code , user_id , cs_id , order_id , buy_time , use_time , pay_status , use_status ) " + 
            " SELECT id , code , user_id , cs_id , order_id , buy_time , use_time , pay_status , use_status " + 
            "FROM "+ tempTable; 
        // Any SQLiteException skips setTransactionSuccessful, so endTransaction rolls back and the
        // old ticket table stays as it was; comic_show is never touched here.
        if(oldVersion < newVersion) {
            db.beginTransaction();
            try {
                db.execSQL(createTmp);
                db.execSQL(createTicketTableSql);
                db.execSQL(after);
                db.execSQL(dropTmp);
                db.setTransactionSuccessful();
            } catch (SQLiteException ex ) {
            } finally {
                db.endTransaction();
            }
        } 
    }
}
