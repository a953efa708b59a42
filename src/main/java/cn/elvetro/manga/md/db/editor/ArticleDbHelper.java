package cn.elvetro.manga.md.db.editor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens article.db through a single lazily created instance.
 */
public class ArticleDbHelper extends ArticleDaoMaster.ArticleOpenHelper {
    private static Context appContext;

    public final static int defaultFlags = 0;

    public static void initialize(Context context) {
        // Keeps the application context so the holder does not retain an activity.
        appContext = context.getApplicationContext();
    }

    /*
     * Lazily creates the shared helper from the context given to initialize
     */
    static class InstanceHolder {
		/**
		 * Built on first use of InstanceHolder, so initialize must already have run or the context
		 * is null.
		 */
		static ArticleDbHelper instance = new ArticleDbHelper(appContext);
	}

    public ArticleDbHelper(Context context) {
        super(context, "article.db", null);
    }
    
    // schema upgrades are not handled
    @Override
    public void onUpgrade(SQLiteDatabase unused1, int unused2, int unused3) {
    }
}
