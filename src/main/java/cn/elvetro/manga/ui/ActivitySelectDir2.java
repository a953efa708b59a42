/*
 * Alternative directory picker built on ViewLocalFileList. onCreate starts at /mnt when it is a
 * readable directory and at external storage otherwise, then configures the list with filters
 * taken from intent extras. FileListListener keeps currentPath and the path editor in step as the
 * user navigates. confirmPath checks that the chosen directory is readable and writable, asks for
 * confirmation, and returns the path in the activity result under "path_key". The Back key steps
 * up through the list before it closes the screen.
 */
package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.support2.FileUtil;
import cn.elvetro.manga.logic.FileEntry;

import java.io.File;
import java.util.Arrays;

public class ActivitySelectDir2 extends BukaTranslucentActivity implements View.OnClickListener {
	/**
	 * Holds only a reference to the enclosing activity.
	 */
	class EditTextCallback implements ViewEditText.OnViewEditTextCallback {
		final ActivitySelectDir2 activity = ActivitySelectDir2.this;
	}

	class FileListListener implements ViewLocalFileList.FileListCallback {

		@Override
		public void onLoadStarted() {
		}

		@Override
		public void onLoadFinished() {
		}

		@Override
		public void onPathChanged(String path, String rootPath, String tag) {
			currentPath = path;
			pathEdit.setText(currentPath);
		}

		@Override
		public void onFileSelected(FileEntry fileEntry) {
			// binarySearch is only valid if archiveSuffixes is sorted ascending; picking an
			// archive confirms its parent directory, and other files are ignored.
			if (Arrays.binarySearch(FileEntry.archiveSuffixes, fileEntry.extension) >= 0) {
				confirmPath(fileEntry.getParent().path);
			}
		}
	}

	private ViewLocalFileList fileList;
	private ImageView backButton;
	private Button confirmButton;

	final void confirmPath(final String path) {
		// An unusable directory gets a short toast and no dialog.
		if (!FileUtil.isPathReadWritable(path)) {
			Toast.makeText(ActivitySelectDir2.this, getString(R.string.folder_error), Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog.Builder dlg = new AlertDialog.Builder(ActivitySelectDir2.this);
			String sameMsg = String.format(getString(R.string.download_dir_W), path);
			dlg.setMessage(sameMsg);
			dlg.setCancelable(false);
			dlg.setPositiveButton(getString(R.string.intent_confirm), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent result = new Intent();

					result.putExtra("path_key", path);
					// The caller reads the chosen path from "path_key" along with this result
					// code.
					setResult(131, result);

					finish();
				}
			});
			dlg.setNegativeButton(getString(R.string.intent_cancel), null);
			dlg.show();

		}
	}

	private RelativeLayout rootLayout;
	ViewEditText pathEdit;
	String currentPath;
	View footerView;

	/**
	 * Hides both buttons and stretches the path editor to fill the layout; the original layout
	 * params are saved for exitEditMode.
	 */
	static void enterEditMode(ActivitySelectDir2 activity) {
		activity.backButton.setVisibility(View.GONE);
		activity.confirmButton.setVisibility(View.GONE);

		activity.savedLayoutParams = activity.pathEdit.getLayoutParams();

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		activity.pathEdit.setLayoutParams(lp);
		activity.rootLayout.setBackgroundColor(0xffffffff);
		activity.pathEdit.setEditTextBG(R.drawable.bg_edit_path);
	}

	static void exitEditMode(ActivitySelectDir2 activity) {
		activity.backButton.setVisibility(View.VISIBLE);
		activity.confirmButton.setVisibility(View.VISIBLE);
		// Restores the params saved by enterEditMode, so that method must have run first.
		activity.pathEdit.setLayoutParams(activity.savedLayoutParams);
		activity.rootLayout.setBackgroundResource(R.drawable.bg_top);
		activity.pathEdit.setEditTextBG(R.drawable.bg_top_btn);
	}

	private ViewGroup.LayoutParams savedLayoutParams;
	public static final int DEFAULT_FILTER = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonOK:
			confirmPath(currentPath);
			break;
		case R.id.buttonBack:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_dir2);

		rootLayout = (RelativeLayout) findViewById(R.id.layoutRoot);
		backButton = (ImageView) findViewById(R.id.buttonBack);
		// The back button uses FinishClickListener2, so its clicks do not pass through onClick.
		backButton.setOnClickListener(new FinishClickListener2(this));
		confirmButton = (Button) findViewById(R.id.buttonOK);
		confirmButton.setOnClickListener(this);

		File file = new File("/mnt");
		if (file.exists() && file.isDirectory() && file.canRead()) {
			currentPath = "/mnt";
		} else {
			currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		pathEdit = (ViewEditText) findViewById(R.id.editText1);
		pathEdit.setText(currentPath);
		pathEdit.setOnViewEditTextCallback(new EditTextCallback());

		footerView = findViewById(R.id.layoutFooter);

		String[] suffix = FileEntry.allSuffixes;
		// The list filter defaults to 1 and the selection filter to DEFAULT_FILTER when the caller
		// passes neither.
		int filter = getIntent().getIntExtra("list_filter_key", 1);
		int selectFilter = getIntent().getIntExtra("select_filter_key", DEFAULT_FILTER);
		fileList = (ViewLocalFileList) findViewById(R.id.fileList);

		// The start path serves as both the current path and the root; the callback is registered
		// before init() so that any events init() raises reach the listener.
		fileList.configure(currentPath, currentPath, filter, selectFilter);
		fileList.setLocalFileListViewCallback(new FileListListener());
		fileList.init();
	}

	@Override
	protected void onDestroy() {
		if (fileList != null) {
			// Clears the list view's state and drops the reference so the key handler no longer
			// uses it.
			fileList.clear();
			fileList = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back moves up one level while the list can go back, and closes the screen otherwise.
			if (fileList != null && fileList.canGoBack()) {
				fileList.goBack();
			} else {
				this.finish();
			}
		}
		// Returns true for every key, so other keys are consumed here as well.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
