/*
 * Lists the contents of a local directory passed in the "path_key" extra through
 * ViewLocalFileList, and shows a banner with the reading position stored in LocalReadInfoDb for
 * that directory. The record is reloaded and the banner redrawn on every resume, so returning from
 * the reader shows the latest position. The begin button opens ActivityLocalReader at the stored
 * path and file. The back key steps back inside the file list before it closes the screen.
 */
package cn.elvetro.manga.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.manga.logic.FileTypeFlags;
import cn.elvetro.manga.logic.LocalReadInfo;
import cn.elvetro.manga.logic.LocalReadInfoDb;
import cn.elvetro.manga.logic.StatsTracker;

public class ActivityLocalManga2 extends BukaTranslucentActivity implements
		android.view.View.OnClickListener {
	/**
	 * Serves both as the database key for the reading record and as the prefix the stored path
	 * must start with for the banner to show.
	 */
	String currentPath;
	private String path;

	private ViewLocalFileList fileList;
	private ImageButton backButton;
	TextView pathView;

	private RelativeLayout infoLayout;
	private TextView infoText;

	private ViewLocalFileList.FileListCallback listCallback = new LocalMangaFileListCallback(this);

	private void initViews() {
		path = getIntent().getStringExtra("path_key");
		// A missing or empty extra closes the screen before any view is bound and leaves fileList
		// null, which is why onDestroy and onKeyDown check it.
		if (TextUtils.isEmpty(path)) {
			finish();
		} else {
			currentPath = path;

			pathView = (TextView) this.findViewById(R.id.path);
			pathView.setText(currentPath);

			backButton = (ImageButton) this.findViewById(R.id.back_button);
			backButton.setOnClickListener(this);

			infoLayout = (RelativeLayout) this.findViewById(R.id.info_layout);
			infoText = (TextView) this.findViewById(R.id.info_text);
			this.findViewById(R.id.begin).setOnClickListener(this);

			fileList = (ViewLocalFileList) this.findViewById(R.id.file_list);
			// The root and the starting path are the same value when the list is first set up.
			fileList.configure(path, currentPath,
					FileTypeFlags.DIR | FileTypeFlags.BROWSABLE
							| FileTypeFlags.BOOK,
					FileTypeFlags.DIR | FileTypeFlags.BOOK);
			fileList.setLocalFileListViewCallback(listCallback);
			fileList.init();
		}
	}

	private LocalReadInfo fileInfo;

	/**
	 * If the database cannot be opened, fileInfo keeps its earlier value; otherwise the query
	 * result replaces it, even when that result is null.
	 */
	final void loadFileInfo() {
		LocalReadInfoDb fileInfoDB = new LocalReadInfoDb();
		if (fileInfoDB.open(this)) {
			fileInfo = fileInfoDB.queryRecord(currentPath);
			fileInfoDB.close();
		}
	}

	// Shows the last read position when it lies inside the current directory.
	final void updateInfoView() {
		if (fileInfo == null || TextUtils.isEmpty(fileInfo.path)
				|| !fileInfo.path.startsWith(currentPath)) {
			infoLayout.setVisibility(View.GONE);
		} else {
			// Example: with currentPath "/sdcard/manga" and a stored path "/sdcard/manga/vol1",
			// pathNext is "/vol1". The page is shown plus one, so a stored page 0 appears as 1.
			String pathNext = fileInfo.path.substring(currentPath.length());
			infoLayout.setVisibility(View.VISIBLE);

			String info;
			if (TextUtils.isEmpty(fileInfo.fileName)) {
				info = String.format(getString(R.string.read_to_url_3),
						pathNext, fileInfo.page + 1);
			} else {
				info = String.format(getString(R.string.read_to_url_4),
						pathNext, fileInfo.fileName, fileInfo.page + 1);
			}
			infoText.setText(info);
		}
	}

	public void openReader(LocalReadInfo info) {
		// With a null record or one that has no path, tapping begin does nothing.
		if (info != null && !TextUtils.isEmpty(info.path)) {
			ActivityLocalReader.start(this, info.path, info.fileName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			this.finish();
			break;
		case R.id.begin:
			openReader(fileInfo);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.loc_man2_layout);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fileList != null) {
			fileList.clear();
			fileList = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsTracker.onResume(this);

		loadFileInfo();
		updateInfoView();
	}

	@Override
	protected void onPause() {
		StatsTracker.onPause(this);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed; any other key returns false without reaching the
		// superclass.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (fileList != null && fileList.canGoBack()) {
				fileList.goBack();
			} else {
				finish();
			}
			ret = true;
			break;
		}
		return ret;
	}

}
