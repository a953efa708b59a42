/*
 * Browses one local manga folder, given by path_key, and shows a banner with the last reading
 * position saved for it. The file list view reports loading, folder changes and file taps through
 * fileListCallback. Each folder change updates currentPath and looks up the reading record again,
 * and tapping a file opens the local reader from either a content URI or a plain file path. Back
 * moves up through the folders until the list can't go back, then closes the screen; the banner is
 * refreshed on resume as well.
 */
package cn.elvetro.manga.download.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.R;

import cn.elvetro.manga.logic.ComicTable;
import cn.elvetro.manga.logic.FileEntry;
import cn.elvetro.manga.logic.LocalMangaStore;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.ui.ActivityLocalReader;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.ViewLocalFileList;

import app.support2.DocumentUtils;

public class ActivityLocalMangaDetail extends BukaTranslucentActivity {
    private String initialPath;
    /**
     * The latest reading record for currentPath; it keeps the previous lookup's value when the
     * store fails to open.
     */
    ComicTable.ComicRecord mangaInfo;
    /**
     * The folder on screen now; it starts at initialPath and changes as the user navigates.
     */
    private String currentPath;
    private Toolbar toolbar;
    private ViewLocalFileList fileList;
    private TextView titleText;
    private LinearLayout infoLayout;
    private TextView infoText;
    private ProgressBar progressBar;
    private ViewLocalFileList.FileListCallback fileListCallback = new ViewLocalFileList.FileListCallback() {
        @Override
        public void onLoadStarted() {
            ActivityLocalMangaDetail.this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPathChanged(String path, String title, String filter) {
            ActivityLocalMangaDetail.this.currentPath = path;
            ActivityLocalMangaDetail.this.titleText.setText(title);
            ActivityLocalMangaDetail.this.updateMangaInfo();
        }

        @Override
        public void onLoadFinished() {
            ActivityLocalMangaDetail.this.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFileSelected(FileEntry entry) {
            // Storage-framework entries arrive as content URI strings and go through the URI entry
            // point; everything else is treated as a file path.
            if (DocumentUtils.isContentUri(entry.path)) {
                ActivityLocalReader.startFromUri(ActivityLocalMangaDetail.this, Uri.parse(entry.path), "");
            } else {
                ActivityLocalReader.startFromFile(ActivityLocalMangaDetail.this, entry.path, "");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492935);
        this.initialPath = getIntent().getStringExtra("path_key");
        // An empty path_key finishes the activity; currentPath is set only when a path is given.
        if (TextUtils.isEmpty(this.initialPath)) {
            finish();
        } else {
            this.currentPath = this.initialPath;
        }
        this.toolbar = (Toolbar) findViewById(2131297743);
        this.fileList = (ViewLocalFileList) findViewById(2131297055);
        this.infoLayout = (LinearLayout) findViewById(2131296585);
        this.infoText = (TextView) findViewById(2131296975);
        this.titleText = (TextView) findViewById(R.id.title);
        this.progressBar = (ProgressBar) findViewById(2131297341);
        String[] filters = FileEntry.allSuffixes;
        // The list is rooted at initialPath and opened at currentPath, which are the same at this
        // point.
        this.fileList.configure(this.initialPath, this.currentPath, 7, 6);
        this.fileList.setLocalFileListViewCallback(this.fileListCallback);
        this.fileList.init();
        String path = this.currentPath;
        // For a content URI the title is the document's display name; for a file path it is the
        // path itself.
        if (DocumentUtils.isContentUri(path)) {
            this.titleText.setText(DocumentUtils.getDocumentFile(Uri.parse(path)).getName());
        } else {
            this.titleText.setText(path);
        }
        updateMangaInfo();
        this.toolbar.setNavigationOnClickListener(new LocalMangaDetailCloseListener(this));
        this.infoLayout.setOnClickListener(new LocalMangaOpenListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.fileList != null) {
            this.fileList.clear();
            this.fileList = null;
        }
    }

    /**
     * Keys other than back are reported as unhandled. Back moves up one folder while the list can,
     * otherwise it finishes; either way the event is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            return false;
        }
        if (this.fileList == null || !this.fileList.canGoBack()) {
            finish();
        } else {
            this.fileList.goBack();
        }
        return true;
    }

    /**
     * Asks the store for the newest record matching currentPath and hides the banner when there is
     * no record or it has no manga name.
     */
    private void updateMangaInfo() {
        LocalMangaStore store = new LocalMangaStore();
        if (store.open(this)) {
            this.mangaInfo = store.findLatestByName(this.currentPath);
            store.close();
        }
        if (this.mangaInfo == null || TextUtils.isEmpty(this.mangaInfo.mangaName)) {
            this.infoLayout.setVisibility(View.GONE);
            return;
        }
        String info;
        this.infoLayout.setVisibility(View.VISIBLE);
        // Cuts the currentPath prefix off the record's name: path "/a" and name "/a/b" leave "/b".
        String mangaName = this.mangaInfo.mangaName.substring(this.currentPath.length());
        // picId counts from zero, so picId 4 is shown as 5.
        int count = this.mangaInfo.picId + 1;
        // One of three messages: only the count when nothing is left after the folder prefix, the
        // name and count when there is no chapter, or the name, chapter and count.
        if (TextUtils.isEmpty(mangaName)) {
            info = getString(2131689485, new Object[]{Integer.valueOf(count)});
        } else if (TextUtils.isEmpty(this.mangaInfo.chapterName)) {
            info = getString(2131689484, new Object[]{mangaName, Integer.valueOf(count)});
        } else {
            info = getString(2131689490, new Object[]{mangaName, this.mangaInfo.chapterName, Integer.valueOf(count)});
        }
        this.infoText.setText(info);
    }

    @Override
    protected void onPause() {
        int mode = StatsReporter.DEFAULT;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Refreshes the banner every time the screen comes back to the foreground.
        super.onResume();
        updateMangaInfo();
    }
}
