/*
 * Deletes old ad records in the background at most about once a day. cleanExpiredAds reads the
 * date saved under the "lastdeletead" preference and starts a CleanTask only when more than a day
 * has passed and no earlier task is unfinished. The task saves today's date when it completes.
 * attach must run first, since both steps read preferences through its context.
 */
package cn.elvetro.manga.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.support2.ThreadPoolTask;

import cn.elvetro.manga.logic.AdRecordStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdCleaner implements ServiceModule
{
	private CleanTask cleanTask;
	private Context context;

	public void cleanExpiredAds()
	{
		final boolean running = cleanTask != null
				&& cleanTask.getStatus() != AsyncTask.Status.FINISHED;

		if (running)
			return;

		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		final String lastdeletead = sp.getString("lastdeletead", "2011-06-01");
		Date odate;
		boolean needDelete = false;
		try {
			odate = sdf.parse(lastdeletead);
			Date curdate = new Date();
			long cha = curdate.getTime() - odate.getTime();
			// 86400000 ms is 24 hours, counted from midnight of the stored day, so a date saved
			// late yesterday already triggers a run at 00:30 today, 24.5 hours later.
			if (cha > 86400000) {
				needDelete = true;
			}
		} catch (ParseException e) {
			// An unparsable stored date leaves needDelete false, so no cleaning happens.
			e.printStackTrace();
		}

		if (needDelete == false) {
			return;
		}

		if (cleanTask != null)
			cleanTask.cancel(true);

		cleanTask = new CleanTask();
		cleanTask.executeOnThreadPool(new Void[0]);
	}

	private class CleanTask extends ThreadPoolTask
	{
		@Override
		protected Object doInBackground(Object[] params)
		{
			new AdRecordStore().deleteOldRecords();
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);

			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String newlastdate = sdf.format(new Date()).toString();
			final SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context.getApplicationContext());
			final SharedPreferences.Editor editor = sp.edit();
			editor.putString("lastdeletead", newlastdate);
			editor.commit();
		}
	}

	public void attach(Context ctx)
	{
		context = ctx.getApplicationContext();
	}
}
