/*
 * Shows a game-center page in a RecyclerView. fetchPage posts one request, parses the JSON reply
 * into a SectionResponse, and onDataLoaded flattens it into the shared items list in display
 * order: a banner gallery, an optional header, two-cell rows, a footer, another optional header
 * and one download row per ranked game. GameAdapter picks a view type from each entry's class or
 * group type and binds it, sending clicks to one ClickHandler and gallery taps to one
 * GalleryPictureClickHandler. Each game row keeps its download state as a number from 0 to 6 in
 * retryCount. onActionButtonClick advances that state, updateButton draws it, and the download
 * service callbacks update it on the UI thread. The service is bound after the first successful
 * load and unbound in onDestroy.
 */
package cn.elvetro.manga.md.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stat.event.GameCenterEvent;
import app.support2.DocumentUtils;
import app.support2.FileUtil;
import app.support2.ScreenUtil;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.AppInfo3;
import cn.elvetro.manga.logic.DownloadTaskInfo;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.md.model.ValueHolder;
import cn.elvetro.manga.md.model.section.ControlItem;
import cn.elvetro.manga.md.model.section.SectionDetail;
import cn.elvetro.manga.md.model.section.SectionResponse;
import cn.elvetro.manga.md.model.section.SectionSummary;
import cn.elvetro.manga.md.model.values.EmptyValue4;
import cn.elvetro.manga.md.widget.RecommendHeaderGallery;
import cn.elvetro.manga.service.AppDownloadService;
import cn.elvetro.manga.service.ChapterDownloader;
import cn.elvetro.manga.service.DownloadListener2;
import cn.elvetro.manga.service.ServiceBinder;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.service.ServiceModule;
import cn.elvetro.manga.ui.ActivityApp;

import com.handmark.pulltorefresh.library.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网游
 */
public class FragmentGameCenter extends FragmentRecyclerView implements DownloadListener2, VisibilityListener {
    /**
     * Holds the banner gallery view, which onCreateViewHolder builds in code rather than
     * inflating; the gallery field is set after construction.
     */
    private class GalleryHolder extends RecyclerView.ViewHolder{
        public RecommendHeaderGallery gallery;

        public GalleryHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * References to one cell of a two-cell row; this is not a RecyclerView holder, and createCell
     * fills it from a cell view.
     */
    private class CellHolder{
        public LinearLayout root;
        public ImageView image;
        public TextView title;
        public TextView subtitle;
    }
    /**
     * onCreateViewHolder gives cells exactly two entries, for cell_1 and cell_2, and
     * onBindViewHolder reads as many group entries as there are cells.
     */
    private class RowHolder extends RecyclerView.ViewHolder{
        public List<CellHolder> cells = new ArrayList<>();

        public RowHolder(View itemView){
            super(itemView);
        }
    }

    /**
     * Section header holder with a title and an optional 'more' link.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder{
        public TextView titleText;
        public TextView moreText;

        public HeaderHolder(View itemView){
            super(itemView);
        }
    }

    /**
     * Views of one game download row: the action button and progress bar show the state kept in
     * the entry's retryCount, and the divider is hidden at adapter position 0.
     */
    private class GameViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout rootLayout;
        public ImageView icon;
        public TextView nameText;
        public TextView statusText;
        public ProgressBar progressBar;
        public Button actionButton;
        public View divider;

        public GameViewHolder(View itemView){
            super(itemView);
        }
    }

    /**
     * Footer row with nothing to bind; onBindViewHolder has no branch for view type 4.
     */
    private class FooterHolder extends RecyclerView.ViewHolder{
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Stands for a group of ControlItems: type 1 is the banner gallery, 2 a row of two cells and 4
     * the footer, the same numbers getItemViewType returns for them.
     */
    private class GroupItem{
        public int type;
        List<ControlItem> entries = new ArrayList<>();
    }

    /**
     * Section header entry; ctrlType and ctrlParam decide where the 'more' link goes, and
     * topSpacing adds bottom padding on top of the usual top padding.
     */
    private class HeaderItem{
        public String title;
        public String text;
        public int ctrlType;
        public String ctrlParam;
        public boolean topSpacing;
    }

    /**
     * One listener is shared by every gallery; pictures holds the entries of the gallery bound
     * last, so a tap at position n opens entry n of that list.
     */
    private class GalleryPictureClickHandler implements RecommendHeaderGallery.OnPictureClickListener{
        private List<ControlItem> pictures = new ArrayList<>();

        @Override
        public void onPictureClick(int position, String url) {
            if(pictures == null){
                return;
            }

            // position must lie within the bound list; the url argument is not used, and the link
            // comes from the entry's ctrlType and ctrlParam.
            ControlItem item = pictures.get(position);
            Context context = getContext();
            int ctrlType = item.ctrlType;
            String ctrlParam = item.ctrlParam;

            // refer 50 is the same source value this page passes in its other open and report
            // calls.
            Bundle bundle = new Bundle();
            bundle.putInt("refer", 50);
            bundle.putString("refer_param", null);
            bundle.putString("title", "");
            bundle.putInt("support_sort", 0);
            BukaUtils.dispatchLinkAction(context, ctrlType, ctrlParam, bundle);
            // Event action 1 marks a banner tap, next to 2 for a row cell and 3 for a game row in
            // ClickHandler.
            new GameCenterEvent(1, item.index, item.ctrlType, item.ctrlParam, 0).send();
        }

        public void setPictures(List<ControlItem> pictures) {
            this.pictures = pictures;
        }
    }

    /**
     * Reports to the host how far the first item has scrolled up.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener{

        private int offset;
        private View topView;

        ScrollListener(){

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The offset is how many pixels item 0 sits above the top, e.g. a top of -120 gives
            // 120. When item 0 is off screen or has no view, Integer.MAX_VALUE stands for scrolled
            // past the top.
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            if (firstVisiblePosition == 0) {
                topView = layoutManager.findViewByPosition(0);
                if (topView != null) {
                    this.offset = -topView.getTop();
                } else {
                    this.offset = Integer.MAX_VALUE;
                }
            } else {
                this.offset = Integer.MAX_VALUE;
            }

            // Reported on every scroll event, even when the offset is unchanged.
            notifyScrollOffset(FragmentGameCenter.this, offset);
        }
    }

    /**
     * Adapter over the shared items list; the view type numbers here must match those handled in
     * onCreateViewHolder and onBindViewHolder.
     */
    private class GameAdapter extends RecyclerView.Adapter{
        @Override
        public int getItemViewType(int position) {
            // AppInfo3 entries become game rows (3) and HeaderItem entries headers (5); every
            // other entry is cast to GroupItem, so items may hold only these kinds.
            Object object = items.get(position);
            if(object instanceof AppInfo3){
                return 3;
            }else if(object instanceof HeaderItem){
                return 5;
            }else{
                GroupItem groupItem = (GroupItem) object;
                if(groupItem.type == 1){
                    return 1;
                }else if(groupItem.type == 2){
                    return 2;
                }else if(groupItem.type == 4){
                    return 4;
                }
            }

            // Returned for a GroupItem whose type is not 1, 2 or 4.
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Each branch builds the views for one type and caches their children in the holder,
            // so binding needs no lookups.
            if(viewType == 1){
                RecommendHeaderGallery recommendHeaderGallery = new RecommendHeaderGallery(getContext());
                recommendHeaderGallery.setOnPictureClickListener(galleryListener);
                GalleryHolder galleryHolder = new GalleryHolder(recommendHeaderGallery);
                galleryHolder.gallery = recommendHeaderGallery;
                holder = galleryHolder;
            }else if(viewType == 2){
                // The row layout must contain cell_1 and cell_2, each a LinearLayout holding
                // image, text_name and text_intro, because createCell casts the root and looks
                // these up.
                View row = LayoutInflater.from(getContext()).inflate(R.layout.list_row_recommend_content, parent, false);
                RowHolder rowHolder = new RowHolder(row);
                View cell1 = row.findViewById(R.id.cell_1);
                View cell2 = row.findViewById(R.id.cell_2);
                rowHolder.cells.add(createCell(cell1));
                rowHolder.cells.add(createCell(cell2));
                holder = rowHolder;
            } else if(viewType == 3){
                View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_game_center_game, parent, false);
                GameViewHolder gameViewHolder = new GameViewHolder(view);
                gameViewHolder.rootLayout = view.findViewById(R.id.root_layout);
                gameViewHolder.icon = view.findViewById(R.id.image_icon);
                gameViewHolder.nameText = view.findViewById(R.id.app_name);
                gameViewHolder.statusText = view.findViewById(R.id.text_status);
                gameViewHolder.actionButton = view.findViewById(R.id.button_action);
                gameViewHolder.progressBar = view.findViewById(R.id.progressbar);
                gameViewHolder.divider = view.findViewById(R.id.divider);
                holder = gameViewHolder;
            }else if(viewType == 4){
                View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_game_center_footer, parent, false);
                holder = new FooterHolder(view);
            }else if(viewType == 5){
                View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_recommend_section_header, parent, false);
                HeaderHolder headerHolder = new HeaderHolder(view);
                headerHolder.titleText = view.findViewById(R.id.text_title);
                headerHolder.moreText = view.findViewById(R.id.text_more);
                holder = headerHolder;
            }

            return holder;
        }

        /**
         * Binds by the holder's view type and casts the entry at position to the class that type
         * was chosen for.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = holder.getItemViewType();
            if(type == 1){
                GalleryHolder galleryHolder = (GalleryHolder) holder;
                GroupItem group = (GroupItem)items.get(position);
                ArrayList<String> urls = new ArrayList<>();
                for(ControlItem item: group.entries){
                    urls.add(item.logoUrl);
                }

                // The gallery gets only the logo URLs; the shared gallery listener is pointed at
                // the same entries so that a tap index maps back to its ControlItem.
                galleryHolder.gallery.setData(urls, null);
                galleryListener.setPictures(group.entries);
            }else if(type == 2){
                RowHolder rowHolder = (RowHolder) holder;
                GroupItem group = (GroupItem)items.get(position);
                // The loop bound is the cell count, two, so each row group must hold at least two
                // entries; onDataLoaded always builds them in pairs.
                int count = rowHolder.cells.size();
                for(int i = 0; i < count; i++){
                    ControlItem item = group.entries.get(i);
                    CellHolder cellHolder = rowHolder.cells.get(i);
                    cellHolder.title.setText(item.title);
                    if(!TextUtils.isEmpty(item.text)) {
                        cellHolder.subtitle.setVisibility(View.VISIBLE);
                        cellHolder.subtitle.setText(item.text);
                    }else{
                        cellHolder.subtitle.setVisibility(View.GONE);
                    }

                    // An empty logo clears the image, so a reused cell does not keep the previous
                    // picture.
                    if(TextUtils.isEmpty(item.logoUrl)){
                        cellHolder.image.setImageURI(null);
                    }else {
                        Uri uri = Uri.parse(item.logoUrl);
                        cellHolder.image.setImageURI(uri);
                    }

                    // The entry travels as the view's tag, which ClickHandler reads back for
                    // cell_1 and cell_2.
                    cellHolder.root.setTag(item);
                    cellHolder.root.setOnClickListener(clickListener);
                }
            }else if(type == 3){
                GameViewHolder gameViewHolder = (GameViewHolder) holder;
                DownloadTaskInfo info = (DownloadTaskInfo) items.get(position);
                gameViewHolder.nameText.setText(info.title);
                if(TextUtils.isEmpty(info.logoUrl)){
                    gameViewHolder.icon.setImageURI(null);
                }else{
                    Uri uri = Uri.parse(info.logoUrl);
                    gameViewHolder.icon.setImageURI(uri);
                }

                // Not started (0) and launchable (6) show only the file size; every other state
                // shows progress against size through an HTML-formatted string. refreshItemView
                // repeats this for partial updates.
                if(info.retryCount == 0 || info.retryCount == 6){
                    gameViewHolder.statusText.setText(BukaUtils.formatFileSize(info.size));
                }else{
                    String subtitle = getString(R.string.fragment_game_center_download_progress_desc, BukaUtils.formatFileSize(info.progress), BukaUtils.formatFileSize(info.size));
                    gameViewHolder.statusText.setText(Html.fromHtml(subtitle));
                }
                updateButton(gameViewHolder.actionButton, gameViewHolder.progressBar, info);
                // The divider is hidden only when the game row is at adapter position 0.
                if(position == 0){
                    gameViewHolder.divider.setVisibility(View.GONE);
                }else{
                    gameViewHolder.divider.setVisibility(View.VISIBLE);
                }

                gameViewHolder.rootLayout.setTag(info);
                gameViewHolder.rootLayout.setOnClickListener(clickListener);
                // The action button carries its adapter position as its tag so that ClickHandler
                // can find both holder and entry; the row itself carries the entry.
                gameViewHolder.actionButton.setTag(Integer.valueOf(position));
                gameViewHolder.actionButton.setOnClickListener(clickListener);
            }else if(type == 5){
                HeaderHolder headerHolder = (HeaderHolder) holder;
                HeaderItem headerItem = (HeaderItem) items.get(position);
                headerHolder.titleText.setText(headerItem.title);
                // The 'more' link appears only when text and ctrlParam are both non-empty and
                // ctrlType is not 0.
                if(TextUtils.isEmpty(headerItem.text) || TextUtils.isEmpty(headerItem.ctrlParam) || headerItem.ctrlType == 0){
                    headerHolder.moreText.setVisibility(View.GONE);
                }else {
                    headerHolder.moreText.setVisibility(View.VISIBLE);
                    headerHolder.moreText.setText(headerItem.text);
                    headerHolder.moreText.setTag(headerItem);
                    headerHolder.moreText.setOnClickListener(clickListener);
                }

                // Top padding is always the 10 dp in padding. Bottom padding is added only when
                // topSpacing is set, which onDataLoaded does for the hot-games header but not the
                // ranking header.
                if(headerItem.topSpacing == true) {
                    holder.itemView.setPadding(0, padding, 0, padding);
                }else {
                    holder.itemView.setPadding(0, padding, 0, 0);
                }
            }
        }

        /**
         * The cell root must be a LinearLayout since it is cast; that root is the click target
         * whose id tells ClickHandler which cell was hit.
         */
        private CellHolder createCell(View cell) {
            CellHolder cellHolder = new CellHolder();
            cellHolder.root = (LinearLayout) cell;
            cellHolder.image = (ImageView) cell.findViewById(R.id.image);
            cellHolder.title = (TextView) cell.findViewById(R.id.text_name);
            cellHolder.subtitle = (TextView) cell.findViewById(R.id.text_intro);
            return cellHolder;
        }
    }

    //--Click handing--
    private class ClickHandler implements View.OnClickListener{
        /**
         * Dispatches on the clicked view's id and reads what the adapter put in its tag: a
         * position for the action button, the entry for a game row, a ControlItem for a cell and a
         * HeaderItem for the 'more' link.
         */
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            switch (v.getId()){
                case R.id.button_action:{
                    // The position is the one recorded at bind time; the holder is looked up again
                    // so that the button and bar updated are the ones currently on screen.
                    int position = (int) tag;
                    GameViewHolder itemHolder = (GameViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    DownloadTaskInfo info = (DownloadTaskInfo) items.get(position);
                    onActionButtonClick(FragmentGameCenter.this, itemHolder.actionButton, itemHolder.progressBar, info);
                    break;
                }
                case R.id.root_layout:{
                    // The tag is the row's entry set in onBindViewHolder. The click opens the app
                    // screen with source 50 and reports action 3 with the game's rank, its index
                    // in the ranking list.
                    AppInfo3 app = (AppInfo3)tag;
                    Intent intent = new Intent(getContext(), ActivityApp.class);
                    intent.putExtra("appid", app.appId);
                    intent.putExtra("ref", 50);
                    startActivity(intent);
                    new GameCenterEvent(3, app.rank, 0, "", app.appId).send();
                    break;
                }

                // Both cells of a row share this branch; the ControlItem in the tag tells them
                // apart.
                case R.id.cell_1:
                case R.id.cell_2:{
                    ControlItem item = (ControlItem) tag;
                    RecordManager.openWithReferBundle(getContext(), item.ctrlType, item.ctrlParam, 50, null, item.title, 0);
                    new GameCenterEvent(2, item.index, item.ctrlType, item.ctrlParam, 0).send();
                    break;
                }

                // The header link opens its target with an empty string as the refer parameter and
                // sends no event.
                case R.id.text_more:{
                    HeaderItem item = (HeaderItem) tag;
                    RecordManager.openWithReferBundle(getContext(), item.ctrlType, item.ctrlParam, 50, "", item.title, 0);
                    break;
                }
            }
        }
    }

    /**
     * Sends page index 1 and the offset to the host listener; does nothing when no listener was
     * given.
     */
    static void notifyScrollOffset(FragmentGameCenter fragmentGameCenter, int offset){
        if(fragmentGameCenter.callback != null){
            fragmentGameCenter.callback.onPageChanged(1, offset);
        }
    }

    /**
     * Advances a row's state on a button press, then redraws it. 0 starts a download and goes to
     * 1; 1 marks the entry finished and goes to 2; 2 does nothing; 3 restarts the download and
     * goes to 1. 4 installs the APK, goes to 5 and starts an install check; 5 launches and goes to
     * 6 if the package is installed, else installs again; 6 launches.
     */
    static void onActionButtonClick(FragmentGameCenter fragmentGameCenter, Button button, ProgressBar bar, DownloadTaskInfo info){
        switch (info.retryCount){
            case 0:{
                BukaUtils.startDownload(fragmentGameCenter.getContext(), info, fragmentGameCenter.service);
                info.finished = false;
                info.retryCount = 1;
                fragmentGameCenter.reportAction(1, info.appId);
                break;
            }

            // Setting finished makes onDownloadProgress return false for this entry from its next
            // call on.
            case 1:{
                info.finished = true;
                info.retryCount = 2;
                fragmentGameCenter.reportAction(2, info.appId);
                break;
            }

            case 2:
                break;

            // After a failure, the download restarts and the row shows it downloading (1), as a
            // first start does.
            case 3:{
                info.finished = false;
                info.retryCount = 1;
                BukaUtils.startDownload(fragmentGameCenter.getContext(), info, fragmentGameCenter.service);
                fragmentGameCenter.reportAction(3, info.appId);
                break;
            }

            // The install check receives the package name in bootParam, the same value later used
            // to test whether the app is installed and to launch it.
            case 4:{
                BukaUtils.installApk(fragmentGameCenter.getContext(), info.apkPath);
                info.retryCount = 5;
                fragmentGameCenter.reportAction(4, info.appId);
                ChapterDownloader.startInstallCheck(info.appId, info.bootParam);
                break;
            }

            // onDownloadFinished also puts a completed download into state 5, so the first press
            // afterwards either launches an app that is already installed or opens the installer
            // again.
            case 5:{
                if(BukaUtils.isAppInstalled(fragmentGameCenter.getContext(), info.bootParam)) {
                    info.retryCount = 6;
                    BukaUtils.launchAppByPackage(fragmentGameCenter.getContext(), info.bootParam);
                    fragmentGameCenter.reportAction(5, info.appId);
                }else {
                    BukaUtils.installApk(fragmentGameCenter.getContext(), info.apkPath);
                    ChapterDownloader.startInstallCheck(info.appId, info.bootParam);
                }
                break;
            }

            case 6:{
                BukaUtils.launchAppByPackage(fragmentGameCenter.getContext(), info.bootParam);
                fragmentGameCenter.reportAction(5, info.appId);
                break;
            }
        }

        // Redraws from the current state even when nothing changed, as in state 2.
        fragmentGameCenter.updateButton(button, bar, info);
    }

    /**
     * Updates only the status text and button of one visible row, without rebinding it; the text
     * follows the same rules as onBindViewHolder.
     */
    static void refreshItemView(FragmentGameCenter fragmentGameCenter, DownloadTaskInfo taskInfo, GameViewHolder viewHolder){
        if(taskInfo.retryCount == 0 || taskInfo.retryCount == 6){
            viewHolder.statusText.setText(BukaUtils.formatFileSize(taskInfo.size));
        }else{
            String subtitle = fragmentGameCenter.getString(R.string.fragment_game_center_download_progress_desc, BukaUtils.formatFileSize(taskInfo.progress), BukaUtils.formatFileSize(taskInfo.size));
            viewHolder.statusText.setText(Html.fromHtml(subtitle));
        }
        fragmentGameCenter.updateButton(viewHolder.actionButton, viewHolder.progressBar, taskInfo);
    }

    /**
     * Connects the fragment to the download service: on connect it registers the fragment as a
     * download listener and recomputes every row's state; on disconnect it removes the listener.
     */
    class ServiceConnector implements ServiceConnection{
        /**
         * Does nothing until a service has been connected.
         */
        public void unregister(){
            if(service != null){
                ((AppDownloadService)service).removeListener(FragmentGameCenter.this);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to ServiceBinder, and its notify service is then cast to
            // AppDownloadService for the listener calls, so the bound service must supply both.
            ServiceBinder serviceBinder =	(ServiceBinder)binder;
            if(serviceBinder != null) {
                service = serviceBinder.getNotifyService();
                ((AppDownloadService) service).addListener(FragmentGameCenter.this);
                // Runs after service is set, so that refreshAllStatus can read downloaded sizes
                // from it.
                refreshAllStatus();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            unregister();
        }
    }

    //---data---
    private ServiceModule service;
    /**
     * Null until onDataLoaded first binds the service, and null again after onDestroy;
     * onDataLoaded uses this null check to tell a first load from a later one.
     */
    private ServiceConnector serviceConnection;

    /**
     * Created in onAttach; onPause and onResume call it without a null check, so attach must come
     * first.
     */
    private FragmentDurationTracker tracker;

    /**
     * Host told about scroll offsets; set by newInstance or attachHost, and may be null.
     */
    private PageChangeListener callback;
    private LinearLayoutManager layoutManager;
    private GameAdapter adapter = new GameAdapter();
    private ClickHandler clickListener = new ClickHandler();
    /**
     * Flat adapter data in display order, mixing GroupItem, HeaderItem and download entries;
     * onDataLoaded rebuilds it and the download callbacks scan it.
     */
    private List<Object> items = new ArrayList<>();
    private GalleryPictureClickHandler galleryListener = new GalleryPictureClickHandler();
    private ScrollListener scrollListener3 = new ScrollListener();

    /**
     * Per appId, the progress value at which onDownloadProgress last refreshed a row; 0 means none
     * yet, since SparseIntArray.get returns 0 for a missing key.
     */
    private SparseIntArray lastClickTimes = new SparseIntArray();

    /**
     * reloadData loads only when visibleToUser and viewCreated are both true and loaded is false,
     * so that gated load runs at most once.
     */
    protected boolean visibleToUser;
    protected boolean viewCreated;
    protected boolean loaded;

    /**
     * Elapsed real time recorded at the first resume and at each daily reload, 0 before the first
     * onResume.
     */
    private long lastResumeTime = 0;
    /**
     * Last value passed to onVisibilityChanged, kept so that a tracker created later in onAttach
     * starts with it.
     */
    private boolean pendingVisible = false;

    /**
     * Header padding in pixels for 10 dp, set in onCreate.
     */
    private int padding;

    /**
     * Draws the progress bar, and the button label and color, for the entry's state.
     */
    private void updateButton(Button view, ProgressBar progressBar, DownloadTaskInfo info){
        // 处理UI
        if(info.retryCount == 0){
            // State 0 shows a full bar in the 'new' style. Other states fill by progress over
            // size: 500,000 of 2,000,000 bytes gives a quarter, and equal values show a full bar
            // out of 100.
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_download_new_large));
            progressBar.setMax(100);
            progressBar.setSecondaryProgress(100);
        }else{
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_download_large));
            if(info.size == info.progress){
                progressBar.setMax(100);
                progressBar.setSecondaryProgress(100);
            }else{
                progressBar.setMax(info.size);
                progressBar.setSecondaryProgress(info.progress);
            }
        }

        // Labels by state: download for 0, 4 and 5; downloading for 1; retry for 2; redownload for
        // 3; launch for 6. Only 0 and 6 use the theme green.
        switch (info.retryCount){
            case 0:{
                view.setText(R.string.fragment_game_center_download_button);
                view.setTextColor(getResources().getColor(R.color.theme_green));
                break;
            }

            case 1: {
                view.setText(R.string.fragment_game_center_downloading_button);
                view.setTextColor(getResources().getColor(R.color.text_title));
                break;
            }
            case 2: {
                view.setText(R.string.fragment_game_center_retry_button);
                view.setTextColor(getResources().getColor(R.color.text_title));
                break;
            }
            case 3: {
                view.setText(R.string.fragment_game_center_redownload_button);
                view.setTextColor(getResources().getColor(R.color.text_title));
                break;
            }
            case 4:
                view.setText(R.string.fragment_game_center_download_button);
                view.setTextColor(getResources().getColor(R.color.text_title));
                break;
            case 5:
                view.setText(R.string.fragment_game_center_download_button);
                view.setTextColor(getResources().getColor(R.color.text_title));
                break;
            case 6:
                view.setText(R.string.fragment_game_center_launch_button);
                view.setTextColor(getResources().getColor(R.color.theme_green));
                break;
        }
    }

    /**
     * Recomputes every download entry's state and progress through BukaUtils, then redraws the
     * whole list; returns at once when nothing is loaded.
     */
    private void refreshAllStatus(){
        if(items.isEmpty()){
            return;
        }

        for(Object item: items){
            if(!(item instanceof DownloadTaskInfo)){
                continue;
            }

            DownloadTaskInfo downloadTaskInfo = (DownloadTaskInfo)item;
            downloadTaskInfo.retryCount = BukaUtils.getDownloadState(getContext(), downloadTaskInfo, service);

            // Downloaded, installing and launchable states (4 to 6) get a full bar by setting
            // progress to size. Other states read the bytes already downloaded from the service
            // when it is bound, and otherwise keep their progress.
            if(downloadTaskInfo.retryCount == 4 || downloadTaskInfo.retryCount == 5 || downloadTaskInfo.retryCount == 6){
                downloadTaskInfo.progress = downloadTaskInfo.size;
            }else if(service != null){
                downloadTaskInfo.progress = ((AppDownloadService)service).getDownloadedSize(downloadTaskInfo.downloadUrl, downloadTaskInfo.apkPath);
            }
        }

        adapter.notifyDataSetChanged();
    }

    public FragmentGameCenter(){
    }

    /**
     * The host listener is stored on the instance, not in the arguments; the arguments turn on
     * swipe-to-refresh in the base class and record the child index.
     */
    public static FragmentGameCenter newInstance(int childIndex, PageChangeListener callback){
        Bundle bundle = new Bundle();
        // swipe-to-refresh
        bundle.putBoolean("swipe_to_refresh", true);
        bundle.putInt("recommend_child_index", childIndex);
        FragmentGameCenter fragment = new FragmentGameCenter();
        fragment.callback = callback;
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reports an action code for an app, with 50 as both source values.
     */
    private void reportAction(int action, int id){
        BukaUtils.reportAppEvent(id, action, 50, 50, "");
    }

    //--Overrides--
    @Override
    protected int getPreloadThreshold() {
        // Returns the index of the last visible item; layoutManager exists only after
        // onViewCreated.
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        return lastVisiblePosition;
    }

    /**
     * Turns a fetched SectionResponse into the flat items list, then binds the download service
     * the first time or refreshes row states on later loads.
     */
    @Override
    protected void onDataLoaded(ValueHolder data, boolean isNew) {
        // A null holder, a null value or a non-zero retCode leaves the current list as it is.
        if(data == null ||data.value == null){
            return;
        }

        SectionResponse sectionResponse = (SectionResponse) data.value;
        if(sectionResponse.retCode != 0){
            return;
        }

        items.clear();

        // A non-empty banner array becomes a single gallery group at the top.
        if(sectionResponse.items != null && sectionResponse.items.length > 0){
            GroupItem item = new GroupItem();
            item.type = 1;
            Collections.addAll(item.entries, sectionResponse.items);
            items.add(item);
        }

        // The hot section needs at least two items, because its rows are built in pairs.
        if(sectionResponse.detail != null && sectionResponse.detail.items != null && sectionResponse.detail.items.length >= 2){
            SectionDetail detail = sectionResponse.detail;

            // 热门游戏分区
            String detailText = detail.name;
            if(!TextUtils.isEmpty(detailText)){
                HeaderItem header = new HeaderItem();
                header.topSpacing = true;
                header.title = detail.name;
                // The header fields come from what fetchPage read out of 'expand': url holds the
                // link text, count the ctrltype and summary the ctrlparam.
                header.text = detail.url;
                header.ctrlType = detail.count;
                header.ctrlParam = detail.summary;
                items.add(header);
            }

            // An odd last item is dropped: with 5 items, count is 2, the rows get items 0 and 1
            // then 2 and 3, and item 4 is not shown.
            int count = detail.items.length / 2;
            for(int i = 0; i < count; i++){
                GroupItem groupItem = new GroupItem();
                groupItem.type = 2;

                int index = i * 2;
                Collections.addAll(groupItem.entries, Arrays.copyOfRange(detail.items, index, index + 2));
                items.add(groupItem);
            }
        }

        // The footer is added on every successful load, between the hot rows and the ranking.
        GroupItem footer = new GroupItem();
        footer.type = 4;
        items.add(footer);

        SectionSummary summary = sectionResponse.summary;
        if(summary != null){
            String summaryText = summary.name;
            if(!TextUtils.isEmpty(summaryText)){
                HeaderItem header = new HeaderItem();
                header.topSpacing = false;
                header.title = summary.name;
                header.text = summary.url;
                header.ctrlType = summary.count;
                header.ctrlParam = summary.summary;
                items.add(header);
            }

            // Each ranked app becomes a new DownloadTaskInfo, so states are not carried over from
            // the previous list; refreshAllStatus or the service connection fills them in.
            if (summary.controls != null) {
                for (AppInfo3 app : summary.controls) {
                    DownloadTaskInfo downloadTaskInfo = new DownloadTaskInfo(app);
                    items.add(downloadTaskInfo);
                }
            }
        }

        adapter.notifyDataSetChanged();

        // The first successful load binds ServiceMain with BIND_AUTO_CREATE, and row states are
        // computed once onServiceConnected runs.
        if (serviceConnection == null) {
            if (serviceConnection == null) {
                Intent intent = new Intent(getContext(), ServiceMain.class);
                serviceConnection = new ServiceConnector();
                getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            refreshAllStatus();
        }
    }

    /**
     * Called by the download service; the work is moved to the UI thread because it touches items
     * and views.
     */
    @Override
    public void onDownloadFinished(final String url, final int result) {
        if (url == null)
            return;

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //fragment is detached，直接返回
                if (!isAdded()) {
                    return;
                }

                synchronized (items) {
                    for (Object item : items) {
                        if(!(item instanceof DownloadTaskInfo)){
                            continue;
                        }

                        DownloadTaskInfo downloadTaskInfo = (DownloadTaskInfo)item;
                        // Entries are matched by download URL, and only the first match is
                        // updated.
                        if (!downloadTaskInfo.downloadUrl.equals(url)) {
                            continue;
                        }

                        // Result 0 moves the entry to state 5 with a full bar, so the next press
                        // installs or launches; any other result moves it to 3, which offers a
                        // redownload.
                        if (result == 0) {
                            downloadTaskInfo.retryCount = 5;
                            downloadTaskInfo.progress = downloadTaskInfo.size;
                        } else {
                            downloadTaskInfo.retryCount = 3;
                        }

                        // The row is refreshed only if its holder is on screen; otherwise the next
                        // bind reads the new state from the entry.
                        int position = items.indexOf(item);
                        GameViewHolder holder = (GameViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        if(holder != null) {
                            refreshItemView(FragmentGameCenter.this, downloadTaskInfo, holder);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Loads through the base class once, when the fragment is visible and its view is created;
     * later calls return early, while scrollToTopAndReload and onResume call super.reloadData to
     * reload anyway.
     */
    @Override
    public void reloadData() {
        if(!visibleToUser || !viewCreated || loaded){
            return;
        }

        super.reloadData();
        loaded = true;
    }

    /**
     * Sends the game-center request and parses the JSON reply into a SectionResponse; returns null
     * when the reply is empty or a JSONException is thrown.
     */
    @Override
    protected ValueHolder fetchPage(int pageIndex) {
        MangaApi api = new MangaApi();
        SectionResponse response = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("f", "func_getgamecenter");

            String jsonResponse = api.postToServer(jsonObject.toString());
            if (!TextUtils.isEmpty(jsonResponse) && !TextUtils.isEmpty(jsonResponse)) {
                response = new SectionResponse();

                JSONObject responseRoot = new JSONObject(jsonResponse);
                // A missing 'ret' gives -1, which onDataLoaded treats as a failed load.
                response.retCode = BukaUtils.optInt(responseRoot, "ret", -1);

                // The value of 'last' is read and discarded.
                BukaUtils.optLong(responseRoot, "last", 0);

                if(responseRoot.has("banner")) {
                    JSONArray array = responseRoot.getJSONArray("banner");
                    response.items = ControlItem.fromJsonArray(array);
                }

                if(responseRoot.has("hot")) {
                    JSONObject obj = responseRoot.getJSONObject("hot");
                    SectionDetail detail = new SectionDetail();
                    detail.name = BukaUtils.optString(obj, "title", "");
                    if(obj.has("expand")){
                        JSONObject expand = obj.getJSONObject("expand");
                        // The 'expand' object supplies the header link: text goes into url,
                        // ctrltype into count and ctrlparam into summary. Without it these keep
                        // SectionDetail's defaults.
                        detail.url = BukaUtils.optString(expand, "text", "");
                        detail.count = BukaUtils.optInt(expand, "ctrltype", 0);
                        detail.summary = BukaUtils.optString(expand, "ctrlparam", "");
                    }

                    if(obj.has("items")){
                        JSONArray array = obj.getJSONArray("items");
                        detail.items = ControlItem.fromJsonArray(array);
                    }
                    response.detail = detail;
                }

                if(responseRoot.has("rank")){
                    JSONObject obj = responseRoot.getJSONObject("rank");
                    SectionSummary summary = new SectionSummary();
                    summary.name = BukaUtils.optString(obj, "title", "");
                    if(obj.has("expand")){
                        JSONObject expand = obj.getJSONObject("expand");
                        summary.url = BukaUtils.optString(expand, "text", "");
                        summary.count = BukaUtils.optInt(expand, "ctrltype", 0);
                        summary.summary = BukaUtils.optString(expand, "ctrlparam", "");
                    }

                    if(obj.has("items")) {
                        JSONArray array = obj.getJSONArray("items");
                        // Each ranked item becomes an AppInfo3 with defaults for missing keys, and
                        // rawJson keeps the item as text.
                        summary.controls = new AppInfo3[array.length()];
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject item = array.getJSONObject(j);
                            AppInfo3 app = summary.controls[j] = new AppInfo3();
                            app.appId = BukaUtils.optInt(item, "appid", 0);
                            app.title = BukaUtils.optString(item, "name", "");
                            app.logoUrl = BukaUtils.optString(item, "logo", "");
                            app.downloadUrl = BukaUtils.optString(item, "downurl", "");
                            app.bootParam = BukaUtils.optString(item, "bootparam", "");
                            app.size = BukaUtils.optInt(item, "size", 0);
                            app.text = BukaUtils.optString(item, "summary", "");
                            app.rawJson = item.toString();

                            // rank is the item's index in the ranking array, starting at 0, and is
                            // what a click on the row reports.
                            app.rank = j;
                        }
                    }
                    response.summary = summary;
                }
            }
        } catch (JSONException e) {
            response = null;
        }

        if (response != null) {
            ValueHolder holder = new ValueHolder();
            // index carries the return code, and state 1 is set for every parsed reply.
            holder.index = response.retCode;
            holder.value = response;
            holder.checked = false;
            holder.state = 1;
            return holder;
        } else {
            return null;
        }
    }

    /**
     * Jumps to the first item, then lets scrollToTop report offset 0 once the jump has been laid
     * out, and reloads past the once-only gate in reloadData.
     */
    @Override
    public void scrollToTopAndReload() {
        recyclerView.scrollToPosition(0);
        recyclerView.post(this::scrollToTop);
        super.reloadData();
    }

    @Override
    public void attachHost(PageChangeListener listener) {
        this.callback = listener;
    }

    /**
     * Marks the matching entry as downloading (state 1, not finished) on the UI thread; ignored
     * while the service is not connected or when the URL is null.
     */
    @Override
    public void onDownloadStarted(final String url) {
        if (service != null && url != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    //fragment is detached，直接返回
                    if (!isAdded()) {
                        return;
                    }

                    synchronized (items) {
                        for (Object item : items) {
                            if(!(item instanceof DownloadTaskInfo)){
                                continue;
                            }

                            DownloadTaskInfo downloadTaskInfo = (DownloadTaskInfo)item;
                            if (!downloadTaskInfo.downloadUrl.equals(url)) {
                                continue;
                            }

                            downloadTaskInfo.retryCount = 1;
                            downloadTaskInfo.finished = false;

                            int position = items.indexOf(item);
                            GameViewHolder holder = (GameViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                            if(holder != null) {
                                refreshItemView(FragmentGameCenter.this, downloadTaskInfo, holder);
                            }
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Called with a download's progress and size. Refreshes the row at most once for each 80,000
     * units of progress, and returns false only when the entry has been marked finished.
     */
    @Override
    public boolean onDownloadProgress(String url, final int progress, final int size) {
        DownloadTaskInfo target = null;
        // This first lookup runs on the calling thread and picks the entry used for throttling and
        // for the return value.
        for(Object item: items){
            if(!(item instanceof DownloadTaskInfo)){
                continue;
            }

            DownloadTaskInfo downloadTaskInfo = (DownloadTaskInfo)item;
            if(downloadTaskInfo.downloadUrl.equals(url)){
                target = downloadTaskInfo;
                break;
            }
        }

        // An unknown URL returns true so that the service keeps notifying.
        if (target == null)
            return true;//继续通知

        //控制通知间隔
        int lastTime = lastClickTimes.get(target.appId);
        // Throttles by progress, not time: with 50,000 stored, a call at 120,000 (70,000 more) is
        // skipped, while one at 140,000 (90,000 more) is stored and refreshes the row.
        if (lastTime != 0) {
            if (progress - lastTime <= 80 * 1000) {
                return true;
            } else {
                lastClickTimes.put(target.appId, progress);
            }
        } else {
            lastClickTimes.put(target.appId, progress);
        }

        final DownloadTaskInfo finalTarget = target;
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //fragment is detached，直接返回
                if (!isAdded()) {
                    return;
                }

                synchronized (items) {
                    for (Object item : items) {
                        if(!(item instanceof DownloadTaskInfo)){
                            continue;
                        }

                        DownloadTaskInfo downloadTaskInfo = (DownloadTaskInfo)item;
                        if (!downloadTaskInfo.downloadUrl.equals(url)) {
                            continue;
                        }

                        // Both progress and size come from the callback, so size can differ from
                        // the value listed by the server.
                        downloadTaskInfo.progress = progress;
                        downloadTaskInfo.size = size;

                        int position = items.indexOf(item);
                        GameViewHolder holder = (GameViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        if(holder != null) {
                            refreshItemView(FragmentGameCenter.this, downloadTaskInfo, holder);
                        }
                        break;
                    }
                }
            }
        });
        // Read while the refresh is only posted, so it reflects the entry's state at call time.
        return !finalTarget.finished;
    }

    /**
     * When already at the top, tells the host offset 0 directly; otherwise it smooth-scrolls, and
     * the scroll listener reports offsets along the way.
     */
    public void scrollToTop() {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisiblePosition == 0) {
            if (callback != null) {
                callback.onPageChanged(1, 0);
            }
        } else {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    
    /**
     * Each time the page becomes visible, the update-tip flag is cleared, the last update time is
     * copied to the last open time and a sticky event is posted; then the visibility flag is
     * stored and the gated load is tried.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(tracker != null){
            tracker.onVisibilityChanged(isVisibleToUser);
        }

        if(isVisibleToUser) {
            PreferenceManager.getDefaultSharedPreferences(this.getContext()).edit().putBoolean("game_update_tips", false).commit();
            Context context = getContext();
            long lastUpdateTime = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong("game_last_update_time", 0);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("game_last_open_time", lastUpdateTime).commit();
            EventBus.getDefault().postSticky(new EmptyValue4());
        }

        if (recyclerView != null) {
            FileUtil.refreshScrollFix(recyclerView);
        }

        // Set before reloadData, which reads it.
        this.visibleToUser = isVisibleToUser;
        reloadData();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // May arrive before onAttach, when there is no tracker yet; pendingVisible carries the
        // value over.
        this.pendingVisible = visible;
        if(tracker != null){
            tracker.setEnabled(visible);
        }
    }

    /**
     * Marks the view as created; the load itself is not started here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tracker = new FragmentDurationTracker(this, "game_center");
        tracker.setEnabled(pendingVisible);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 10 dp to pixels once, for header padding.
        padding = ScreenUtil.dpToPx(10, getContext());
    }

    /**
     * Removes the download listener before unbinding, and clears the connection so that it is not
     * unbound twice; recyclerView must still be set here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (serviceConnection != null) {
            if (serviceConnection != null) {
                serviceConnection.unregister();
                getContext().unbindService(serviceConnection);
                serviceConnection = null;
            }
        }

        recyclerView.removeOnScrollListener(scrollListener3);
    }

    @Override
    public void onPause() {
        super.onPause();

        tracker.reportIfVisible();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 超过一天自动刷新
        long now = SystemClock.elapsedRealtime();
        // The first resume only records the time. A later resume reloads when more than 24 hours
        // (86,400,000 ms) of elapsed real time have passed since the recorded time, e.g. after 25
        // hours it reloads and records the new time, and after 23 hours it does nothing.
        if (lastResumeTime == 0) {
            lastResumeTime = now;
        } else if (Math.abs(now - lastResumeTime) > 24 * 60 * 60 * 1000) {
            super.reloadData();
            lastResumeTime = now;
        }

        tracker.startIfVisible();
    }


    /**
     * Sets up the list once the base view exists: the refresh spinner's start and end positions
     * are both moved down by the tab strip height plus the status bar height, then the layout
     * manager, adapter and scroll listener are attached.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int headerHeight = getResources().getDimensionPixelOffset(R.dimen.fragment_main_tab_strip_height);
        int offset = headerHeight + DocumentUtils.getStatusBarHeight(getContext());
        swipeRefresh.setProgressViewOffset(false, offset + swipeRefresh.getProgressViewStartOffset(),
            offset + swipeRefresh.getProgressViewStartOffset() + swipeRefresh.getProgressViewEndOffset());

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener3);
    }
}
