/*
 * Manages the list of manga directories kept in UserPreferences and switches between a normal bar
 * and an edit bar for removing entries. New directories come from ActivitySelectDir2 and are
 * accepted only with request code 130 and result code 131. Tapping a directory opens
 * ActivityLocalManga2 with its path. setEditMode is the single refresh point: each mode change,
 * selection change, addition or save goes through it to keep the bars, the delete button and the
 * empty message in step with the list.
 */
package cn.elvetro.manga.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvetro.manga.logic.AppConfig;
import cn.elvetro.manga.logic.FileTypeFlags;
import cn.elvetro.manga.logic.StatsTracker;
import cn.elvetro.manga.logic.UserPreferences;
import app.support2.FileUtil;

public class ActivityLocalMangaDir extends BukaTranslucentActivity implements
		View.OnClickListener, LocalMangaDirListListener {
	private ViewLocalMangaDirList mangaList;
	private TextView emptyView;

	// normal bar
	private ImageView backButton;
	private Button addDirButton;
	private Button editButton;
	private LinearLayout normalBar;

	// edit bar
	private Button deleteButton;
	private Button selectAllButton;
	private Button cancelButton;
	private LinearLayout editBar;

	/**
	 * Delete is enabled only while something is selected. With no paths at all, edit is disabled
	 * and the empty message is shown, whatever the mode.
	 */
	private void setEditMode(boolean edit) {
		mangaList.setEditable(edit);

		normalBar.setVisibility(edit ? View.GONE : View.VISIBLE);
		editBar.setVisibility(edit ? View.VISIBLE : View.GONE);

		deleteButton.setEnabled(!mangaList.getSelectedPaths().isEmpty());
		if (mangaList.getPaths().isEmpty()) {
			editButton.setEnabled(false);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			editButton.setEnabled(true);
			emptyView.setVisibility(View.GONE);
		}
	}

	private void closeActivity() {
		finish();
	}

	@Override
	public void onDirClicked(View view, String path) {
		Intent intent = new Intent(this, ActivityLocalManga2.class);
		intent.putExtra("path_key", path);
		startActivity(intent);
	}

	private void openDirPicker() {
		Intent intent = new Intent(this, ActivitySelectDir2.class);
		intent.putExtra("list_filter_key", FileTypeFlags.BROWSABLE
				| FileTypeFlags.DIR);
		intent.putExtra("select_filter_key",
				FileTypeFlags.DIR);
		// The same code 130 is checked in onActivityResult together with result code 131.
		startActivityForResult(intent, 130);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 130 && resultCode == 131) {
			// An empty path, or one already in the list, leaves the list and the preferences
			// unchanged. Example: with "/a" listed, picking "/a" again does nothing.
			String path = data.getStringExtra("path_key");
			if (!TextUtils.isEmpty(path)) {
				if (!mangaList.getPaths().contains(path)) {
					mangaList.addPath(path);
					// The whole list is written back, not only the new entry, and the screen
					// returns to normal mode so the empty message and edit button update.
					UserPreferences.getInstance().setMangaDirs(mangaList.getPaths());

					setEditMode(false);
				}
			}
		}
	}

	private void enterEditMode() {
		setEditMode(true);
	}

	@Override
	public void onItemLongClicked() {
		setEditMode(true);
	}

	@Override
	public void onSelectionChanged() {
		setEditMode(true);
	}

	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.delete_dir_list);
		// The delete action runs in ConfirmDeleteDirsListener; the cancel button has no listener
		// and only closes the dialog.
		builder.setPositiveButton(R.string.dialog_button_continue,
				new ConfirmDeleteDirsListener(this));
		builder.setNegativeButton(R.string.dialog_button_cancel, null);
		builder.show();
	}

	/**
	 * Preferences are written after clearSelection, so the saved list reflects whatever that call
	 * did to the list, and the screen then leaves edit mode.
	 */
	final void saveDirs() {
		mangaList.clearSelection();
		UserPreferences.getInstance().setMangaDirs(mangaList.getPaths());
		setEditMode(false);
	}

	private void selectAll() {
		mangaList.commitSelection();
	}

	private void exitEditMode() {
		setEditMode(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dir_back_button:
			closeActivity();
			break;
		case R.id.add:
			openDirPicker();
			break;
		case R.id.edit:
			enterEditMode();
			break;
		// edit
		case R.id.delete_all:
			confirmDelete();
			break;
		case R.id.commit:
			selectAll();
			break;
		case R.id.cancel:
			exitEditMode();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_manga_dir_layout2);

		mangaList = (ViewLocalMangaDirList) this
				.findViewById(R.id.manga_dir_list);

		this.backButton = (ImageView) this.findViewById(R.id.dir_back_button);
		this.addDirButton = (Button) this.findViewById(R.id.add);
		this.editButton = (Button) this.findViewById(R.id.edit);

		this.deleteButton = (Button) this.findViewById(R.id.delete_all);
		this.selectAllButton = (Button) this.findViewById(R.id.commit);
		this.cancelButton = (Button) this.findViewById(R.id.cancel);

		this.editBar = (LinearLayout) this.findViewById(R.id.edit_bar);
		this.normalBar = (LinearLayout) this.findViewById(R.id.normal_bar);

		this.emptyView = (TextView) this.findViewById(R.id.empty);

		// load dirs
		int launchCount = UserPreferences.getInstance().getLocalDirOpenCount(this);
		// A count of zero means the screen has never been opened, so the default directory is
		// added to the preferences before they are read below.
		if (launchCount == 0) {
			// add default dir
			String defaultPath = FileUtil.trimTrailingSlash(AppConfig
					.getDefaultMangaDir());
			UserPreferences.getInstance().addMangaDir(defaultPath);
		}
		// The pre-increment stores 1 after the first visit, so the default directory is seeded
		// only once.
		UserPreferences.getInstance().setLocalDirOpenCount(this, ++launchCount);

		// The listener is set after the saved paths are added, and setEditMode(false) then sets up
		// the bars and the empty message for the loaded list.
		mangaList.addPaths(UserPreferences.getInstance().getMangaDirs());
		mangaList.setListener(this);

		setEditMode(false);

		backButton.setOnClickListener(this);
		addDirButton.setOnClickListener(this);
		editButton.setOnClickListener(this);

		deleteButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Paired with detach in onDestroy.
		StatsTracker.getInstance().attach((Context) this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StatsTracker.getInstance().detach();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatsTracker.onPause(this);
	}
}
