/*
 * Runs ChapterCacheScanner over a list of paths on a pool thread, behind a spinner dialog the user
 * cannot cancel. Each finished item bumps doneCount and publishes it, and onProgressUpdate shows
 * that count. onPostExecute closes the dialog. It then shows a partial-failure alert if failures
 * holds entries, and otherwise calls the callback's onDone.
 */
package cn.elvetro.manga.logic;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.support2.ThreadPoolTask;

import java.util.ArrayList;
import java.util.HashMap;

public class BatchLoadTask extends ThreadPoolTask{
	private ArrayList<String> paths=null;
	private Context context=null;
	private int doneCount=0;
	private ProgressDialog progressBar;
	Marker callback=null; 
	HashMap<Integer,ChapterCacheScanner.ComicEntry> failures;
	
	public BatchLoadTask(Context ctx,ArrayList<String> afiles,Marker cb){
		paths=afiles;
		context=ctx;
		callback=cb;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// For an empty or null list, onProgressUpdate ignores the -1 published here, and the scan
		// still runs.
		if (paths==null||paths.size()==0)
			publishProgress(new Integer[]{-1});
		new ChapterCacheScanner().scan(context, paths, new LoadProgressListener());
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (progressBar!=null&&progressBar.isShowing())
			progressBar.cancel();
		// The alert gets the failure count first and the done count second, e.g. (2, 10); the
		// callback is not called on this branch.
		if (failures!=null&&failures.size()!=0){
			String msg=context.getString(R.string.storage_load_done_part_msg,new Object[]{
				failures.size(),doneCount
			});
			AlertDialog.Builder db=new AlertDialog.Builder(context);
			db.setTitle(context.getString(R.string.storage_load_done_part_title));
			db.setMessage(msg);
			db.setPositiveButton(context.getString(R.string.dialog_OK), 
					new CancelDialogListener(this));
			db.show();
		}
		else if (callback!=null)
			((OfflineChapterChecker.CheckDoneListener)callback).onDone();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressBar = new ProgressDialog(context);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setTitle(context.getResources().getString(R.string.storage_load_begin));
		progressBar.setMessage(context.getResources().getString(R.string.storage_load_begin));		
		progressBar.setCancelable(false);
		progressBar.setIndeterminate(false);
		progressBar.show();
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) {
		Integer[] ivalues=(Integer[])values;
		super.onProgressUpdate(ivalues);
		// Only positive counts change the message, so the -1 sent for an empty list leaves it as
		// it is.
		if (ivalues[0]>0)
			progressBar.setMessage(context.getResources().getString(R.string.storage_load_progress,ivalues[0]));
	}
	
	class LoadProgressListener implements ChapterCacheScanner.ScanCallback{
		@Override
		public void onItemDone(ChapterCacheScanner.CachedFile file) {
			// Pre-increment, so the first finished item reports 1.
			int cdoneCount=++doneCount;
			publishProgress(new Integer[]{cdoneCount});
		}
	}
}
