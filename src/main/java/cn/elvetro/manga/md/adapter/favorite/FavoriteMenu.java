/*
 * Shows a per-manga action list and carries out the chosen action. Detail, comment,
 * download-manager and bookmark screens are opened through intents or BukaUtils. The startReading
 * path checks the download database and download folders. With no download records, no book
 * directory and no read-writable download subdirectory, it calls BukaUtils.applyFavorite directly;
 * otherwise a dialog's checkbox decides, through RemoveClickListener, whether files are deleted
 * first. File deletion reports to DownloadProgressCallback, which ends in downloadManga. Static
 * wrappers give the package's listener classes access to the private methods.
 */
package cn.elvetro.manga.md.adapter.favorite;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.elvetro.manga.logic.DownloadInfoDb;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.ui.ActivityBookmark;
import cn.elvetro.manga.ui.ActivityDownloadManager;
import cn.elvetro.manga.ui.ActivityMangaComment;

import app.cache.ComicLibrary;
import app.support2.FileDeleteTask;
import app.support2.FileUtil;

import app.util.BukaUtils;

import java.io.File;
import java.util.ArrayList;

public class FavoriteMenu {
    Context context;

    public interface FavoriteCallback {
    }

    /**
     * This must be a FavoriteAdapter or null, because it is cast to FavoriteAdapter before
     * deleteManga is called.
     */
    public FavoriteCallback listener;

    public FavoriteMenu(Context context) {
        this.context = context;
    }

    public String getString(int id) {
        return context.getString(id);
    }

    /**
     * Type 1 builds a three-entry menu and any other type builds five; MenuClickListener maps the
     * clicked index back to an action using the same type.
     */
    public void showMenu(int mangaId, String title, int type) {
        String[] content;
        if (type == 1) {
            content = new String[]{
                    getString(2131690261),
                    getString(2131690387),
                    getString(2131690262)};
        } else {
            content = new String[]{
                    getString(2131690261),
                    getString(2131690387),
                    getString(2131690263),
                    getString(2131691010),
                    getString(2131690262)};
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setItems(content, new MenuClickListener(mangaId, title, type));
        dialog.setNegativeButton(2131690264, null);
        dialog.show();
    }

    private class MenuClickListener implements DialogInterface.OnClickListener {
        private int mangaId;
        private String title;
        private int menuType;

        public MenuClickListener(int mangaId, String title, int type) {
            this.mangaId = mangaId;
            this.title = title;
            this.menuType = type;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The indices must stay in step with the arrays built in showMenu. The last entry in
            // both layouts leads to startReading.
            if (menuType == 1) {
                switch (which) {
                    case 0:
                        openChapter(menuType, mangaId);
                        break;
                    case 1: {
                        openComments(mangaId, title);
                        break;
                    }
                    case 2: {
                        startReading(mangaId);
                        break;
                    }
                }
            } else {
                switch (which) {
                    case 0:
                        openChapter(menuType, mangaId);
                        break;
                    case 1: {
                        openComments(mangaId, title);
                        break;
                    }
                    case 2: {
                        openDownloads(mangaId, title);
                        break;
                    }
                    case 3: {
                        openBookmarks(mangaId, title);
                        break;
                    }
                    case 4: {
                        startReading(mangaId);
                        break;
                    }
                }
            }
        }
    }

    static void openDownloads(FavoriteMenu favoriteMenu, int mangaId, String title) {
        favoriteMenu.openDownloads(mangaId, title);
    }

    private void openDownloads(int mangaId, String title) {
        Intent intent = new Intent();
        intent.putExtra("downLoadMarMangaId", mangaId);
        intent.putExtra("downLoadMarMangaTitle", title);
        intent.setClass(context, ActivityDownloadManager.class);
        context.startActivity(intent);
    }

    static void startReading(FavoriteMenu favoriteMenu, int mangaId) {
        favoriteMenu.startReading(mangaId);
    }

    /**
     * Has three outcomes. Download records for the id, or an existing book directory, lead to the
     * dialog. So does a read-writable download subdirectory. Only when all three checks fail does
     * it apply the favorite change directly. The event report is sent in every case.
     */
    private void startReading(int mangaId) {
        boolean isDownloading = false;
        DownloadInfoDb.getInstance().isReady();
        boolean hasDownload = DownloadInfoDb.getInstance().getInfosByMid(mangaId) != null;
        synchronized (DownloadInfoDb.getInstance()) {
        }
        if (hasDownload) {
            isDownloading = true;
        } else {
            isDownloading = new File(PathConfig.getDownloadBookDir(mangaId)).exists();
        }

        // When isDownloading is true the ternary yields true; otherwise it falls back to the
        // read-writable check. The dialog is shown whenever the result is true.
        if (!(isDownloading ? isDownloading : FileUtil.isPathReadWritable(PathConfig.getDownloadSubDir(mangaId)))) {
            if (BukaUtils.applyFavorite(context, mangaId, true) &&
                    this.listener != null) {
                ((FavoriteAdapter) this.listener).deleteManga(mangaId);
            }
        } else {
            showErrorDialog(mangaId);
        }

        BukaUtils.reportFavEvent(mangaId, 2, 0, "");
    }

    /**
     * The dialog cannot be cancelled, so it closes only through a button. The negative button has
     * no listener, and only the positive one acts, passing the checkbox so its state is read at
     * click time.
     */
    private void showErrorDialog(int mangaId) {
        View v = LayoutInflater.from(context).inflate(2131492999, null);
        TextView msgView = (TextView) v.findViewById(2131297178);
        CheckBox cb = (CheckBox) v.findViewById(2131296518);
        msgView.setText(2131690798);
        //是否删除下载
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setView(v);
        builder.setPositiveButton(getString(2131689722),
                new RemoveClickListener(this, cb, mangaId));

        builder.setNegativeButton(getString(2131689720), null);
        builder.show();
    }

    static void downloadManga(FavoriteMenu favoriteMenu, int mangaId) {
        favoriteMenu.downloadManga(mangaId);
    }

    /**
     * Shared end step for the unchecked-dialog path and for a finished file deletion. The adapter
     * row is removed only when applyFavorite returns true.
     */
    private void downloadManga(int mangaId) {
        if (BukaUtils.applyFavorite(this.context, mangaId, true) &&
                this.listener != null) {
            ((FavoriteAdapter) this.listener).deleteManga(mangaId);
        }
    }

    static void showMessage(FavoriteMenu favoriteMenu) {
        favoriteMenu.showMessage();
    }

    private void showMessage() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setMessage(2131690799);
        dlg.setCancelable(false);
        dlg.setPositiveButton(getString(2131689722), null);
        dlg.show();
    }

    static void downloadWithProgress(FavoriteMenu favoriteMenu, int mangaId) {
        favoriteMenu.downloadWithProgress(mangaId);
    }

    /**
     * Shows a non-cancellable horizontal progress dialog, then deletes every stored download path
     * for the manga and finally its book directory. The starting max of 100 is replaced once the
     * task reports its total.
     */
    private void downloadWithProgress(int mangaId) {
        ProgressDialog dialogProgress = new ProgressDialog(context);
        dialogProgress.setMessage(getString(2131689473));
        dialogProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialogProgress.setIndeterminate(false);
        dialogProgress.setMax(100);
        dialogProgress.setProgress(0);
        dialogProgress.setCancelable(false);
        dialogProgress.show();
        dialogProgress.setCanceledOnTouchOutside(false);

        String[] paths = null;
        ArrayList<DownloadInfoDb.DownloadInfo> downloadItems =
                ComicLibrary.getInstance().findItems(mangaId);
        if (downloadItems != null && downloadItems.size() > 0) {
            // One extra slot holds the book directory, so two download items give a three-element
            // array with the directory at index 2.
            paths = new String[downloadItems.size() + 1];
            for (int i = 0; i < downloadItems.size(); i++) {
                DownloadInfoDb.DownloadInfo item = downloadItems.get(i);
                paths[i] = item.relaPath;
            }

            paths[paths.length - 1] = PathConfig.getDownloadBookDir(mangaId);

        } else {
            paths = new String[1];
            paths[0] = PathConfig.getDownloadBookDir(mangaId);
        }

        // DownloadProgressCallback updates and finally cancels the dialog shown above.
        new FileDeleteTask(paths, new DownloadProgressCallback(this, dialogProgress, mangaId)).executeOnThreadPool(new Void[0]);
    }

    static void openBookmarks(FavoriteMenu favoriteMenu, int mangaId, String title) {
        favoriteMenu.openBookmarks(mangaId, title);
    }

    /**
     * The receiving activity reads the "mid" and "title" extras; openComments uses the same keys.
     */
    private void openBookmarks(int mangaId, String title) {
        Intent intent = new Intent(context, ActivityBookmark.class);
        intent.putExtra("mid", mangaId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    static void openComments(FavoriteMenu favoriteMenu, int mangaId, String title) {
        favoriteMenu.openComments(mangaId, title);
    }

    private void openComments(int mangaId, String title) {
        Intent intent = new Intent(context, ActivityMangaComment.class);
        intent.putExtra("title", title);
        intent.putExtra("mid", mangaId);
        context.startActivity(intent);
    }

    static void openChapter(FavoriteMenu favoriteMenu, int type, int mangaId) {
        favoriteMenu.openChapter(type, mangaId);
    }

    private void openChapter(int type, int mangaId) {
        BukaUtils.openMangaDetailByType(context, type, mangaId, ReaderConstants.SOURCE_FAVORITE, "");
    }
}
