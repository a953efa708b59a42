/*
 * A folder browser for choosing where downloads are stored. currentDir moves down when a listed
 * folder is tapped and up with the parent button; after each move refreshDirList rebuilds
 * dirItems, which backs the list adapter. The edit button opens a text dialog prefilled with
 * currentDir, and the move button asks for confirmation through MoveDirOkListener.
 * changeDownloadDir compares the chosen folder with the one held by ActionRouter, makes sure the
 * elvetro subfolder exists, stores the new folder and reports the old and new paths.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvetro.manga.logic.ActionRouter;
import cn.elvetro.manga.logic.AnalyticsManager;
import cn.elvetro.manga.logic.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Lets the user browse external storage and pick a base folder. Downloads go into its "elvetro"
 * subfolder.
 */
public class ActivitySetDownloadDir extends Activity 
	implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView currentPathView; 
	private Button parentButton, moveButton;
	private TextView elvetroLabel, pathEditor;
	private ListView dirList;
	private SimpleAdapter dirAdapter;
	/**
	 * The parent button is disabled when currentDir equals this path.
	 */
	private String externalRoot;

	String currentDir = "";
	/**
	 * Each entry is a map with one key, "dirName", which the adapter shows.
	 */
	private ArrayList dirItems = new ArrayList();

	void refreshDirList() {
		File[] subDir;
		File dirObj = new File(currentDir);
		// A missing folder only shows a toast; the path label and list keep their old content.
		if (!dirObj.exists()) {
			showToast(getString(2131296524));
		} else {
			currentPathView.setText(currentDir);

			parentButton.setEnabled(!currentDir.equals(externalRoot));

			dirItems.clear();
			// "external_sd" is put first when it exists and skipped in the loop below, so it is
			// listed once.
			if ((new File(currentDir + "/external_sd")).exists()) {
				HashMap item = new HashMap();
				item.put("dirName", "external_sd");
				dirItems.add(item);
			}

			// listFiles returns null when the folder cannot be read; the list then holds at most
			// the "external_sd" entry.
			subDir = dirObj.listFiles();
			if (subDir!=null) {
				// Files sort by path name, so folders show in name order; plain files are skipped.
				Arrays.sort(subDir);
				for (File sub : subDir) {
					if (!sub.isDirectory()) {
						continue;
					}

					if (sub.getName().equals("external_sd")) {
						continue;
					}

					HashMap item = new HashMap();
					item.put("dirName", sub.getName());
					dirItems.add(item);
				}
			}

			dirAdapter.notifyDataSetInvalidated();
		}
	}

	// Switches the download directory to newDir; on success a dialog shows the old and new folders
	static boolean changeDownloadDir(ActivitySetDownloadDir activity, String newDir) {
		ActionRouter.init();
		String oldDir = ActionRouter.getDownloadDir();
		boolean result;
		// Choosing the current folder again shows a toast, closes the screen and reports success
		// without touching storage.
		if (newDir.equals(oldDir)) {
			activity.showToast(activity.getString(2131296528));
			activity.finish();
			result = true;
		} else if (!ensureElvetroDir(newDir)) {
			activity.showToast(activity.getString(2131296526));
			result = false;
		} else {
			ActionRouter.init();
			if (!ActionRouter.setDownloadDir(newDir)) {
				activity.showToast(activity.getString(2131296530));
				result = false;
			} else {
				// e.g. a new folder "/mnt/sdcard/manga" shows as "/mnt/sdcard/manga/elvetro".
				String newElvetroDir = String.format("%s/%s", newDir, "elvetro");
				String oldElvetroDir = String.format("%s/%s", oldDir, "elvetro");
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getString(2131296528));
				builder.setMessage(String.format(activity.getString(2131296529), oldElvetroDir, newElvetroDir));
				builder.setCancelable(true);
				builder.setPositiveButton(activity.getString(2131296260), new DirChangedOkListener(activity));
				builder.show();
				result = true;
			}
		}
		return result;
	}

	/**
	 * True if basePath/elvetro exists or could be created; a SecurityException leaves the result
	 * false.
	 */
	static boolean ensureElvetroDir(String basePath) { 
		File dirObj;
		boolean result = false;
		String dirName = String.format("%s/%s", basePath, "elvetro");
		dirObj = new File(dirName);
		if (dirObj.exists()) {
			result = true;
		} else {
			try {
				// mkdirs also creates missing parent folders, and returns false if it fails.
				result = dirObj.mkdirs();
			} catch(SecurityException e) {

			}
		}

		return result;
	}


	final void showToast(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), 
				msg, 
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnDirUp:
			// e.g. "/mnt/sdcard/comics" goes up to "/mnt/sdcard".
			File dirObj = new File(currentDir);
			if (!dirObj.exists()) {
				showToast(getString(2131296524));
			} else {
				currentDir = dirObj.getParentFile().getPath();

				refreshDirList();
			}
			break;
		case R.id.btnDirEdit:
			{
				EditText editText = new EditText(this);
				editText.setSingleLine(true);
				editText.setText(currentDir);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(2131296522))
				.setView(editText)
				.setPositiveButton(getString(2131296260), 
						new NewDirConfirmListener(this, editText))
						.setNegativeButton(getString(2131296261), null)
						.show();
			}
			break;
		case R.id.btnSubmitMoveDir:
			{
				AlertDialog.Builder ad = new AlertDialog.Builder(this);

				// The message shows the folder that would be used, currentDir plus "/elvetro".
				ad.setMessage(
						String.format(getString(2131296527),
								String.format("%s/%s", currentDir, "elvetro")));
				ad.setCancelable(true);
				ad.setPositiveButton(getString(2131296263), new MoveDirOkListener(this));
				ad.setNegativeButton(getString(2131296264), new MoveDirCancelListener(this));
				ad.show();
			}

			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903050);

		// Without ready storage a toast is shown and the activity finishes.
		if (!AppConfig.isStorageReady()) {
			showToast(getString(2131296531));
			finish();
		}

		ActionRouter.init();
		// Browsing starts at the download folder ActionRouter holds now.
		currentDir = ActionRouter.getDownloadDir();

		externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

		dirAdapter = new SimpleAdapter(this, 
				dirItems, 
				2130903060, 
				new String[]{"dirName"}, 
				new int[]{R.id.dirButton});

		elvetroLabel = (TextView)findViewById(R.id.elvetroLabel);
		elvetroLabel.setText("/elvetro");

		dirList = (ListView)findViewById(R.id.dirList);
		dirList.setOnItemClickListener(this);
		dirList.setAdapter(dirAdapter);

		parentButton = (Button)findViewById(R.id.btnDirUp);
		parentButton.setOnClickListener(this);

		moveButton = (Button)findViewById(R.id.btnSubmitMoveDir);
		moveButton.setOnClickListener(this);

		pathEditor = (TextView)findViewById(R.id.btnDirEdit);
		pathEditor.setOnClickListener(this);

		currentPathView = (TextView)findViewById(R.id.currentPath);

		// refreshDirList uses the path label, parent button and adapter, so it runs after they are
		// set.
		refreshDirList();
		AnalyticsManager.getInstance().init(this);
	}


	@Override
	protected void onDestroy() {
		AnalyticsManager.getInstance().destroy();
		dirList.setAdapter(null);
		dirAdapter = null;

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, 
			View view,
			int position,
			long id) {
		HashMap item = (HashMap)dirItems.get(position);
		// The tapped name is appended with a slash, e.g. "/mnt/sdcard" and "comics" give
		// "/mnt/sdcard/comics".
		currentDir = String.format("%s/%s", currentDir, item.get("dirName"));

		refreshDirList();
	}

	@Override
	protected void onPause() {
		AnalyticsManager.pause(this);
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsManager.resume(this);
	}



}
