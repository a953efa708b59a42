/*
 * Lets the user browse the external storage tree and choose a download directory. refreshDirList
 * rebuilds the directory entries for currentPath, updates the path label and the button state, and
 * redraws the list. Tapping an entry descends into it, the Up button moves to the parent, tapping
 * the path text opens a dialog for typing a path, and OK asks for confirmation. The input and
 * confirm listeners receive the activity itself, which is why currentPath is package-visible.
 * Browsing starts at the stored download path.
 */
package cn.elvetro.manga.ui;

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

import androidx.appcompat.app.AlertDialog;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.StatsReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ActivitySelectDir extends BukaTranslucentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Button btnOK;
	private TextView txtPath;
	String currentPath = "";
	/**
	 * Each entry is a map holding the single key "dirName", which the adapter binds to the row's
	 * text view.
	 */
	private ArrayList<HashMap<String, String>> dirItems = new ArrayList<HashMap<String, String>>();
	private ListView listView;
	private SimpleAdapter simpleAdapter;
	private String rootPath;
	public static final int NO_FILTER = 0;

	private void showToast(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void refreshDirList() {
		File directory = new File(currentPath);

		// A missing directory leaves the label and list unchanged and only shows a toast.
		if (!directory.exists()) {
			showToast(getString(R.string.alert_cant_find_current_diretory));
			return;
		}

		txtPath.setText(currentPath);

		// At the external storage root, the button held in btnOK is disabled; anywhere else it is
		// enabled.
		if (currentPath.equals(rootPath)) {
			btnOK.setEnabled(false);
		} else {
			btnOK.setEnabled(true);
		}

		dirItems.clear();
		// "external_sd" is always listed first when it exists and is skipped in the loop below, so
		// it appears once. Example: children Music, external_sd and Alarms are listed as
		// external_sd, Alarms, Music.
		if (new File(currentPath + "/external_sd").exists()) {
			HashMap<String, String> item0 = new HashMap<String, String>();
			item0.put("dirName", "external_sd");
			dirItems.add(item0);
		}
		File[] dirList = directory.listFiles();
		// listFiles returns null for an unreadable path, which leaves at most the external_sd
		// entry.
		if (dirList != null) {
			Arrays.sort(dirList);
			for (File dir : dirList) {
				if (dir.isDirectory()) {
					if (!dir.getName().equals("external_sd")) {
						HashMap<String, String> item1 = new HashMap<String, String>();
						item1.put("dirName", dir.getName());
						dirItems.add(item1);
					}
				}
			}
		}

		// The adapter wraps this same list, so after the list is refilled in place it only needs
		// to be told to redraw.
		simpleAdapter.notifyDataSetInvalidated();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtInput:
			// The editor starts with the current path; SelectDirInputListener gets the activity
			// and the editor to apply what the user typed.
			final EditText edit = new EditText(this);
			edit.setSingleLine(true);
			edit.setText(currentPath);
			new AlertDialog.Builder(this).setTitle(getString(R.string.place_inputpath)).setView(edit).setCancelable(false)
					.setPositiveButton(getString(R.string.intent_ok), new SelectDirInputListener(this, edit))
					.setNegativeButton(getString(R.string.intent_no), null).show();
			break;
		case R.id.btnOK:

			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			String sameMsg = String.format(getString(R.string.download_dir_W), currentPath);
			dlg.setMessage(sameMsg);
			dlg.setCancelable(false);
			dlg.setPositiveButton(getString(R.string.intent_confirm), new SelectDirConfirmListener(this));
			dlg.setNegativeButton(getString(R.string.intent_cancel), null);
			dlg.show();

			break;
		case R.id.btnUp:
			File currentDirectory = new File(currentPath);
			// Up from a directory that no longer exists shows the toast and keeps the path.
			if (!currentDirectory.exists()) {
				showToast(getString(R.string.alert_cant_find_current_diretory));
				return;
			}
			File parentDirectory = currentDirectory.getParentFile();
			// At the filesystem root there is no parent, so the path stays the same.
			if (parentDirectory != null) {
				currentPath = parentDirectory.getPath();
				refreshDirList();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectdir);

		// Without mounted storage, the screen closes after the toast.
		if (!PathConfig.isSdMounted()) {
			showToast(getString(R.string.alert_cant_find_sdcard));
			finish();
		}

		currentPath = AppPrefs.getInstance().getDownloadAppPath();
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The adapter is bound to the dirItems instance, so refreshDirList must clear and refill
		// that list rather than replace it.
		simpleAdapter = new SimpleAdapter(this, dirItems, R.layout.listitem_selectdir, new String[] { "dirName" }, new int[] { R.id.dir_name });
		listView = (ListView) findViewById(R.id.filelist);
		listView.setOnItemClickListener(this);
		listView.setAdapter(simpleAdapter);

		btnOK = (Button) findViewById(R.id.btnUp);
		btnOK.setOnClickListener(this);
		((Button) findViewById(R.id.btnOK)).setOnClickListener(this);
		((TextView) findViewById(R.id.txtInput)).setOnClickListener(this);

		txtPath = (TextView) findViewById(R.id.txtPath);

		refreshDirList();
		StatsReporter.getInstance();
	}

	@Override
	protected void onDestroy() {
		StatsReporter.getInstance();
		// Detaches the adapter before it is dropped.
		listView.setAdapter(null);
		simpleAdapter = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Example: "/sdcard" plus the entry "Download" gives "/sdcard/Download".
		currentPath = String.format("%s/%s", currentPath, dirItems.get(position).get("dirName"));
		refreshDirList();
	}

	@Override
	protected void onPause() {
		int state = StatsReporter.DEFAULT;
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
}
