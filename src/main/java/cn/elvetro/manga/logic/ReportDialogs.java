package cn.elvetro.manga.logic;

/**
 * Sends the reading records just saved to the signed-in user's history on the server.
 */
public class ReportDialogs {
    public static void submit(ReadRecordDb db) {
        HistorySyncManager.getInstance().requestSync();
    }
}
