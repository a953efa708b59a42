package cn.elvetro.manga.ui;

import android.content.Context;
import android.os.AsyncTask;

import cn.elvetro.manga.logic.UpdateInfo;

/**
 * Takes the user from an update message to the update: the checker looks for the new version
 * and tells the user what it found.
 */
class UpdateTask extends AsyncTask<Void, Void, Void> {
	final UpdateChecker checker;
	final Context context;
	final UpdateInfo updateInfo;

	UpdateTask(UpdateChecker checker, Context context, UpdateInfo updateInfo) {
		this.checker = checker;
		this.context = context;
		this.updateInfo = updateInfo;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		checker.checkUpdate(context, false);
	}
}
