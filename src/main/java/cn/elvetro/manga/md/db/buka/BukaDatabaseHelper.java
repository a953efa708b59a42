/*
 * Single shared open helper for the buka.db file, created lazily through a holder class.
 */
package cn.elvetro.manga.md.db.buka;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BukaDatabaseHelper extends DaoMaster.OpenHelper{
	
	private static Context appContext;
	
	private BukaDatabaseHelper(Context context){
		super(context, "buka.db", null);
	}
	
	/**
	 * Loaded on the first getInstance call and captures appContext at that moment, so init must
	 * run before it; later init calls leave the instance unchanged.
	 */
	private static class BukaDatabaseHelperHolder {  
        private static BukaDatabaseHelper instance = new BukaDatabaseHelper(appContext);
	}
	
	public static BukaDatabaseHelper getInstance(){
		return BukaDatabaseHelperHolder.instance;
	}
	
	public static void init(Context context){
		appContext = context.getApplicationContext();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
}
