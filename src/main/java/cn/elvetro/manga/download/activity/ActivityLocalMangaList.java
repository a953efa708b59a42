/*
 * Manages the user's list of local manga folders, kept in AppPrefs, with an edit mode for
 * selecting and deleting entries. On Android Q and later, folders come from the system tree picker
 * and are kept as content URIs with persisted permissions; on earlier versions
 * ActivityAddLocalManga returns plain paths. Each add or delete writes the list back to AppPrefs,
 * and then updateViewState updates the empty view, the edit toggle and the delete button.
 * ViewLocalMangaList reports selection changes through updateSelectionState, and deleting asks for
 * confirmation in a dialog first.
 */
package cn.elvetro.manga.download.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import cn.elvetro.common.widget.EmptyView;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.FileEntry;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.ViewLocalMangaList;

import app.support2.DocumentUtils;
import app.util.BukaUtils;

import java.util.HashSet;
import java.util.Set;

public class ActivityLocalMangaList extends BukaTranslucentActivity implements View.OnClickListener, ViewLocalMangaList.SelectionListener {
    private Toolbar toolbar;
    private TextView editToggleText;
    private LinearLayout addLayout;
    private LinearLayout editLayout;
    private Button selectAllButton;
    private Button deleteButton;
    private ViewLocalMangaList mangaList;
    private EmptyView emptyView;
    /**
     * True while the edit bar takes the place of the add bar; back leaves edit mode before it
     * leaves the screen.
     */
    private boolean editing = false;

    /**
     * Deletes the selected entries, saves the remaining paths to AppPrefs and leaves edit mode.
     */
    static void removeSelectedMangas(ActivityLocalMangaList activityLocalMangaList) {
        activityLocalMangaList.mangaList.deleteSelected();
        AppPrefs.getInstance().setLocalMangaDirs(activityLocalMangaList.mangaList.getPaths());
        activityLocalMangaList.exitEditMode();
    }

    /**
     * Delete is enabled when at least one item is selected; the select-all button switches its
     * text, color and background between the all-selected and not-all-selected looks.
     */
    public void updateSelectionState(int selected, boolean allSelected) {
        this.deleteButton.setEnabled(selected > 0);
        if (allSelected) {
            this.selectAllButton.setText(2131689770);
            this.selectAllButton.setTextColor(getResources().getColor(2131099943));
            this.selectAllButton.setBackgroundResource(2131231577);
            return;
        }
        this.selectAllButton.setText(2131690849);
        this.selectAllButton.setTextColor(getResources().getColor(2131099937));
        this.selectAllButton.setBackgroundResource(2131230911);
    }

    @Override
    public void onClick(View v) {
        // The ids match the views bound in onCreate: the delete button, the select-all button, the
        // edit toggle and the add layout.
        switch (v.getId()) {
            case 2131296442:
                // Deletion goes through a confirmation dialog; the negative button only closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(2131689944);
                builder.setPositiveButton(2131689722, new LocalMangaListConfirmListener(this));
                builder.setNegativeButton(2131689720, null);
                builder.show();
                break;
            case 2131296448:
                // The button's current label decides what happens: the select-all text selects
                // every entry, and any other text calls startEditing.
                if (this.selectAllButton.getText().equals(getString(2131690849))) {
                    this.mangaList.selectAll();
                    break;
                }
                this.mangaList.startEditing();
                break;
            case 2131297978:
                // The first tap enters edit mode and swaps the add bar for the edit bar; the next
                // tap leaves it.
                if (!this.editing) {
                    this.editing = true;
                    this.editToggleText.setText(2131689766);
                    this.addLayout.setVisibility(View.GONE);
                    this.editLayout.setVisibility(View.VISIBLE);
                    updateViewState(true);
                    break;
                }
                exitEditMode();
                break;
            case 2131297060:
                // Before Android Q, a picker activity returns a path with result 131 for request
                // 130; from Q on, the system tree picker returns a URI for request 132.
                if (!BukaUtils.isAndroidQOrLater()) {
                    Intent addIntent = new Intent(this, ActivityAddLocalManga.class);
                    String[] filters = FileEntry.allSuffixes;
                    addIntent.putExtra("list_filter_key", 5);
                    addIntent.putExtra("select_filter_key", 4);
                    startActivityForResult(addIntent, 130);
                    break;
                } else {
                    Intent accessIntent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    startActivityForResult(accessIntent, 132);
                    break;
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        super.onActivityResult(requestCode, resultCode, data);
        // A plain path is added only if it is non-empty and not already in the list.
        if (requestCode == 130 && resultCode == 131) {
            String path = data.getStringExtra("path_key");
            if (!TextUtils.isEmpty(path) && !this.mangaList.getPaths().contains(path)) {
                this.mangaList.addPath(path);
                AppPrefs.getInstance().setLocalMangaDirs(this.mangaList.getPaths());
                updateViewState(false);
            }
        } else if (requestCode == 132 && resultCode == -1) {
            if (data != null) {
                uri = data.getData();
            }
            if (uri != null && "content".equals(uri.getScheme())) {
                // The list shows the tree's document URI while AppPrefs keeps the picked URI
                // string; onCreate converts saved URIs the same way.
                DocumentFile root = DocumentFile.fromTreeUri(this, uri);
                this.mangaList.addPath(root.getUri().toString());
                updateViewState(false);
                Set<String> paths = AppPrefs.getInstance().getLocalMangaDirs();
                paths.add(uri.toString());
                AppPrefs.getInstance().setLocalMangaDirs(paths);
                if (BukaUtils.isAndroidQOrLater()) {
                    // keep only the read and write grant flags
                    getContentResolver().takePersistableUriPermission(uri, data.getFlags() & 3);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this.editing) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Puts back the add bar and the non-editable list; it also runs after a deletion.
     */
    private void exitEditMode() {
        this.editing = false;
        this.editToggleText.setText(2131690039);
        this.editLayout.setVisibility(View.GONE);
        this.addLayout.setVisibility(View.VISIBLE);
        updateViewState(false);
    }

    /**
     * Switches editing on the list, enables delete only when something is selected, and with no
     * paths shows the empty view and hides the edit toggle.
     */
    private void updateViewState(boolean editable) {
        this.mangaList.setEditable(editable);
        boolean hasSelectedItem = false;
        if (!this.mangaList.getSelectedPaths().isEmpty()) {
            hasSelectedItem = true;
        }
        this.deleteButton.setEnabled(hasSelectedItem);
        if (this.mangaList.getPaths().isEmpty()) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.mangaList.setVisibility(View.GONE);
            this.editToggleText.setEnabled(false);
            this.editToggleText.setVisibility(View.GONE);
            return;
        }
        this.emptyView.setVisibility(View.GONE);
        this.mangaList.setVisibility(View.VISIBLE);
        this.editToggleText.setEnabled(true);
        this.editToggleText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492936);
        this.toolbar = (Toolbar) findViewById(2131297743);
        this.editToggleText = (TextView) findViewById(2131297978);
        this.mangaList = (ViewLocalMangaList) findViewById(2131297056);
        this.emptyView = (EmptyView) findViewById(2131296722);
        this.addLayout = (LinearLayout) findViewById(2131297060);
        this.editLayout = (LinearLayout) findViewById(2131297064);
        this.selectAllButton = (Button) findViewById(2131296448);
        this.deleteButton = (Button) findViewById(2131296442);
        Set<String> mangaDirs;
        // On Q and later, only content-URI folders whose permission can be taken again are kept,
        // so saved plain paths are left out; AppPrefs itself is not changed.
        if (BukaUtils.isAndroidQOrLater()) {
            Set<String> validPaths = new HashSet<>();
            for (String path : AppPrefs.getInstance().getLocalMangaDirs()) {
                if (DocumentUtils.isContentUri(path)) {
                    Uri uri = Uri.parse(path);
                    boolean granted = false;
                    if (uri != null) {
                        try {
                            // The grant flags come from this activity's launch intent, masked to
                            // read and write.
                            int flags = getIntent().getFlags() & 3;
                            // Before KitKat, granted stays false and the folder is left out.
                            if (BukaUtils.isKitKatOrLater()) {
                                getContentResolver().takePersistableUriPermission(uri, flags);
                                granted = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (granted) {
                        validPaths.add(DocumentFile.fromTreeUri(this, Uri.parse(path)).getUri().toString());
                    }
                }
            }
            mangaDirs = validPaths;
        } else {
            mangaDirs = AppPrefs.getInstance().getLocalMangaDirs();
        }
        // The list is filled before updateViewState, which reads its paths to choose between the
        // list and the empty view.
        this.mangaList.addPaths(mangaDirs);
        updateViewState(false);
        this.toolbar.setNavigationOnClickListener(new ActivityLocalMangaListFinishListener(this));
        this.editToggleText.setOnClickListener(this);
        this.addLayout.setOnClickListener(this);
        this.selectAllButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.mangaList.setListener(this);
        StatsReporter.getInstance().getClass();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatsReporter.getInstance().getClass();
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
