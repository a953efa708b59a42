/*
 * Lets the user pick a directory from a file grid and confirm it in a dialog. The grid starts at
 * /mnt, or at external storage when /mnt can't be read. It reports navigation and taps to
 * GridCallback, which keeps currentPath and the header label in step. Tapping the header opens a
 * path dialog on currentPath. The add button or a grid tap opens a confirm dialog whose positive
 * button receives the chosen path.
 */
package cn.elvetro.manga.ui.hd;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.appcompat.app.AlertDialog;

import cn.elvetro.manga.logic.FileEntry;

import java.io.File;

public class HDActivitySelectDirectory extends HDActivityDialog {
    private HDViewLocalFileGrid fileGrid;
    private TextView pathText;
    /**
     * Directory that the add button confirms and the path dialog opens on. Grid navigation, grid
     * taps and setCurrentPath update it.
     */
    private String currentPath;
    private ClickHandler clickHandler = new ClickHandler();
    private GridCallback gridCallback = new GridCallback();
    private PathSelectDialog.SelectListener directoryDialogListener = new DirectoryDialogListener();
    /**
     * Built on the first header tap and reused afterwards, so it is null until then.
     */
    private PathSelectDialog directoryDialog;
    private Dialog confirmDialog;

    @Override
    protected void onLayoutChanged() {
        // The path dialog exists only after its first showing, so a layout change before that has
        // nothing to resize.
        if (fileGrid != null && directoryDialog != null)
            directoryDialog.updateSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493082);

        // Fall back to external storage when /mnt is not readable
        String fullScreenPath = "/mnt";
        File fullScreenFile = new File(fullScreenPath);
        // Any one of the three checks failing switches the root to external storage; for example,
        // /mnt existing but being unreadable.
        if (!fullScreenFile.exists() || !fullScreenFile.isDirectory() || !fullScreenFile.canRead()) {
            fullScreenPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        currentPath = fullScreenPath;
        pathText = (TextView) findViewById(2131297267);
        Button add = (Button) findViewById(R.id.add);
        fileGrid = (HDViewLocalFileGrid) findViewById(2131296827);

        pathText.setText(getString(2131690232, fullScreenPath));
        pathText.setOnClickListener(clickHandler);

        add.setOnClickListener(clickHandler);

        String[] suffixes = FileEntry.allSuffixes;
        // The same path is passed as both the grid's root and its starting directory, so browsing
        // begins at that root.
        fileGrid.configure(fullScreenPath, fullScreenPath, 5, 4);
        fileGrid.setCallback(gridCallback);
        fileGrid.setup();
        fileGrid.restart(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fileGrid != null) {
            fileGrid.release();
            fileGrid = null;
        }
    }

    static void showDirectoryDialog(HDActivitySelectDirectory activity) {
        // Only the first call creates and wires the dialog; later calls reuse it.
        if (activity.directoryDialog == null) {
            activity.directoryDialog = new PathSelectDialog(activity);
            activity.directoryDialog.setListener(activity.directoryDialogListener);
        }

        activity.directoryDialog.show();

        // Set on every showing, so the dialog reflects the latest currentPath even if the grid
        // moved since it was last open.
        activity.directoryDialog.setPath(activity.currentPath);
    }

    static void showConfirmDialog(HDActivitySelectDirectory activity, String path) {
        // The confirm dialog is built on each call, so its message and positive-button listener
        // hold the path of this call.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(2131689496);
        builder.setMessage(activity.getString(2131690233, path));
        builder.setPositiveButton(2131689722, new DirectorySelectListener(activity, path));
        builder.setNegativeButton(2131689720, null);

        activity.confirmDialog = builder.create();
        activity.confirmDialog.setCancelable(true);

        activity.confirmDialog.show();
    }

    static void confirmPath(HDActivitySelectDirectory activity, String path) {
        // A path typed into the picker is taken like a grid choice: it becomes the current path
        // and is offered for confirmation.
        setCurrentPath(activity, path);
        showConfirmDialog(activity, path);
    }

    /**
     * Keeps the field and the header label together; the label is a format resource filled with
     * the path.
     */
    static void setCurrentPath(HDActivitySelectDirectory activity, String path) {
        activity.currentPath = path;
        activity.pathText.setText(activity.getString(2131690232, path));
    }

    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // Add-button clicks confirm currentPath, header clicks open the path dialog, and
            // clicks on any other view are ignored.
            if (id != R.id.add) {
                if (id == 2131297267) {
                    showDirectoryDialog(HDActivitySelectDirectory.this);
                }
            } else {
                showConfirmDialog(HDActivitySelectDirectory.this, currentPath);
            }
        }
    }

    class DirectoryDialogListener implements PathSelectDialog.SelectListener {
        final HDActivitySelectDirectory directory = HDActivitySelectDirectory.this;
    }

    class GridCallback implements HDViewLocalFileGrid.FileGridCallback {
        @Override
        public void onFileSelected(FileEntry fileEntry) {
            // A tapped file resolves to its parent folder, so a file at /mnt/a/b.zip confirms
            // /mnt/a.
            if (fileEntry.isDirectory()) {
                currentPath = fileEntry.path;
            } else {
                currentPath = fileEntry.getParent().path;
            }

            showConfirmDialog(HDActivitySelectDirectory.this, currentPath);
        }

        @Override
        public void onDirectoryChanged(String newDirectory, String subDirectory) {
            setCurrentPath(HDActivitySelectDirectory.this, newDirectory);
        }
    }

}
