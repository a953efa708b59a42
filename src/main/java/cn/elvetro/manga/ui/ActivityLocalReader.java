package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import app.cache.CacheStore;
import app.cache.PageLoadController;
import app.cache.PageNavigator;
import app.cache.VolumeUtil;
import app.support2.DocumentUtils;
import cn.elvetro.manga.logic.ComicTable;
import cn.elvetro.manga.logic.FileEntry;
import cn.elvetro.manga.logic.ImageSlot;
import cn.elvetro.manga.logic.LocalReadInfoDb;
import cn.elvetro.manga.logic.TaskCallback;

/**
 * Reader of a local comic: a folder of pictures or an archive, given by its path or a document
 * URI. The pages are loaded through a PageLoadController and shown one at a time; a tap on the
 * right or left third of the screen turns the page. Where reading stopped is kept in
 * LocalReadInfoDb.
 */
public class ActivityLocalReader extends BukaBaseActivity {

    /**
     * Back button of the loading screen closes the reader.
     */
    class LoadingClickListener implements ViewFirstLoading.FirstLoadingClickListener {
        final ActivityLocalReader activity = ActivityLocalReader.this;
    }

    private PageLoadController loader;
    private ImageView pageView;
    private TextView pageText;
    private ViewFirstLoading loadingView;
    // 文件所在目录和文件名，也是阅读记录的键
    private String rootPath;
    private String name;
    private int currentPage = 0;
    private int pageCount = 0;

    public static void startFromFile(Context context, String path, String title) {
        Intent intent = new Intent(context, ActivityLocalReader.class);
        intent.putExtra("mangaPath", path);
        intent.putExtra("mangaName", title);
        context.startActivity(intent);
    }

    public static void startFromUri(Context context, Uri uri, String title) {
        startFromFile(context, uri.toString(), title);
    }

    /**
     * Opens fileName inside the directory path, as a reading record names it.
     */
    public static void start(Context context, String path, String fileName) {
        startFromFile(context, VolumeUtil.joinPath(path, fileName), fileName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createContentView());

        String path = getIntent().getStringExtra("mangaPath");
        // 选中的图片所在的文件夹是一话，从这张图片开始读；压缩包本身是一话
        String viewName = null;
        if (DocumentUtils.isContentUri(path)) {
            Uri uri = Uri.parse(path);
            rootPath = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)).toString();
            name = "";
            if (!rootPath.equals(path)) {
                viewName = DocumentUtils.getDocumentFile(uri).getName();
            }
        } else {
            File file = new File(path);
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && Arrays.binarySearch(FileEntry.imageSuffixes, path.substring(dot).toLowerCase()) >= 0) {
                viewName = file.getName();
                file = file.getParentFile();
            }
            rootPath = file.getParent();
            name = file.getName();
        }

        PageNavigator.NavigationRequest request = new PageNavigator.NavigationRequest();
        request.id = 3;
        request.rootPath = rootPath;
        request.name = name;
        request.viewName = viewName;
        request.index = readStoredPage();

        loader = new PageLoadController();
        loader.setListener(new LoaderListener());
        loadingView.showProgress(0, 90, 3000);
        loader.enqueueUpdate(request);
    }

    private View createContentView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        pageView = new ImageView(this);
        pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pageView.setOnTouchListener(new PageTouchListener());
        root.addView(pageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        pageText = new TextView(this);
        pageText.setTextColor(Color.WHITE);
        root.addView(pageText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        // 首次加载界面：进度条、返回、刷新按钮和提示文字
        loadingView = new ViewFirstLoading(this, null);
        loadingView.setBackgroundColor(Color.BLACK);
        ImageButton backButton = new ImageButton(this);
        backButton.setId(R.id.btnBack);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        loadingView.addView(backButton, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageButton refreshButton = new ImageButton(this);
        refreshButton.setId(R.id.btnRefresh);
        refreshButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams refreshParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        refreshParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        loadingView.addView(refreshButton, refreshParams);
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(R.id.progressBar);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.addView(progressBar, progressParams);
        TextView tips = new TextView(this);
        tips.setId(R.id.tips);
        tips.setTextColor(Color.WHITE);
        tips.setVisibility(View.GONE);
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsParams.addRule(RelativeLayout.BELOW, R.id.progressBar);
        tipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loadingView.addView(tips, tipsParams);
        loadingView.findViews();
        loadingView.setFirstLoadingClickListener(new LoadingClickListener());
        root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /**
     * 0-based page where reading of this file stopped, 0 when it was not read before.
     */
    private int readStoredPage() {
        int page = 0;
        LocalReadInfoDb db = new LocalReadInfoDb();
        if (db.open(this)) {
            ComicTable.ComicRecord record = db.findByName(rootPath);
            if (record != null && name.equals(record.chapterName)) {
                page = record.picId;
            }
            db.close();
        }
        return page;
    }

    private void saveReadPage() {
        LocalReadInfoDb db = new LocalReadInfoDb();
        if (db.open(this)) {
            if (db.findByName(rootPath) == null) {
                db.insertRecord(rootPath, name);
            }
            db.updateRecord(rootPath, name, currentPage - 1);
            db.close();
        }
    }

    /**
     * page is 1-based, from 1 to pageCount.
     */
    final void showPage(int page) {
        if (page < 1 || page > pageCount) {
            return;
        }
        currentPage = page;
        pageText.setText(page + "/" + pageCount);
        loader.update(page, null, 3, new PageCallback());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentPage > 0) {
            saveReadPage();
        }
    }

    @Override
    protected void onDestroy() {
        loadingView.stopTicker();
        loader.reset();
        super.onDestroy();
    }

    class LoaderListener implements PageLoadController.Listener {
        @Override
        public boolean isActive() {
            return !isFinishing();
        }

        /**
         * On success resultCode is the 1-based page to start at (width the window's start) and
         * size the number of pages; a negative size means the file could not be opened.
         */
        @Override
        public void onTaskDone(CacheStore.Slot request, final int resultCode, final int width, final int size) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    if (size <= 0) {
                        loadingView.stopTicker();
                        loadingView.setTipsText(getString(R.string.reader_load_failed));
                        loadingView.setTipsShow(true);
                        return;
                    }
                    pageCount = size;
                    loadingView.stopTicker();
                    loadingView.fadeOut();
                    showPage(resultCode <= size ? resultCode : 1);
                }
            });
        }

        @Override
        public void onPageLoaded(int pageIndex, int errorCode, String path) {
        }
    }

    class PageCallback implements TaskCallback {
        @Override
        public void onProgress(int type, int arg) {
        }

        /**
         * status 0: the page's picture is in slot; any other status leaves the page empty.
         */
        @Override
        public void onResult(final int status, final int page, Object data, final ImageSlot slot, int flags) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || page != currentPage) {
                        return;
                    }
                    if (status == 0 && slot != null) {
                        pageView.setImageBitmap(slot.bitmap);
                    } else {
                        pageView.setImageDrawable(null);
                        pageText.setText(page + "/" + pageCount + " " + getString(R.string.reader_load_failed));
                    }
                }
            });
        }
    }

    // 点屏幕右侧三分之一翻到下一页，左侧三分之一翻到上一页
    class PageTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float x = event.getX();
                if (x > v.getWidth() * 2 / 3f) {
                    showPage(currentPage + 1);
                } else if (x < v.getWidth() / 3f) {
                    showPage(currentPage - 1);
                }
            }
            return true;
        }
    }
}
