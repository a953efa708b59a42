/*
 * Shows a file grid starting at the directory passed in the "key_path" extra and opens any
 * selected entry in the local reader. When the user moves to another directory in the grid,
 * ReadGridCallback updates the path field and the header label.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.elvetro.manga.logic.FileEntry;
import cn.elvetro.manga.ui.ActivityLocalReader;

public class HDActivitySelectRead extends HDActivityDialog {
    public final static int DEFAULT_MODE = 0;
    /**
     * Directory the grid currently shows; it starts as the intent path and follows grid
     * navigation.
     */
    private String path;
    private HDViewLocalFileGrid fileGrid;
    private TextView pathText;
    private ReadGridCallback gridCallback = new ReadGridCallback();

    @Override
    protected void onLayoutChanged() {
        if (fileGrid == null)
            return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493083);

        Intent intent = getIntent();
        String path = intent.getStringExtra("key_path");
        this.path = path;
        if (TextUtils.isEmpty(path))
            finish();

        pathText = (TextView) findViewById(2131297267);
        fileGrid = (HDViewLocalFileGrid) findViewById(2131296827);
        pathText.setText(path);

        String[] suffixes = FileEntry.allSuffixes;
        // The intent path is passed as both the root and the starting directory.
        fileGrid.configure(path, path, 7, 6);
        fileGrid.setCallback(gridCallback);
        fileGrid.setup();
        fileGrid.restart(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The grid's resources are released with the activity, and the field is cleared
        // afterwards.
        if (fileGrid != null) {
            fileGrid.release();
            fileGrid = null;
        }
    }

    class ReadGridCallback implements HDViewLocalFileGrid.FileGridCallback {
        @Override
        public void onFileSelected(FileEntry fileEntry) {
            // Whatever entry the grid reports is handed to the reader by its path.
            ActivityLocalReader.startFromFile(HDActivitySelectRead.this, fileEntry.path, "");
        }

        @Override
        public void onDirectoryChanged(String newDirectory, String subDirectory) {
            path = newDirectory;
            pathText.setText(path);
        }
    }
}
