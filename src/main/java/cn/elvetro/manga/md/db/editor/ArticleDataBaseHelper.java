/*
 * Single shared open helper for article.db, built lazily on the first getInstance from the context
 * stored by init.
 */
package cn.elvetro.manga.md.db.editor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ArticleDataBaseHelper extends DaoMaster.OpenHelper {
	
	private static Context appContext;
	private static String databaseName = "article.db";
	
	
	public ArticleDataBaseHelper(Context context) {
		super(context, databaseName, null);
	}
	
	/**
	 * The holder captures appContext when first loaded, so init must run before the first
	 * getInstance; later init calls leave the instance unchanged.
	 */
	private static class ArticleDataBaseHelperHolder {  
        private static ArticleDataBaseHelper instance = new ArticleDataBaseHelper(appContext);
	}
	
	public static ArticleDataBaseHelper getInstance(){
		return ArticleDataBaseHelperHolder.instance;
	}
	
	public static void init(Context context){
		appContext = context.getApplicationContext();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
}
