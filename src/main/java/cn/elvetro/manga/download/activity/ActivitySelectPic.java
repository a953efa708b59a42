/*
 * Lets the user pick images from the device's albums, one at a time or several up to a limit, and
 * returns the chosen paths as the "select_pic_item" string-list extra of the result Intent.
 * onCreate reads the mode and limit from the launching Intent, wires the views and starts
 * AlbumLoader through the LoaderManager. AlbumLoaderCallbacks.onLoadFinished then stores the album
 * list, reopens the bucket remembered in default shared preferences (or the first one) and
 * installs PicAdapter and AlbumAdapter. selectedPaths is the shared selection: onClick changes it,
 * updateItemView draws it, and onActivityResult replaces it with the preview screen's result.
 * Thumbnails load through Fresco; during fast scrolling, uncached tiles are left blank and marked,
 * so that loadVisibleImages can fill them later in scroll order.
 */
package cn.elvetro.manga.download.activity;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.manga.md.model.album.AlbumBucket;
import cn.elvetro.manga.md.model.album.AlbumManager;
import cn.elvetro.manga.md.model.album.ImageItem;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.handmark.pulltorefresh.library.R;

import app.cache.ImageComparator;
import app.cache.TimeComparator;
import app.support2.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A single instance handles clicks for every clickable view, including grid tiles, and also
 * receives the status box's retry callback.
 */
public class ActivitySelectPic extends BukaTranslucentActivity implements View.OnClickListener,ViewDownloadStatusBox.OnStatusBoxButtonListener {
    private ViewDownloadStatusBox statusBox;

    private LinearLayout sortPanel;
    private TextView sortTabOne,sortTabZero;
    private ListView albumList;
    private View overlay;
    private ImageView albumArrow,sortArrow;
    TextView bucketName;
    private TextView sortLabel;
    private RecyclerView picList;
    private TextView doneButton,tipText;


    /**
     * Points to the item list of the selected bucket itself, not a copy, so re-sorting a bucket's
     * list in setSortMode changes what the grid shows; adapter positions index into it.
     */
    ArrayList<ImageItem> items; //列表数据
    /**
     * Stays null until a load delivers a non-empty list. setSortMode treats index 0 as the
     * combined bucket and rebuilds it from all the others.
     */
    List<AlbumBucket> albums = null;  //相册分组列表
    /**
     * Set in onLoadFinished to the index of the remembered bucket, or 0 when no remembered name
     * matches.
     */
    int selectedAlbumIndex; //当前选中的相册下标
    PicAdapter picAdapter;
    AlbumAdapter albumAdapter;

    private GridLayoutManager layoutManager; //RecyclerView展示的网格样式

    private int selectMode = 0; // 选择照片方式，0 单选，1 多选
    /**
     * Forced to 1 in single mode; in multi mode it comes from the "select_count_max" extra,
     * defaulting to 9.
     */
    private int maxCount = 9; // 最多选择几张照片
    /**
     * Ordered by time of selection; each path's index plus one is the number drawn on its tile,
     * and onActivityResult can replace the whole list.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * thumbSize fills one grid column and albumThumbSize (60dp) sizes album covers; both are also
     * the decode size passed to Fresco's ResizeOptions.
     */
    private int thumbSize,albumThumbSize;      //图片缩放尺寸

    /**
     * Kept so that repeated over-limit taps cancel the previous toast instead of queueing another
     * one.
     */
    private Toast toast;
    /**
     * Tiles skipped while this is true are tagged false in bindThumbnail, and loadVisibleImages
     * later loads exactly those tiles.
     */
    boolean fastScrolling = false; //快速滚动时不加载未缓存的图片
    /**
     * Set in onBindViewHolder by comparing the bound position with the previous one.
     */
    private boolean scrollingDown = true; //是否向下滚动，决定可见图片的加载顺序

    /**
     * 0 sorts by ImageComparator and 1 by TimeComparator in sortItems; the value at loader
     * creation is also passed to AlbumLoader.
     */
    private int sortMode = 0;  //排序模式

    private AlbumLoaderCallbacks loaderCallbacks;
    private AlbumLoader albumLoader;
    public static final int LOADER_ID = 0;  // 加载本地图片数据Loader

    @Override
    public void onClick(View v) {
        // Grid tiles and their check areas carry their adapter position as the view tag, set in
        // updateItemView; the other cases are fixed views wired in onCreate.
        switch (v.getId()){
            case R.id.album_overlay:  //点击遮罩层，隐藏弹出的菜单
                if(albumList.isShown()){ //相册列表正在显示
                    hideAlbumList();
                }
                if(sortPanel.isShown()){  //排序下拉菜单正在显示
                    hideSortPanel();
                }
                break;
            case R.id.select_album:  //显示相册列表
                // The two drop-downs are exclusive: a tap on one while the other is open is
                // ignored, and the overlay or back key has to close the open one first.
                if(sortPanel.isShown()){
                    return;
                }
                if(!albumList.isShown()){
                    // fillAfter keeps the arrow flipped after the animation ends; hideAlbumList
                    // then rotates it from 180 to 360 so that it ends upright.
                    RotateAnimation ra = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    ra.setDuration(300);
                    ra.setFillAfter(true);
                    albumArrow.startAnimation(ra);

                    AlphaAnimation aa = new AlphaAnimation(0, 1);
                    aa.setDuration(300);
                    overlay.setAnimation(aa);
                    overlay.setVisibility(View.VISIBLE);

                    // The list slides in from one parent height below its final position to its
                    // normal place over 300ms while the overlay fades in.
                    TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_PARENT, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
                    ta.setDuration(300);
                    albumList.setAnimation(ta);
                    albumList.setVisibility(View.VISIBLE);
                }else{   //相册列表正在显示，隐藏
                    hideAlbumList();
                }
                break;
            case R.id.select_sort:  //显示排序下拉菜单
                if(albumList.isShown()){
                    return;
                }
                if(!sortPanel.isShown()){
                    RotateAnimation ra = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    ra.setDuration(300);
                    ra.setFillAfter(true);
                    sortArrow.startAnimation(ra);

                    AlphaAnimation aa = new AlphaAnimation(0, 1);
                    aa.setDuration(300);
                    overlay.setAnimation(aa);
                    overlay.setVisibility(View.VISIBLE);

                    TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_PARENT, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
                    ta.setDuration(300);
                    sortPanel.setAnimation(ta);
                    sortPanel.setVisibility(View.VISIBLE);
                }else{
                    hideSortPanel();
                }
                break;
            case R.id.done: //确定
                // Finishing needs at least one selected path; the current album name is saved
                // first so that the next launch reopens it.
                if(selectedPaths.size() > 0){
                    saveSelectedAlbum();
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_pic_item", selectedPaths));
                    finish();
                }else{
                    Toast.makeText(this,getString(R.string.msg_select_picture_none),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.preview:
                // Preview builds ImageItems that hold only the selected paths, and it is blocked
                // while the album list covers the grid.
                if(selectedPaths.size() > 0 && !albumList.isShown()){
                    //图片预览，传递图片路径，选择的图片，选择下标，最大限制
                    ArrayList<ImageItem> previewItems = new ArrayList<ImageItem>();
                    for(String path : selectedPaths){
                        ImageItem item = new ImageItem();
                        item.path = path;
                        previewItems.add(item);
                    }
                    // Started with request code 10, the same code onActivityResult checks to take
                    // back the edited selection.
                    ActivitySelectPicPreview.start(this,selectedPaths,true,previewItems,null,0,maxCount,selectMode,0,10);
                }
                break;
            case R.id.select_item:  //单击某张图片进行预览
                // The tag is the adapter position stored by updateItemView on the last bind.
                int position = (Integer)v.getTag();
                // In single mode a tap on a tile is the whole selection: the list is reset to that
                // one path and returned at once.
                if(selectMode == 0){
                    selectedPaths.clear();
                    selectedPaths.add(items.get(position).path);
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_pic_item", selectedPaths));
                    finish();
                }else{
                    if(!albumList.isShown()){
                        // This local shadows the bucketName TextView field; it takes the name of a
                        // bucket flagged selected, or stays empty if none is.
                        String bucketName = "";
                        //设置当前相册名称
                        for(AlbumBucket bucket : albums){
                            if(bucket.selected){
                                bucketName = bucket.name;
                            }
                        }
                        ActivitySelectPicPreview.start(this, selectedPaths, false, null,bucketName, position, maxCount,selectMode,sortMode, 10);
                    }
                }
                break;
            case R.id.check_area:
                position = (Integer)v.getTag();
                ImageItem item = items.get(position);
                if(!albumList.isShown()){
                    // Removing a path shifts the numbers of every later pick, so all attached
                    // tiles are redrawn; for example, with A, B and C picked as 1, 2 and 3,
                    // removing A makes B 1 and C 2.
                    if(selectedPaths.contains(item.path)){  //列表中包含此图片，移除
                        selectedPaths.remove(item.path);
                        refreshItemViews();
                    }else{
                        // Appending leaves the existing numbers unchanged, so only the tapped tile
                        // needs redrawing; it shows the new size as its number.
                        if(selectedPaths.size() < maxCount){
                            selectedPaths.add(item.path);
                            PicViewHolder holder = (PicViewHolder)picList.findViewHolderForAdapterPosition(position);
                            if(holder != null){
                                updateItemView(position,item,holder);
                            }
                        }else{
                            // The older toast is cancelled before a new one is made, so rapid taps
                            // show one message rather than a queue.
                            if(toast == null){
                                toast = Toast.makeText(this,getString(R.string.msg_max_select_count,maxCount),Toast.LENGTH_SHORT);
                            }else{
                                toast.cancel();
                                toast = Toast.makeText(this,getString(R.string.msg_max_select_count,maxCount),Toast.LENGTH_SHORT);
                            }
                            toast.show();
                        }
                    }
                    // Runs after a removal, an addition, or a refused addition at the limit, so
                    // the label always matches selectedPaths.
                    updateCountText();
                }
                break;
            // The time tab maps to mode 1 and the title tab to mode 0; the panel is closed before
            // the grid is re-sorted.
            case R.id.sort_time:
                hideSortPanel();
                setSortMode(1);
                break;
            case R.id.sort_title:
                hideSortPanel();
                setSortMode(0);
                break;
        }
    }

    /**
     * 隐藏相册列表
     */
    final void hideAlbumList() {
        // Reverses the opening animations: the arrow turns from 180 back to 360, the shared
        // overlay fades out, and the list slides down by its own height before becoming GONE.
        RotateAnimation ra = new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(300);
        ra.setFillAfter(true);
        albumArrow.startAnimation(ra);

        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(300);
        overlay.setAnimation(aa);
        overlay.setVisibility(View.GONE);

        TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
        ta.setDuration(300);
        albumList.setAnimation(ta);
        albumList.setVisibility(View.GONE);
    }

    /**
     * 隐藏排序下拉菜单
     */
    private void hideSortPanel(){
        // Same closing sequence as hideAlbumList, applied to the sort panel and its arrow while
        // sharing the same overlay.
        RotateAnimation ra = new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(300);
        ra.setFillAfter(true);
        sortArrow.startAnimation(ra);

        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(300);
        overlay.setAnimation(aa);
        overlay.setVisibility(View.GONE);

        TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
        ta.setDuration(300);
        sortPanel.setAnimation(ta);
        sortPanel.setVisibility(View.GONE);
    }

    /**
     * 更新选择状态
     */
    private void refreshItemViews(){
        // findViewHolderForAdapterPosition returns null for tiles that are not attached, so only
        // on-screen tiles change here; the others pick up the state when onBindViewHolder calls
        // updateItemView.
        int size = items.size();
        PicViewHolder holder;
        ImageItem item;

        for(int i=0;i<size;i++){
            holder = (PicViewHolder)picList.findViewHolderForAdapterPosition(i);
            item = items.get(i);
            if(holder != null){
                updateItemView(i,item,holder);
            }
        }
    }

    /**
     * 更新单个项的选择状态
     */
    private void updateItemView(int position, ImageItem item,PicViewHolder holder){
        // In multi mode a selected tile shows a circle icon plus its 1-based pick number; single
        // mode only swaps the check icon and never uses orderText.
        if(selectedPaths.contains(item.path)){
            if(selectMode == 0){
                holder.checkIcon.setImageResource(R.mipmap.icon_pic_select);
            }else{
                holder.checkIcon.setImageResource(R.mipmap.icon_select_cicle);
                holder.orderText.setVisibility(View.VISIBLE);
                holder.orderText.setText(String.valueOf(selectedPaths.indexOf(item.path)+1));
            }
        }else{
            if(selectMode == 0){
                holder.checkIcon.setImageResource(R.mipmap.icon_pic_unselect);
            }else{
                holder.checkIcon.setImageResource(R.mipmap.icon_pic_unselect);
                holder.orderText.setVisibility(View.GONE);
            }
        }
        // Tags and listeners are reset on every bind, because recycled holders move to new
        // positions and a stale tag would select the wrong item.
        holder.itemContainer.setTag(position);
        holder.itemContainer.setOnClickListener(this);
        //多选需要单独处理索引列
        if(selectMode == 1){
            holder.checkArea.setTag(position);
            holder.checkArea.setOnClickListener(this);
        }
    }

    /**
     * 保存当前相册名称，下次打开直接进入
     */
    final void saveSelectedAlbum(){
        // Stores the name of the first bucket flagged selected under "select_image_bucket", the
        // key onLoadFinished reads to reopen it; commit writes synchronously before finish.
        if(this.albums!=null&&this.albums.size()>0){
            for(AlbumBucket bucket:this.albums){
                if(bucket.selected){
                    String name = bucket.name;
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putString("select_image_bucket", name).commit();
                    break;
                }
            }
        }
    }

    /**
     * 修改排序模式
     * @param mode 1 按添加时间排序  0 按图片名称排序
     */
    private void setSortMode(int mode){
        // Tab colours and the label are updated on every call, even when the mode is unchanged,
        // which is how the call in onCreate sets up the initial labels.
        if(mode == 1){
            sortTabOne.setTextColor(getResources().getColor(R.color.text_highlight));
            sortTabZero.setTextColor(getResources().getColor(R.color.text_title));
            sortLabel.setText(getString(R.string.label_sort_list_time));
        }else{
            sortTabOne.setTextColor(getResources().getColor(R.color.text_title));
            sortTabZero.setTextColor(getResources().getColor(R.color.text_highlight));
            sortLabel.setText(getString(R.string.label_sort_list_title));
        }
        // sortMode itself only changes once albums exist; before the first load, only the labels
        // change.
        if(sortMode != mode){ //排序模式发生变化
            if(albums != null && !albums.isEmpty()){
                sortMode = mode;
                //重新设置数据源，重新排序
                albums.get(0).items.clear();
                for(int i=1;i<albums.size();i++){
                    sortItems(albums.get(i).items);
                    albums.get(0).items.addAll(albums.get(i).items);
                }
                sortItems(albums.get(0).items);
                picAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 修改数据源排序模式
     */
    private void sortItems(List<ImageItem> items){
        try{
            // An IllegalArgumentException from a comparator is caught and printed, so a comparator
            // inconsistency does not crash the screen.
            Collections.sort(items,sortMode==0?(new ImageComparator()):(new TimeComparator()));
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    /**
     * In multi mode the done button gets the current count and the limit as format arguments; with
     * nothing picked it falls back to the plain label and the tip is hidden.
     */
    private void updateCountText(){
        if(selectedPaths.size() > 0){
            doneButton.setText(getString(R.string.label_button_select_done, selectedPaths.size(), maxCount));
            tipText.setText(getString(R.string.msg_preview_select_done, selectedPaths.size()));
            tipText.setVisibility(View.VISIBLE);
        }else{
            doneButton.setText(getString(R.string.label_button_select));
            tipText.setText(getString(R.string.msg_preview_normal));
            tipText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches both preview launches. The preview's returned list replaces the
        // selection entirely, then tiles and counts are redrawn.
        if(requestCode == 10 && resultCode==RESULT_OK){
            //刷新选择状态，更新数量显示
            selectedPaths = data.getStringArrayListExtra("select_pic_item");
            refreshItemViews();
            updateCountText();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drop-down first; only when neither is shown is the album remembered
        // and the screen left.
        if(albumList.isShown()){ //相册列表正在显示
            hideAlbumList();
        }else if(sortPanel.isShown()){  //排序下拉菜单正在显示
            hideSortPanel();
        }else{
            saveSelectedAlbum();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic);

        // Any value other than 0 takes the multi-select branch here, reading the limit from the
        // Intent.
        this.selectMode = getIntent().getIntExtra("select_mode", 0);
        if(selectMode == 0){ //单选
            maxCount = 1;
        }else{
            maxCount = getIntent().getIntExtra("select_count_max", 9);
            if(maxCount<=0){ //选择最大数不正常，关闭
                finish();
            }
        }
        // Subtracts four 4dp gaps from the screen width and splits the rest into three columns; at
        // 1080px wide and 3x density: (1080 - 4 * 12) / 3 = 344px.
        thumbSize = (getResources().getDisplayMetrics().widthPixels - ScreenUtil.dpToPx(4.0f, this) * 4)/3;
        albumThumbSize = ScreenUtil.dpToPx(60.0f, this);
        loaderCallbacks = new AlbumLoaderCallbacks();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new SelectPicCloseListener(this));
        doneButton = (TextView)findViewById(R.id.done);
        LinearLayout selectAlbum = (LinearLayout)findViewById(R.id.select_album);
        bucketName = (TextView)findViewById(R.id.bucket_name);
        albumArrow = (ImageView)findViewById(R.id.album_arrow);
        LinearLayout selectSort = (LinearLayout)findViewById(R.id.select_sort);
        sortLabel = (TextView)findViewById(R.id.sort_label);
        sortArrow = (ImageView)findViewById(R.id.sort_arrow);
        LinearLayout preview = (LinearLayout)findViewById(R.id.preview);
        tipText = (TextView)findViewById(R.id.select_tips);
        tipText.setVisibility(View.GONE);

        if(selectMode == 0){ //Single select mode is no done button
            doneButton.setVisibility(View.GONE);
        }else{
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setOnClickListener(this);
        }
        findViewById(R.id.close).setOnClickListener(this);
        selectAlbum.setOnClickListener(this);
        selectSort.setOnClickListener(this);
        preview.setOnClickListener(this);

        this.picList = (RecyclerView)findViewById(R.id.img_list);
        // Three columns, matching the divisor used for thumbSize above.
        layoutManager = new GridLayoutManager(this,3);
        picList.setLayoutManager(layoutManager);
        picList.addOnScrollListener(new SelectPicScrollListener(this));

        this.overlay = findViewById(R.id.album_overlay);
        overlay.setVisibility(View.GONE);
        overlay.setOnClickListener(this);
        this.albumList = (ListView)findViewById(R.id.picture_album_list);
        albumList.setVisibility(View.GONE);
        albumList.setOnItemClickListener(new SelectPicItemClickListener(this));

        sortPanel = (LinearLayout)findViewById(R.id.sort_panel);
        sortPanel.setVisibility(View.GONE);
        sortTabOne = (TextView)findViewById(R.id.sort_time);
        sortTabZero = (TextView)findViewById(R.id.sort_title);
        sortTabOne.setOnClickListener(this);
        sortTabZero.setOnClickListener(this);
        // With sortMode still 0 and albums null, this call only sets the tab colours and the
        // label.
        setSortMode(sortMode);

        this.statusBox = (ViewDownloadStatusBox)findViewById(R.id.status_box);
        statusBox.setIDownloadStatusBoxBtn(this);
        // initLoader calls onCreateLoader, then the loader's onStartLoading, which forces a
        // background load and shows the loading state.
        getLoaderManager().initLoader(LOADER_ID,null,loaderCallbacks);
    }

    @Override
    public void onRetry(int stateIndex) {
        if(loaderCallbacks != null) {
            // An empty or failed load keeps its loader, which initLoader would only hand back
            // with its old result; it is destroyed first so the albums load again.
            getLoaderManager().destroyLoader(LOADER_ID);
            getLoaderManager().initLoader(LOADER_ID, null, loaderCallbacks);
        }
    }

    /**
     * RecyclerView适配器
     */
    class PicAdapter extends RecyclerView.Adapter{
        /**
         * The position bound most recently, compared with each new bind to guess the scroll
         * direction.
         */
        private int lastPosition;

        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding position 30 after 27 gives true; binding 12 after 27 gives false, so
            // loadVisibleImages then walks from the bottom up.
            scrollingDown = position >= lastPosition;
            lastPosition = position;

            ImageItem item = items.get(position);
            PicViewHolder picHolder = (PicViewHolder)holder;
            // The thumbnail is bound before the selection state, and both read the same item from
            // items.
            bindThumbnail(ActivitySelectPic.this,item,picHolder);
            updateItemView(position,item,picHolder);
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.list_item_pic_adpater, parent, false);
            PicViewHolder holder = new PicViewHolder(view);
            holder.itemContainer = (RelativeLayout)view.findViewById(R.id.select_item);
            holder.thumb = (SimpleDraweeView)view.findViewById(R.id.thumb);
            holder.checkArea = (RelativeLayout)view.findViewById(R.id.check_area);
            holder.checkIcon = (ImageView)view.findViewById(R.id.check);
            holder.orderText = (TextView)view.findViewById(R.id.order_text);
            // Single-mode tiles have no check area, because a tap on the tile itself returns the
            // result.
            if(selectMode == 0){
                holder.checkArea.setVisibility(View.GONE);
            }else{
                holder.checkArea.setVisibility(View.VISIBLE);
            }

            // Every tile is a thumbSize square, so three tiles plus the gaps fill the screen
            // width.
            ViewGroup.LayoutParams params = holder.thumb.getLayoutParams();
            params.width = thumbSize;
            params.height = thumbSize;
            holder.thumb.requestLayout();
            return holder;
        }

        public PicAdapter(){

        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * 加载展示图片缩略图
     */
    static void bindThumbnail(ActivitySelectPic act,ImageItem item,PicViewHolder holder){
        // Fresco parses the stored path as a Uri. While fastScrolling is set and the bitmap is not
        // in the memory cache, the tile is cleared and tagged false; otherwise a request resized
        // to thumbSize is built, reusing the old controller, and the tile is tagged true.
        Uri uri = Uri.parse(item.path);
        //快速滑动过程中，图片不在内存缓存中，不加载
        if(act.fastScrolling && !Fresco.getImagePipeline().isInBitmapMemoryCache(uri)){
            holder.thumb.setImageURI((String) null);
            holder.thumb.setTag(false);
        }else{
            ImageRequest requestThumb = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(act.thumbSize, act.thumbSize))
                    .build();

            PipelineDraweeController controller =
                    Fresco.newDraweeControllerBuilder()
                            .setOldController(holder.thumb.getController()).setAutoPlayAnimations(true)
                    .setImageRequest(requestThumb)
                    .build();
            holder.thumb.setController(controller);
            holder.thumb.setTag(true);
        }
    }

    /**
     * 加载展示可见图片
     */
    static void loadVisibleImages(ActivitySelectPic act){
        // Loads thumbnails for visible tiles still tagged false, walking in scroll direction: with
        // positions 12 to 20 visible while scrolling up, the order is 20, 19, ... 12.
        int firstVisibleIndex = act.layoutManager.findFirstVisibleItemPosition();
        int lastVisibleIndex = act.layoutManager.findLastVisibleItemPosition();

        // A negative first position or last < first means the layout has no visible items, so
        // nothing is loaded.
        if(lastVisibleIndex >= firstVisibleIndex && firstVisibleIndex >=0){
            int count = lastVisibleIndex - firstVisibleIndex + 1;

            int correct,step;
            if(act.scrollingDown){
                step = 1;
                correct = firstVisibleIndex;
            }else{  //向上滚动时从底部开始进行展示
                step = -1;
                correct = lastVisibleIndex;
            }
            for(int i=0;i<count;i++) {
                int visibleIndex = correct + i * step;
                if(visibleIndex < 0) {
                    continue;
                }
                PicViewHolder holder = (PicViewHolder)act.picList.findViewHolderForAdapterPosition(visibleIndex);
                ImageItem item = act.items.get(visibleIndex);
                //是否已经加载
                if (!(Boolean)holder.thumb.getTag()) {
                    Uri uri = Uri.parse(item.path);
                    ImageRequest requestThumb = ImageRequestBuilder.newBuilderWithSource(uri)
                            .setResizeOptions(new ResizeOptions(act.thumbSize, act.thumbSize))
                            .build();
                    PipelineDraweeController controller =
                            Fresco.newDraweeControllerBuilder()
                                    .setOldController(holder.thumb.getController())
                            .setImageRequest(requestThumb)
                            .build();

                    holder.thumb.setController(controller);
                    holder.thumb.setTag(true);
                }
            }
        }
    }

    /**
     * 多媒体ViewHolder
     *
     */
    class PicViewHolder extends RecyclerView.ViewHolder{
        /**
         * Assigned by onCreateViewHolder right after construction, not inside the constructor.
         */
        public SimpleDraweeView thumb;
        public ImageView checkIcon;
        public TextView orderText;
        public RelativeLayout itemContainer,checkArea;

        public PicViewHolder(View view) {
            super(view);
        }
    }

    /**
     * 相册列表适配器
     */
    class AlbumAdapter extends BaseAdapter{

        /**
         * The count is 0 until onLoadFinished sets albums, so the list stays empty before the
         * first load.
         */
        public int getCount() {
            return albums==null ? 0 : albums.size();
        }

        public Object getItem(int position) {
            return albums==null ? null : items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumViewHolder holder;
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.list_item_album_adapter, parent, false);
                holder = new AlbumViewHolder();
                holder.cover = (SimpleDraweeView)convertView.findViewById(R.id.cover);
                holder.nameText = (TextView)convertView.findViewById(R.id.album_name);
                holder.checkIcon = (ImageView)convertView.findViewById(R.id.check_icon);
                convertView.setTag(holder);
            }else{
                holder = (AlbumViewHolder)convertView.getTag();
            }

            // The cover is the first image of the bucket, decoded at albumThumbSize; an empty
            // bucket clears any cover left on a recycled row.
            AlbumBucket album = albums.get(position);
            if(album.items != null && album.items.size() > 0){
                ImageRequest coverRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(album.items.get(0).path))
                        .setResizeOptions(new ResizeOptions(albumThumbSize, albumThumbSize))
                        .build();

                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(holder.cover.getController())
                        .setImageRequest(coverRequest)
                        .setAutoPlayAnimations(true)
                        .build();
                holder.cover.setController(controller);
            }else {
                holder.cover.setImageURI((String) null);
            }
            holder.nameText.setText(album.name);

            // The check icon marks buckets flagged selected, the same flag saveSelectedAlbum and
            // the select_item case read.
            if(album.selected){
                holder.checkIcon.setVisibility(View.VISIBLE);
            }else{
                holder.checkIcon.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * 相册列表Item ViewHolder
     */
    private class AlbumViewHolder{
        public SimpleDraweeView cover;
        public TextView nameText;
        public ImageView checkIcon;
    }

    /**
     * 加载器回调
     */
    private class AlbumLoaderCallbacks implements LoaderManager.LoaderCallbacks{
        /**
         * A single AlbumLoader is kept in the field and returned again after destroyLoader, so the
         * sortMode given at first creation stays its albumIndex.
         */
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            if(albumLoader == null) {
                albumLoader = new AlbumLoader(ActivitySelectPic.this, statusBox, sortMode);
            }
            return albumLoader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // Unchecked cast of the loader's Object result; null and empty results both take the
            // else branch.
            List<AlbumBucket> dataList = (List<AlbumBucket>)data;
            if(dataList!=null && dataList.size()>0){
                albums = dataList;
                // An empty default means no bucket was remembered, so the search is skipped and
                // the first bucket is used.
                String defaultBucket = PreferenceManager.getDefaultSharedPreferences(ActivitySelectPic.this).getString("select_image_bucket", "");
                boolean found = false;
                if(!TextUtils.isEmpty(defaultBucket)){
                    for(AlbumBucket bucket : albums){
                        // Matches by exact name and stops at the first match; buckets with empty
                        // names are never matched.
                        if(!TextUtils.isEmpty(bucket.name) && bucket.name.equals(defaultBucket)){
                            bucket.selected = true;
                            items = bucket.items;
                            selectedAlbumIndex = albums.indexOf(bucket);
                            bucketName.setText(bucket.name);
                            found = true;
                            break;
                        }
                    }
                }
                // Falls back to bucket 0, which is also the bucket setSortMode rebuilds from all
                // the others.
                if(!found){
                    albums.get(0).selected = true;
                    items = albums.get(0).items;
                    selectedAlbumIndex = 0;
                    bucketName.setText(albums.get(0).name);
                }

                // Adapters are created only after items and albums are set, because their counts
                // read those fields.
                picAdapter = new PicAdapter();
                picList.setAdapter(picAdapter);
                albumAdapter = new AlbumAdapter();
                albumList.setAdapter(albumAdapter);

                // After a successful load the loader is released; the data lives on in albums and
                // items.
                getLoaderManager().destroyLoader(LOADER_ID);
                if (statusBox != null) {
                    statusBox.hideBox();
                }
            }else{  //空列表或者加载失败
                // Only the empty text is shown here; the loader is left in place, and onRetry
                // destroys it before loading again.
                if(statusBox != null){
                    statusBox.showEmptyText(getString(R.string.status_empty));
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * 从相册中加载数据到内存
     */
    private static class AlbumLoader extends AsyncTaskLoader{
        /**
         * Passed to AlbumManager.getAlbums; the callbacks construct it with the current sortMode.
         */
        private int albumIndex;
        private ViewDownloadStatusBox statusBox;

        @Override
        public void deliverResult(Object data) {
            // Casts the result to the album list before passing it to the base class for delivery.
            super.deliverResult((List<AlbumBucket>) data);
        }

        /**
         * Runs on AsyncTaskLoader's background thread; the manager singleton is initialised with
         * the loader's context before each query.
         */
        @Override
        public Object loadInBackground() {
            List<AlbumBucket> list;
            AlbumManager manager = AlbumManager.getInstance();
            manager.init(getContext());
            list = manager.getAlbums(albumIndex);
            return list;
        }

        @Override
        protected void onReset() {
            super.onReset();
        }

        /**
         * 开始加载并显示加载进度
         */
        @Override
        protected void onStartLoading() {
            // forceLoad is called on every start, so each start queries the albums again instead
            // of checking for a kept result; the status box shows loading meanwhile.
            forceLoad();
            if(statusBox != null){
                statusBox.showLoading();
            }
        }

        /**
         * 取消加载
         */
        @Override
        protected void onStopLoading() {
            // A stop cancels any load still in progress.
            cancelLoad();
        }

        /**
         * The static class holds the status box through this field rather than through a reference
         * to the activity.
         */
        public AlbumLoader(Context context, ViewDownloadStatusBox statusBox, int albumIndex) {
            super(context);
            this.statusBox = statusBox;
            this.albumIndex = albumIndex;
        }
    }
}
