/*
 * Lets the user browse local storage and choose a folder, which it returns to the caller. Browsing
 * starts at /mnt when that is a readable directory, otherwise at the external storage directory. A
 * ViewLocalFileList shows the entries and reports navigation and loading through
 * LocalFileCallback, which keeps currentPath and the path field in step. Choosing an archive file,
 * the path button or the edit button calls confirmPath, which checks the folder and asks for
 * confirmation before returning it under "path_key" with result code 131. Back first leaves edit
 * mode, then walks up one folder, then closes.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.support2.FileUtil;
import app.support2.ScreenUtil;
import cn.elvetro.manga.logic.FileEntry;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.ViewLocalFileList;

import java.io.File;
import java.util.Arrays;

public class ActivityAddLocalManga extends BukaTranslucentActivity implements View.OnClickListener {
    public static final int DEFAULT_FILTER = 0;
    private String currentPath;
    EditText pathInput;
    private ImageView editButton;
    private View cancelButton;
    private ViewLocalFileList fileList;
    private Toolbar toolbar;
    private int horizontalPadding;
    private int rightPadding;
    /**
     * True while the path field is being typed into; onBackPressed checks it before anything else.
     */
    private boolean editing = false;
    private int listFilter;
    private int selectFilter;
    private ProgressBar progressBar;
    private LinearLayout pathButton;

    class LocalFileCallback implements ViewLocalFileList.FileListCallback {
        LocalFileCallback() {
        }

        @Override
        public void onFileSelected(FileEntry file) {
            // Arrays.binarySearch gives a defined result only on a sorted array. A hit confirms
            // the folder holding the archive, not the file itself.
            if (Arrays.binarySearch(FileEntry.archiveSuffixes, file.extension) >= 0) {
                confirmPath(file.getParent().path);
            }
        }

        @Override
        public void onLoadStarted() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPathChanged(String newPath, String basePath, String displayName) {
            // currentPath is what setEditing(false) puts back into the field, so typed but
            // unconfirmed text is discarded.
            currentPath = newPath;
            pathInput.setText(currentPath);
            pathInput.setSelection(currentPath.length());
        }

        @Override
        public void onLoadFinished() {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A path that is not readable and writable only shows a read-error toast. Otherwise a dialog
     * that cannot be cancelled by tapping outside asks for confirmation: OK returns the path with
     * result 131, and close just dismisses it.
     */
    final void confirmPath(final String path) {
        if (FileUtil.isPathReadWritable(path)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(String.format(getString(R.string.download_dialog_folder_format), path));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.pub_btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityAddLocalManga activityAddLocalManga = ActivityAddLocalManga.this;
                    int i = ActivityAddLocalManga.DEFAULT_FILTER;
                    Intent intent = new Intent();
                    intent.putExtra("path_key", path);
                    activityAddLocalManga.setResult(131, intent);
                    activityAddLocalManga.finish();
                }
            });
            builder.setNegativeButton(getString(R.string.pub_btn_close), null);
            builder.show();
            return;
        }
        Toast.makeText(this, getString(R.string.error_file_read), Toast.LENGTH_SHORT).show();
    }



    /**
     * Edit mode makes the field focusable, opens the keyboard and widens the right padding to 48dp
     * to leave room for the edit and cancel buttons; leaving it reverses all of these and restores
     * currentPath with the cursor at the end.
     */
    private void setEditing(boolean editing) {
        this.editing = editing;
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
        if (editing) {
            pathInput.setFocusable(true);
            pathInput.setFocusableInTouchMode(true);
            pathInput.requestFocus();
            inputMethodManager.showSoftInput(pathInput, 0);
            pathInput.setPadding(horizontalPadding, 0, rightPadding, 0);
            editButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            return;
        }
        View focusedView = getWindow().getCurrentFocus();
        // The focused view's window token is used when one exists, otherwise the field's, so the
        // keyboard can be hidden even when nothing holds focus.
        inputMethodManager.hideSoftInputFromWindow((focusedView == null ? pathInput : focusedView).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        pathInput.setFocusable(false);
        pathInput.setFocusableInTouchMode(false);
        pathInput.setText(currentPath);
        pathInput.setSelection(currentPath.length());
        pathInput.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        editButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    public void onBackPressed() {
        if (editing) {
            setEditing(false);
        } else if (fileList == null || !fileList.canGoBack()) {
            super.onBackPressed();
        } else {
            fileList.goBack();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // R.id.state is the cancel button and only leaves edit mode. The path button confirms
            // the folder being browsed, the edit button confirms the typed text, and tapping the
            // field enters edit mode.
            case R.id.state:
                setEditing(false);
                return;
            case R.id.path:
                confirmPath(currentPath);
                return;
            case R.id.edit:
                confirmPath(pathInput.getText().toString());
                return;
            case R.id.pathInput:
                setEditing(true);
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_files);
        String externalStorage = "/mnt";
        File sdcardFile = new File(externalStorage);
        if (!sdcardFile.exists() || !sdcardFile.isDirectory() || !sdcardFile.canRead()) {
            externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        currentPath = externalStorage;
        Intent intent = getIntent();
        String[] allSuffixes = FileEntry.allSuffixes;
        // The list filter defaults to 1 and the select filter to 0. Both go to fileList along with
        // currentPath, which serves as both start and base path.
        listFilter = intent.getIntExtra("list_filter_key", 1);
        selectFilter = getIntent().getIntExtra("select_filter_key", 0);
        horizontalPadding = ScreenUtil.dpToPx(10.0f, this);
        rightPadding = ScreenUtil.dpToPx(48.0f, this);
        toolbar = (Toolbar) findViewById(R.id.header);
        fileList = (ViewLocalFileList) findViewById(R.id.fileList);
        pathButton = (LinearLayout) findViewById(R.id.path);
        pathInput = (EditText) findViewById(R.id.pathInput);
        editButton = (ImageView) findViewById(R.id.edit);
        cancelButton = findViewById(R.id.state);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        pathInput.setText(currentPath);
        pathInput.setSelection(currentPath.length());
        // The file list's configuration and callback are set before init, so its first load
        // already reports to LocalFileCallback.
        fileList.configure(currentPath, currentPath, listFilter, selectFilter);
        fileList.setLocalFileListViewCallback(new LocalFileCallback());
        fileList.init();
        toolbar.setNavigationOnClickListener(new ActivityAddLocalMangaFinishListener(this));
        pathButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        pathInput.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        pathInput.setOnEditorActionListener(new AddLocalMangaEditorActionListener(this));
    }

    protected void onDestroy() {
        // The list is cleared and the field nulled, so a later onBackPressed skips the list and
        // falls through to the default back handling.
        if (fileList != null) {
            fileList.clear();
            fileList = null;
        }
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }
}
