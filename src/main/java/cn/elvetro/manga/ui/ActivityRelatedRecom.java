/*
 * Shows recommendations related to one manga, whose id comes from the "mid" intent extra.
 * startLoad runs a RelatedRecomLoader, and onRelatedLoaded either shows an error with retry or
 * hands the result to showRelatedList, which builds a manga tab and an app tab of rows. Each app
 * row tracks a download state in its AppItem. Once app rows exist the activity binds the download
 * service, refreshAppStatus copies each item's state into its row, and download callbacks post
 * their UI work through runOnUiThread. Logos load through one BitmapCache whose integer keys tell
 * manga from app rows. onDestroy unbinds the service before releaseResources drops the views and
 * lists.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.elvetro.manga.logic.AppInfo2;
import cn.elvetro.manga.logic.AppItem;
import cn.elvetro.manga.logic.BitmapCache;
import cn.elvetro.manga.logic.BitmapCallback;
import cn.elvetro.manga.logic.EventLogger;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.RefConstants;
import cn.elvetro.manga.logic.RelatedRecomListener;
import cn.elvetro.manga.logic.RelatedRecomLoader;
import cn.elvetro.manga.logic.RelatedResult;
import cn.elvetro.manga.logic.StatsTracker;
import cn.elvetro.manga.service.AppDownloadService;
import cn.elvetro.manga.service.DownloadListener2;
import cn.elvetro.manga.service.ServiceMain;
import app.util.BukaUtils;
import app.support2.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves as its own loader listener, bitmap callback, download listener and status-box retry
 * handler, so each of those sources calls back into this one instance.
 */
public class ActivityRelatedRecom extends BukaTranslucentActivity implements View.OnClickListener,
        RelatedRecomListener, BitmapCallback, DownloadListener2, ViewDownloadStatusBox.OnStatusBoxButtonListener {

    private LinearLayout mangaTab;
    private LinearLayout appTab;
    private LinearLayout contentLayout;
    private ViewDownloadStatusBox statusBox;
    /**
     * Shared logo cache: manga logos are keyed by their 1-based row index, app logos by row index
     * plus 10, and onAppLogoLoaded uses that split to find the right tab.
     */
    private BitmapCache imageCache = new BitmapCache();
    private ImageView backView;
    private RelatedRecomLoader loadTask;
    /**
     * mangaList holds MangaInfo and appInfoList holds AppInfo2 entries from the last load; both
     * stay null until showRelatedList runs.
     */
    private ArrayList mangaList;
    private ArrayList appInfoList;

    private DownloadServiceConnection downloadConnection;
    /**
     * Set outside the methods of this class; while it is null, refreshAppStatus skips the
     * downloaded sizes and onMessage drops messages.
     */
    AppDownloadService downloadService;
    /**
     * appItems and appViewHolders are parallel lists, where the holder at position i belongs to
     * the item at position i; refreshAppStatus depends on that.
     */
    ArrayList appItems = new ArrayList();
    ArrayList appViewHolders = new ArrayList();
    /**
     * Keyed by appId, it holds the progress value at which each app's row was last refreshed;
     * onDownloadProgress uses it to throttle UI updates.
     */
    private Map lastClickTimes = new HashMap();
    private AppItemClickListener appClickListener = new AppItemClickListener(this);
    private DownloadButtonClickListener downloadClickListener = new DownloadButtonClickListener(this);

    /**
     * Every click action is logged with the same RELATED_RECOM_STAT reference, so callers pass
     * only the action code and the app id.
     */
    private void reportStat(int action, int appId) {
        EventLogger.logAppDownload(appId, action, RefConstants.RELATED_RECOM_STAT);
    }

    /**
     * Maps an AppItem status to the button's label, background and text color. State 2 (stop
     * pending) is the only state that disables the button, and a status outside 0 to 6 leaves the
     * button unchanged.
     */
    private void setButtonState(Button btn, int state) {
        switch (state) {
            case 0:
                btn.setText(R.string.app_download);
                btn.setBackgroundResource(R.drawable.app_btn_download);
                btn.setTextColor(getResources().getColor(R.color.app_download_text));
                btn.setEnabled(true);
                break;
            case 1:
                btn.setText(R.string.app_downloading);
                btn.setBackgroundResource(R.drawable.app_btn_downloading);
                btn.setTextColor(getResources().getColor(R.color.app_downloading_text));
                btn.setEnabled(true);
                break;
            case 2:
                btn.setText(R.string.app_downloadwaiting);
                btn.setBackgroundResource(R.drawable.app_btn_downloading);
                btn.setTextColor(getResources().getColor(R.color.app_downloading_text));
                btn.setEnabled(false);
                break;
            case 3:
                btn.setText(R.string.app_downloading_stop);
                btn.setBackgroundResource(R.drawable.app_btn_stopped);
                btn.setTextColor(getResources().getColor(R.color.app_downloadstopped_text));
                btn.setEnabled(true);
                break;
            case 4:
                btn.setText(R.string.app_download);
                btn.setBackgroundResource(R.drawable.app_btn_stopped);
                btn.setTextColor(getResources().getColor(R.color.app_downloadstopped_text));
                btn.setEnabled(true);
                break;
            case 5:
                btn.setText(R.string.app_download);
                btn.setBackgroundResource(R.drawable.app_btn_downloading);
                btn.setTextColor(getResources().getColor(R.color.app_downloading_text));
                btn.setEnabled(true);
            case 6:
                btn.setText(R.string.app_install);
                btn.setBackgroundResource(R.drawable.app_btn_downloading);
                btn.setTextColor(getResources().getColor(R.color.app_downloading_text));
                btn.setEnabled(true);
                break;
            default:
                break;
        }
    }

    // Moves the app item to its next download state and reports the click
    final void handleDownloadClick(Button btn, AppItem appItem) {

        // Status 2 has no case, so a click while a stop is pending does nothing; setButtonState
        // also disables the button in that state.
        switch (appItem.status) {
            // Not downloaded: the download starts and the item shows as running at once, without
            // waiting for a service callback.
            case 0:
                BukaUtils.startDownload(this, appItem, downloadService);
                appItem.status = 1;
                reportStat(1, appItem.appId);
                break;
            case 1:
                // Stopping is only requested here; onDownloadProgress returns false on the next
                // progress callback so the download stops.
                appItem.stopRequested = true;
                appItem.status = 2;
                reportStat(2, appItem.appId);
                break;
            // Stopped: clearing stopRequested before restarting keeps the next progress callback
            // from stopping the resumed download again.
            case 3:
                appItem.stopRequested = false;
                appItem.status = 1;
                BukaUtils.startDownload(this, appItem, downloadService);
                reportStat(3, appItem.appId);
                break;
            // Downloaded: the installer is opened on apkPath and the status moves to 5, where the
            // next click checks whether the install took effect.
            case 4:
                BukaUtils.installApk(this, appItem.apkPath);
                appItem.status = 5;
                reportStat(4, appItem.appId);
                break;
            // Install started: the app is launched and marked 6 only if the package is now
            // installed; otherwise the click changes nothing.
            case 5:
                if (BukaUtils.isAppInstalled(this, appItem.packageName)) {
                    appItem.status = 6;
                    BukaUtils.launchAppByPackage(this, appItem.packageName);
                    reportStat(5, appItem.appId);
                }
                break;
            case 6:
                BukaUtils.launchAppByPackage(this, appItem.packageName);
                reportStat(5, appItem.appId);
                break;
            default:
                break;
        }
    }

    /**
     * Rows in status 0 or 6 show only the total size. Every other status shows downloaded/total
     * text and a progress bar; for example, downloadedSize 2000000 of size 5000000 sets max
     * 5000000 and secondary progress 2000000. The button is then restyled for the status.
     */
    final void updateAppView(AppViewHolder holder, AppItem appItem) {

        boolean isFinished = ((appItem.status == 0) || (appItem.status == 6));
        if (!isFinished) {
            String html = getString(R.string.recom_tips1, BukaUtils.formatFileSize(appItem.downloadedSize),
                    BukaUtils.formatFileSize(appItem.size));
            holder.sizeView.setText(Html.fromHtml(html));
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setMax(appItem.size);
            holder.progressBar.setSecondaryProgress(appItem.downloadedSize);
        } else {
            holder.sizeView.setText(BukaUtils.formatFileSize(appItem.size));
            holder.progressBar.setVisibility(View.GONE);
        }

        setButtonState(holder.downloadButton, appItem.status);
    }

    /**
     * Inserts the manga tab at index 0 of contentLayout, so it sits above the app tab even though
     * showRelatedList builds it second. Does nothing once the layout has been released.
     */
    private void addMangaTab(int size) {
        if (contentLayout != null) {
            mangaTab = (LinearLayout) getLayoutInflater().inflate(R.layout.view_related_tab, null);
            mangaTab.setTag("mangaTab");
            TextView label = (TextView) mangaTab.findViewById(R.id.related_tab_txt);
            label.setText(getString(R.string.app_related_mangas, new Object[] {
                size
            }));
            contentLayout.addView(mangaTab, 0);
        }
    }

    /**
     * Builds both tabs from a successful load. When apps are shown, the manga list is collapsed to
     * three rows plus a More button; without apps, every manga row is visible.
     */
    private void showRelatedList(RelatedResult relatedResult) {
        mangaList = RelatedRecomLoader.buildList(this, relatedResult.mangaData, 10);
        appInfoList = RelatedRecomLoader.buildList(this, relatedResult.appData, 10);
        // Each AppInfo2 is wrapped in an AppItem, which carries the mutable download state that
        // the click and progress handlers use.
        Iterator i = appInfoList.iterator();
        while (i.hasNext()) {
            AppInfo2 app = (AppInfo2) i.next();
            appItems.add(new AppItem(app));
        }

        if (mangaList == null && appItems == null) {
            if (statusBox != null) {
                statusBox.showEmptyText(getString(R.string.recom_empty));
            }
            return;
        }

        boolean bShowApps = false;

        if (appItems != null && appInfoList.size() > 0) {
            bShowApps = true;
        }

        if (bShowApps) {

            int appCount = appItems.size();

            addAppTab(appCount);

            int index = 0;
            Iterator it = appItems.iterator();
            while (it.hasNext()) {
                AppItem appItem = (AppItem) it.next();

                index++;

                // A divider goes before every app row except the first.
                if (index != 1) {
                    ImageView divider = new ImageView(this);
                    divider.setImageResource(R.drawable.split_horizontal);
                    divider.setScaleType(ImageView.ScaleType.FIT_XY);
                    divider
                            .setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                    appTab.addView(divider);
                }

                AppViewHolder holder = new AppViewHolder(this);
                View appView = getLayoutInflater().inflate(R.layout.view_app_related2, null);

                holder.logoView = (ImageView) appView.findViewById(R.id.app_logo);
                holder.nameView = (TextView) appView.findViewById(R.id.app_name);
                holder.sizeView = (TextView) appView.findViewById(R.id.app_downsize);
                holder.progressBar = (ProgressBar) appView.findViewById(R.id.app_progress);
                holder.downloadButton = (Button) appView.findViewById(R.id.app_download_btn);

                appView.setOnClickListener(appClickListener);
                // The row tag carries the appId for the row click listener, while the button tag
                // carries the AppItem itself for the download button listener.
                appView.setTag(Integer.valueOf(appItem.appId));
                // Keys start at 11 for the first app, so they stay above 10 and onAppLogoLoaded
                // looks them up in the app tab under the matching applogo tag.
                imageCache.load(index + 10 /* logo */, appItem.logoUrl);
                holder.logoView.setTag(String.format("applogo%d", index + 10));
                holder.nameView.setText(appItem.name);
                holder.sizeView.setText(BukaUtils.formatFileSize(appItem.size));
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadButton.setOnClickListener(downloadClickListener);
                holder.downloadButton.setTag(appItem);
                // The button stays disabled until refreshAppStatus sets its real state through
                // setButtonState.
                holder.downloadButton.setEnabled(false);

                int padding = ScreenUtil.dpToPx(10.0f, this);
                appView.setPadding(0, padding, 0, padding);

                appTab.addView(appView);

                appViewHolders.add(holder);
            }

            // Binding happens only when at least one app row exists; the guard inside
            // bindDownloadService prevents a second binding.
            bindDownloadService();
        }

        if (mangaList != null && mangaList.size() > 0) {
            int mangaCount = mangaList.size();

            addMangaTab(mangaCount);

            int index = 0;
            Iterator it = mangaList.iterator();
            while (it.hasNext()) {
                MangaInfo manga = (MangaInfo) it.next();

                index++;

                View mangaView = getLayoutInflater().inflate(R.layout.view_mangaitem_simple, null);
                mangaView.setOnClickListener(new MangaItemClickListener(this, manga));

                // The 1-based mangaitem tag lets showMoreMangaItems find rows later without
                // keeping references to them.
                mangaView.setTag(String.format("mangaitem%d", index));

                TextView txtLabel = (TextView) mangaView.findViewById(R.id.manga_name_label);
                TextView txtLabelUser = (TextView) mangaView.findViewById(R.id.manga_user_label);
                RatingBar rating = (RatingBar) mangaView.findViewById(R.id.manga_simple_rating);
                ImageView logoView = (ImageView) mangaView.findViewById(R.id.manga_logo);
                logoView.setTag(String.format("mangalogo%d", index));
                // Manga logos use the plain index as the key, matching the mangalogo tag set just
                // above.
                imageCache.load(index, manga.logoUrl);

                rating.setNumStars(5);
                // Converts the rating to five stars; for example, a rating of 90 gives 4.5 stars.
                rating.setRating((float) manga.rating / 20.0f);

                if (manga.latestChapter.length() > 0) {
                    TextView least = (TextView) mangaView.findViewById(R.id.manga_leastdesc);
                    least.setText(getString(R.string.updateto, new Object[] {
                        manga.latestChapter
                    }));
                }

                txtLabel.setText(manga.name);
                txtLabelUser.setText(manga.author);

                // With apps present, rows after the third are added hidden, and showMoreMangaItems
                // reveals them later.
                if (bShowApps && index > 3) {
                    mangaView.setVisibility(View.GONE);
                }

                mangaTab.addView(mangaView);

                // Only when there are more than three rows: the third row loses its divider line
                // and the More button is appended right after it.
                if (mangaList.size() > 3 && index == 3 && bShowApps) {
                    ImageView line = (ImageView) mangaView.findViewById(R.id.imageLineSplit);
                    line.setVisibility(View.GONE);
                    mangaTab.addView(createMoreButton());
                }
            }
        }
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);

        backView = (ImageView) findViewById(R.id.relatedrecom_back);
        backView.setOnClickListener(this);

        initStatusBox();

        imageCache.init(2, this);

        // initStatusBox runs before startLoad, so the status box is ready for the loader's
        // callbacks.
        startLoad();
    }

    /**
     * Appends the app tab to contentLayout, using the same tab layout as the manga tab but with
     * its own tag and label.
     */
    private void addAppTab(int count) {
        if (contentLayout != null) {
            appTab = (LinearLayout) getLayoutInflater().inflate(R.layout.view_related_tab, null);
            appTab.setTag("appTab");

            TextView label = (TextView) appTab.findViewById(R.id.related_tab_txt);
            label.setText(getString(R.string.related_app, new Object[] {
                count
            }));

            contentLayout.addView(appTab);
        }
    }

    /**
     * Requests both lists for the manga id from the "mid" extra, or 0 if the extra is absent;
     * onRetry repeats the same request.
     */
    private void startLoad() {
        int beginId = getIntent().getIntExtra("mid", 0);

        int nFlags = RelatedResult.FLAG_GET_MANGALIST | RelatedResult.FLAG_GET_APPLIST;

        loadTask = new RelatedRecomLoader(beginId, nFlags, "", this);

        loadTask.start(new Void[] {
        });
    }

    final void openMangaDetail(int mangaId) {
        Intent intent = new Intent();
        intent.setClass(this, ActivityDetail.class);
        intent.putExtra("ref", RefConstants.RELATED_RECOM);
        intent.putExtra("mangaId", mangaId);
        startActivity(intent);
    }

    /**
     * Called from onDestroy: stops queued logo loads, empties the views, cancels any running load,
     * and clears and then nulls the lists so nothing stays referenced after the activity is gone.
     */
    private void releaseResources() {

        if (imageCache != null) {
            imageCache.clearQueue();
            imageCache.release();
            imageCache = null;
        }

        if (appTab != null) {
            appTab.removeAllViews();
        }

        if (mangaTab != null) {
            mangaTab.removeAllViews();
        }

        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }

        contentLayout = null;
        appTab = null;
        mangaTab = null;
        backView = null;

        releaseStatusBox();

        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = null;

        if (mangaList != null) {
            mangaList.clear();
            mangaList = null;
        }

        if (appInfoList != null) {
            appInfoList.clear();
            appInfoList = null;
        }

        if (lastClickTimes != null) {
            lastClickTimes.clear();
            lastClickTimes = null;
        }

        if (appViewHolders != null) {
            appViewHolders.clear();
            appViewHolders = null;
        }

        if (appItems != null) {
            appItems.clear();
            appItems = null;
        }
    }

    final void openAppDetail(int appId) {
        Intent intent = new Intent(this, ActivityApp.class);
        intent.putExtra("appid", appId);
        intent.putExtra("ref", RefConstants.RELATED_RECOM);
        startActivity(intent);
    }

    /**
     * Builds a full-width button 40dp tall. It has no view id, so its "morebtn" tag is how onClick
     * recognizes it.
     */
    private Button createMoreButton() {
        Button moreBtn = new Button(this);
        Resources rs = getResources();

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtil.dpToPx(40.0f, this));
        param.topMargin = ScreenUtil.dpToPx(5.0f, this);
        moreBtn.setLayoutParams(param);
        moreBtn.setBackgroundResource(R.drawable.btn_bj_selector);
        moreBtn.setTextSize(15.0f);
        moreBtn.setTextColor(rs.getColorStateList(R.color.bj_tab_btn));
        moreBtn.setText(R.string.btn_more);
        moreBtn.setOnClickListener(this);
        moreBtn.setTag("morebtn");

        return moreBtn;
    }

    private void initStatusBox() {
        statusBox = (ViewDownloadStatusBox) findViewById(R.id.statusbox);
        statusBox.init();
        statusBox.setIDownloadStatusBoxBtn(this);
    }

    private void releaseStatusBox() {
        if (statusBox != null) {
            statusBox.setIDownloadStatusBoxBtn(null);
            statusBox.release();
            statusBox = null;
        }
    }

    @Override
    public void hideLoading() {
        if (statusBox != null) {
            statusBox.showLoading();
        }
    }

    @Override
    public void onRetry(int taskid) {
        int beginId = getIntent().getIntExtra("mid", 0);

        int nFlags = RelatedResult.FLAG_GET_MANGALIST | RelatedResult.FLAG_GET_APPLIST;

        loadTask = new RelatedRecomLoader(beginId, nFlags, "", this);

        loadTask.start(new Void[] {
        });
    }

    private void showLoadError() {
        if (statusBox != null) {
            statusBox.showErrorWithRetry(R.string.load_error, R.string.retry_after_net_restore, 0);
        }
    }

    /**
     * Binds ServiceMain with BIND_AUTO_CREATE so the service is created if needed; a non-null
     * downloadConnection means a binding already exists.
     */
    private void bindDownloadService() {
        if (downloadConnection == null) {
            Intent intent = new Intent(this, ServiceMain.class);

            downloadConnection = new DownloadServiceConnection(this);
            bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Detaches the connection before unbinding, then drops it so a later bind would create a new
     * one.
     */
    private void unbindDownloadService() {
        if (downloadConnection != null) {
            downloadConnection.detach();
            unbindService(downloadConnection);
            downloadConnection = null;
        }
    }

    /**
     * Reveals the hidden manga rows from the third on. The third row gets its divider back, and
     * each row is made visible with its logo taken from the cache or requested again. Tags are
     * 1-based, hence mangaList.get(i - 1); for five mangas the loop visits rows 3, 4 and 5.
     */
    private void showMoreMangaItems() {
        if (mangaTab != null && mangaList != null) {

            View item = mangaTab.findViewWithTag(String.format("mangaitem%d", 3));
            if (item != null) {
                ImageView line = (ImageView) item.findViewById(R.id.imageLineSplit);
                line.setVisibility(View.VISIBLE);
            }
            for (int i = 3; i <= mangaList.size(); i++) {
                View mangaView = mangaTab.findViewWithTag(String.format("mangaitem%d", i));
                if (mangaView != null) {

                    mangaView.setVisibility(View.VISIBLE);

                    ImageView logoView = (ImageView) mangaView.findViewById(R.id.manga_logo);

                    if (logoView != null) {
                        Bitmap bmp = imageCache.getBitmap(i);
                        if (bmp != null) {
                            logoView.setImageBitmap(bmp);
                        } else {
                            imageCache.load(i, ((MangaInfo) mangaList.get(i - 1)).logoUrl);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rereads each app's state from BukaUtils and, when the service is bound, its downloaded size,
     * then redraws the row. For status 4 the total size is set to the downloaded size, so the
     * progress reads full.
     */
    final void refreshAppStatus() {
        if (appItems != null) {
            int index = 0;

            Iterator it = appItems.iterator();
            while (it.hasNext()) {
                AppItem appItem = (AppItem) it.next();

                appItem.status = BukaUtils.getDownloadState(this, appItem, downloadService);

                if (downloadService != null) {
                    appItem.downloadedSize = downloadService.getDownloadedSize(appItem.downloadUrl, appItem.apkPath);
                    if (appItem.status == 4) {
                        appItem.size = appItem.downloadedSize;
                    }
                }

                // Relies on appViewHolders having the same order and length as appItems.
                AppViewHolder holder = (AppViewHolder) appViewHolders.get(index);

                updateAppView(holder, appItem);

                index++;
            }
        }
    }

    /**
     * Every bitmap load is routed to onAppLogoLoaded, which handles both manga keys and app keys.
     */
    @Override
    public void onBitmapLoaded(int key, Bitmap bitmap) {
        onAppLogoLoaded(key, bitmap);
    }

    @Override
    public void onAppLogoLoaded(int appid, Bitmap bmp) {
        if (bmp != null) {
            imageCache.putBitmap(appid, bmp);
            ImageView logoView = null;
            if (appid > 10) {
                if (appTab != null) {
                    logoView = (ImageView) appTab.findViewWithTag(String.format("applogo%d", appid));
                }
            } else {
                if (mangaTab != null) {
                    logoView = (ImageView) mangaTab.findViewWithTag(String.format("mangalogo%d",
                            appid));
                }
            }

            if (logoView != null) {
                logoView.setImageBitmap(bmp);
            }
        }
    }

    @Override
    public void onRelatedLoaded(RelatedResult relatedResult) {
        if (statusBox != null) {
            statusBox.hideBox();
        }

        if (relatedResult != null && relatedResult.code == 0) {
            showRelatedList(relatedResult);
        } else {
            showLoadError();
        }
    }

    @Override
    public void onMessage(String msg) {
        // Messages are dropped while the service is unbound or the text is null; otherwise the UI
        // work is posted to the main thread.
        if (downloadService != null) {
            if (msg != null) {
                runOnUiThread(new DownloadMessageTask(this, msg));
            }
        }
    }

    @Override
    public void onDownloadStarted(String fileName) {
        if (fileName != null) {
            runOnUiThread(new DownloadProgressTask(this, fileName, 0));
        }
    }

    @Override
    public void onDownloadFinished(String fileName, int progress) {
        if (fileName != null) {
            runOnUiThread(new DownloadProgressTask(this, fileName, progress));
        }
    }

    @Override
    public boolean onDownloadProgress(String fileName, int progress, int max) {
        AppItem appItem = null;

        boolean res = true;

        Iterator it = appItems.iterator();
        while (it.hasNext()) {
            AppItem item = (AppItem) it.next();
            if (item.fileName.equals(fileName)) {
                appItem = item;
                break;
            }
        }

        if (appItem != null) {
            // refresh the row only once progress has advanced by more than 80000
            if (lastClickTimes.containsKey(appItem.appId)) {
                int lastClickTime = (Integer) lastClickTimes.get(appItem.appId);
                if ((progress - lastClickTime) > 80000) {
                    lastClickTimes.put(appItem.appId, progress);
                } else {
                    return res;
                }
            } else {
                lastClickTimes.put(appItem.appId, progress);
            }

            // Posted through runOnUiThread so the views are touched only on the main thread.
            runOnUiThread(new DownloadUpdateTask(this, fileName, progress, max));

            res = !appItem.stopRequested;
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        // The More button hides itself after expanding the list, so it can be used only once.
        if (v.getTag() != null && v.getTag().equals("morebtn")) {
            showMoreMangaItems();
            v.setVisibility(View.GONE);
        } else if (v.getId() == R.id.relatedrecom_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relatedrecom);

        initViews();
        StatsTracker.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        StatsTracker.getInstance().unregister();

        if (downloadConnection != null) {
            unbindDownloadService();
        }
        releaseResources();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stat tracking follows the activity's pause and resume.
        StatsTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatsTracker.onResume(this);
        super.onResume();
    }
}
