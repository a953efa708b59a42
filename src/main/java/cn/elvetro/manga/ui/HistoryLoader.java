package cn.elvetro.manga.ui;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import java.util.List;

import cn.elvetro.manga.logic.AppPrefs;

/**
 * Reads the saved search keywords and offers them as the input's suggestions.
 */
class HistoryLoader {
	final ActivitySearch activity;

	HistoryLoader(ActivitySearch activity) {
		this.activity = activity;
	}

	final void load() {
		new HistoryTask().execute();
	}

	class HistoryTask extends AsyncTask<Void, Void, List<String>> {
		@Override
		protected List<String> doInBackground(Void... params) {
			return AppPrefs.getInstance().getSearchHistoryKeys(activity);
		}

		@Override
		protected void onPostExecute(List<String> keys) {
			ArrayAdapter adapter = (ArrayAdapter) activity.searchInput.getAdapter();
			if (adapter == null) {
				return;
			}
			adapter.clear();
			adapter.addAll(keys);
			adapter.notifyDataSetChanged();
		}
	}
}
