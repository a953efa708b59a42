/*
 * Shows a manga preview in a bottom sheet that slides over the previous screen, and lets the user
 * add it to favorites, open the detail page or continue reading. onCreate reads the preview id
 * from the intent, sets up the sheet and starts PreviewLoadTask, which posts a request on a worker
 * thread and parses the reply into a PreviewInfo. On success, showPreview stores that info, adds
 * the preview web fragment and syncs the favorite button, then a ChapterOrderLoader is started.
 * previewInfo stays null until a load succeeds, so every handler that uses it checks for null
 * first. Hiding the sheet, whether by back, an outside tap or the toolbar, finishes the activity
 * through SheetCallback.
 */
package cn.elvetro.manga.download.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.ChapterOrderLoader;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaInfo2;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.md.model.notice.NotificationHolder;
import cn.elvetro.manga.md.model.notice.PreviewInfo;
import cn.elvetro.manga.md.model.values.Point2;
import cn.elvetro.manga.ui.ActivityBukaReader;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.FragmentBaseWeb;
import cn.elvetro.manga.ui.FragmentPreviewMangaWeb;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPreviewManga extends BukaTranslucentActivity implements ViewDownloadStatusBox.OnStatusBoxButtonListener, FragmentBaseWeb.WebViewListener, FragmentPreviewMangaWeb.PreviewMangaHost {
    /**
     * Set only by showPreview; the collect, detail and continue-reading actions do nothing while
     * it is null.
     */
    private PreviewInfo previewInfo;
    MangaInfo2 mangaExtra;
    /**
     * Server id of the preview, from the "pid" extra; NOT_SET (0) makes onCreate finish at once.
     */
    private int previewId;
    private int referSource;
    private String referParam;
    private BottomSheetBehavior bottomSheetBehavior;
    @BindView(R.id.touch_outside)
    View touchOutsideView;
    @BindView(R.id.status_bar_bg)
    View statusBarBgView;
    @BindView(R.id.bottom_sheet)
    View bottomSheetView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.collect)
    Button collectBtn;
    @BindView(R.id.status_box)
    ViewDownloadStatusBox statusBox;
    private boolean isCollected = false;
    public static final int NOT_SET = 0;

    /**
     * Ties the activity's lifetime and the swipe-back gesture to the sheet's state.
     */
    private class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // 根据滑动位置调整外部遮罩透明度
            int alpha = (int)((slideOffset + 1) / 2f * 150f);
            // Puts alpha in the top byte over black RGB, e.g. 75 gives 0x4B000000.
            int color = alpha << 24 | 0x00000000;
            touchOutsideView.setBackgroundColor(color);
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Reaching hidden is the only way this screen closes itself, so back and outside taps
            // only need to hide the sheet.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                ActivityPreviewManga.this.finish();

                // 设置转场动画
                overridePendingTransition(0, R.anim.slide_bottom_out);
            }

            // Swipe-back is allowed only while fully expanded, so the gesture does not fight the
            // sheet drag while it is collapsed.
            if(newState == BottomSheetBehavior.STATE_EXPANDED){
                getSwipeBackLayout().setEnableGesture(true);
            }else {
                getSwipeBackLayout().setEnableGesture(false);
            }
        }
    }

    private void showCollectToast(boolean isAdd) {
        Toast toast = Toast.makeText(this, getString(isAdd ? R.string.fav_toast_add : R.string.fav_toast_del), Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onInsetsChanged(int left, int top, int right, int bottom) {
        // Sizes the status bar background to the top inset so the sheet content starts below the
        // status bar.
        statusBarBgView.getLayoutParams().height = top;
        statusBarBgView.requestLayout();
    }

    /**
     * Fetches the preview on the thread pool and hands the parsed result to showPreview on the UI
     * thread.
     */
    private class PreviewLoadTask extends ThreadPoolTask<Void, Void, NotificationHolder> {
        private int mangaId;

        public PreviewLoadTask(int mangaId) {
            this.mangaId = mangaId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            statusBox.showLoading();
        }

        @Override
        protected NotificationHolder doInBackground(Void... voids) {
            MangaApi mangaApi = new MangaApi();
            JSONObject jo = new JSONObject();
            // The request body is {"f":"func_user_recom","id":mangaId}.
            try {
                jo.put("f", "func_user_recom");
                jo.put("id", mangaId);
            }catch (JSONException ex){
                return null;
            }

            String data = jo.toString();
            String result = mangaApi.postToServer(data);
            // An empty reply, unparsable JSON or a failure while building the request all return
            // null, and onPostExecute shows the retry box.
            if(TextUtils.isEmpty(result)){
                return null;
            }

            JSONObject node = BukaUtils.parseJsonObject(result);
            if(node == null){
                return null;
            }

            NotificationHolder notificationHolder = new NotificationHolder();
            notificationHolder.retCode = BukaUtils.optInt(node, "ret", 0);
            notificationHolder.msg = BukaUtils.optString(node, "msg", "");
            PreviewInfo previewInfo = new PreviewInfo();
            BukaUtils.optInt(node, "id", 0);
            previewInfo.mangaId = BukaUtils.optInt(node, "mid", 0);
            previewInfo.chapterId = BukaUtils.optInt(node, "cid", 0);
            JSONObject mangaInfo = BukaUtils.optJsonObject(node, "mangainfo");
            if(mangaInfo != null){
                previewInfo.name = BukaUtils.optString(mangaInfo, "name", "");
                previewInfo.logo = BukaUtils.optString(mangaInfo, "logo", "");
                // The logo directory gets a trailing slash so a file name can be appended to it
                // directly.
                previewInfo.logoDir = BukaUtils.withTrailingSlash(BukaUtils.optString(mangaInfo, "logodir", ""));
                previewInfo.lastUpCid = BukaUtils.optInt(mangaInfo, "lastupcid", 0);
                previewInfo.lastUpTimeEx = BukaUtils.optString(mangaInfo, "lastuptimeex", "");
                previewInfo.readMode = BukaUtils.optInt(mangaInfo, "readmode3", 0);
            }
            previewInfo.title = BukaUtils.optString(node, "title", "");
            BukaUtils.optString(node, "subtitle", "");
            JSONArray picsNode = BukaUtils.optJsonArray(node, "pics");
            // With no "pics" array, pics keeps its default value.
            if(picsNode != null){
                int len = picsNode.length();
                previewInfo.pics = new String[len];
                for (int i = 0; i < len; i++){
                    previewInfo.pics[i] = BukaUtils.optStringAt(picsNode, i, "");
                }
            }
            BukaUtils.optInt(node, "userid", 0);
            BukaUtils.optString(node, "nickname", "");
            BukaUtils.optString(node, "avatar", "");
            BukaUtils.optString(node, "discuss", "");
            previewInfo.previewUrl = BukaUtils.optString(node, "preview", "");
            notificationHolder.sender = previewInfo;
            return notificationHolder;
        }

        @Override
        protected void onPostExecute(NotificationHolder holder) {
            super.onPostExecute(holder);
            // A nonzero "ret" also counts as failure; retry id 0 routes back to onRetry, which
            // restarts this task.
            if(holder == null || holder.retCode != 0 || holder.sender == null){
                statusBox.hideBox();
                statusBox.showErrorWithRetry(R.string.prompt_nodata, R.string.reload, 0);
            }else {
                showPreview(ActivityPreviewManga.this, holder.sender);
                // Chapter order is loaded only after the preview is shown, since it needs the
                // manga id from the reply.
                new ChapterOrderLoader(holder.sender.mangaId, new PreviewLoadCallback(ActivityPreviewManga.this)).executeOnThreadPool();
            }
        }
    }

    @OnClick(R.id.touch_outside)
    void onClickTouchOutside() {
        closeBottomSheet();
    }


    @OnClick(R.id.collect)
    void onClickCollect(){
        if(null == previewInfo){
            return;
        }

        // Both branches report the event with action 2 (remove) or 1 (add) even when the favorite
        // call returns false; the flag, icon and toast change only on success.
        if(isCollected){
            if(BukaUtils.applyFavorite(this, previewInfo.mangaId, true)){
                isCollected = false;
                updateCollectButton();
                showCollectToast(false);
            }
            BukaUtils.reportFavEventWithPid(previewId, previewInfo.mangaId, 2, 60, referParam);
        }else{
            if(null != previewInfo){
                int mangaId = previewInfo.mangaId;
                String mangaName = previewInfo.name;
                // Prefers logoDir and falls back to logo when it is empty.
                String logoUrl = BukaUtils.defaultIfEmpty(previewInfo.logoDir, previewInfo.logo);
                if(BukaUtils.addFavorite(this, mangaId, mangaName, 0, "", 0, logoUrl,
                        previewInfo.lastUpCid, previewInfo.lastUpTimeEx, null, null,
                        previewInfo.readMode, 0,true)){
                    isCollected = true;
                    updateCollectButton();
                    showCollectToast(true);
                }
            }
            BukaUtils.reportFavEventWithPid(previewId, previewInfo.mangaId, 1, 60, referParam);
        }
    }

    @OnClick(R.id.detail)
    void onClickDetail(){
        if(null != previewInfo){
            int mangaId = previewInfo.mangaId;
            // History is saved one chapter past the preview's cid, e.g. cid 41 is stored as 42;
            // onContinueReadEvent matches the same +1 value.
            int chapterId = previewInfo.chapterId + 1;
            String mangaName = previewInfo.name;
            String logoUrl = BukaUtils.defaultIfEmpty(previewInfo.logoDir, previewInfo.logo);
            MangaHistoryDao.saveHistory(this, mangaId, chapterId,
                    mangaName, "", logoUrl, previewInfo.lastUpCid, previewInfo.lastUpTimeEx
                    , previewInfo.readMode);

            ActivityMangaDetail.start(this, previewInfo.mangaId, 60, "");
        }
    }

    private void updateCollectButton(){
        int resId = isCollected ? R.drawable.img_mangastore_btn_liked : R.drawable.img_previewmanga_btn_like;
        collectBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    private void refreshCollectState(){
        MangaLocalList favList = new MangaLocalList();
        // If the local list fails to load, isCollected keeps its previous value.
        if(favList.load(this)){
            isCollected = BukaUtils.isInLibrary(favList, previewInfo.mangaId);
        }
    }

    /**
     * Hiding the sheet, not calling finish, is what closes the screen; SheetCallback finishes once
     * the hidden state is reached.
     */
    private void closeBottomSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        closeBottomSheet();
    }

    /**
     * Reacts only to an event whose x is this manga id and whose y is the preview cid + 1, e.g.
     * (mangaId, 42) for cid 41.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContinueReadEvent(Point2 value) {
        // 继续阅读
        if(previewInfo == null){
            return;
        }

        if(value.x == previewInfo.mangaId && value.y == previewInfo.chapterId + 1){
            int mangaId = previewInfo.mangaId;
            int chapterId = previewInfo.chapterId + 1;
            String mangaName = previewInfo.name;
            String logoUrl = BukaUtils.defaultIfEmpty(previewInfo.logoDir, previewInfo.logo);
            MangaHistoryDao.saveHistory(this, mangaId, chapterId,
                    mangaName, "", logoUrl, previewInfo.lastUpCid, previewInfo.lastUpTimeEx
                    , previewInfo.readMode);

            // The reader launch below also needs mangaExtra; when it is null the activity closes
            // after saving history and nothing is launched.
            finish();
            if (null == previewInfo || null == mangaExtra) {
                return;
            }

            Intent readerIntent = new Intent(this, ActivityBukaReader.class);
            Bundle b = new Bundle();
            b.putInt("mid", previewInfo.mangaId);
            b.putInt("netcond", -1);
            b.putString("share_url", mangaExtra.shareUrl);
            b.putString("share_detail_url", mangaExtra.detailShareUrl);
            b.putInt("ref", referSource);
            if (!TextUtils.isEmpty(referParam)) {
                b.putString("ref_param", referParam);
            }
            b.putInt("recomctrltype", mangaExtra.recomCtrlType);
            b.putString("recomctrlparam", mangaExtra.recomCtrlParam);
            b.putString("recomwords", mangaExtra.recomWords);
            b.putString("recomenter", mangaExtra.recomEnter);
            b.putInt("recomdelay", mangaExtra.recomDelay);
            b.putString("manga_logo_url", mangaExtra.logo);
            b.putString("manga_logo_dir", mangaExtra.logoDir);
            b.putInt("manga_lastup_cid", mangaExtra.lastUpChapterId);
            b.putString("manga_lastup_timeex", mangaExtra.lastUpTimeEx);
            b.putInt("manga_recomodeset", mangaExtra.readMode);
            b.putInt("favorite_refer", referSource);
            b.putString("favorite_referparam", referParam);
            b.putInt("free_recom", mangaExtra.freeRecom);
            b.putBoolean("comment_closed", mangaExtra.commentClosed);
            if (!TextUtils.isEmpty(mangaExtra.commentTips))
                b.putString("comment_tips", mangaExtra.commentTips);
            readerIntent.putExtras(b);
            readerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent detailIntent = new Intent(context, ActivityMangaDetail.class);
            detailIntent.putExtra("mangaId", previewInfo.mangaId);
            detailIntent.putExtra("ref", referSource);
            detailIntent.putExtra("ref_param", "");
            // Started as one stack with the detail page under the reader, so leaving the reader
            // returns to the detail page.
            Intent[] animeIntent = new Intent[2];
            animeIntent[0] = detailIntent;
            animeIntent[1] = readerIntent;
            startActivities(animeIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarTranslucent(true);

        setStatusBarPadding(false);

        Intent intent = getIntent();
        // Both ids default to NOT_SET (0) when the extra is missing.
        previewId = intent.getIntExtra("pid", NOT_SET);
        referSource = intent.getIntExtra("refer", NOT_SET);
        referParam = intent.getStringExtra("refer_param");
        // Finishing before setContentView means no views are bound and no load is started.
        if(NOT_SET == previewId){
            finish();
            return;
        }

        setContentView(R.layout.activity_preview_manga);

        // 设置不需要手势
        getSwipeBackLayout().setEnableGesture(false);

        ButterKnife.bind(this);

        toolbar.setNavigationOnClickListener(view -> closeBottomSheet());

        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int peekHeight = getResources().getDimensionPixelSize(R.dimen.preview_manga_peek_height);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        // The peek leaves the dimen's height of screen uncovered at the top, e.g. 1920 px screen
        // minus a 200 px dimen gives a 1720 px peek.
        bottomSheetBehavior.setPeekHeight(screenHeight - peekHeight);
        // The sheet starts hidden and the callback is attached after this, so the initial state
        // does not reach onStateChanged and finish the activity.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new SheetCallback());
        // Collapsing after layout makes the sheet slide up from hidden, and onSlide fades the
        // backdrop in along with it.
        bottomSheetView.post(() -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));

        bottomSheetView.getViewTreeObserver().addOnPreDrawListener(new PreviewToolbarPreDrawListener(this));

        statusBox.setIDownloadStatusBoxBtn(this);
        new PreviewLoadTask(previewId).executeOnThreadPool();

        // Registered last; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the local favorite list on each resume so the button matches it.
        if(null != previewInfo){
            refreshCollectState();
            updateCollectButton();
        }
    }

    /**
     * Static and called with the activity from PreviewLoadTask.onPostExecute; it publishes
     * previewInfo before anything reads it.
     */
    static void showPreview(ActivityPreviewManga activity, PreviewInfo recom){
        activity.previewInfo = recom;
        String tag = FragmentPreviewMangaWeb.PREVIEW_TAG;
        FragmentManager mgr = activity.getSupportFragmentManager();
        Fragment fragment = mgr.findFragmentByTag(tag);
        // The fragment is added only when none with this tag exists, so a second successful load
        // or a recreated activity does not stack another web view.
        if(fragment == null) {
            int contentId = R.id.comment_content;
            mgr = activity.getSupportFragmentManager();
            FragmentTransaction trans = mgr.beginTransaction();
            String url = recom.previewUrl;
            Bundle args = new Bundle();
            args.putString("url", url);
            args.putBoolean("show_progress", true);
            args.putInt("progress_type", 0);
            fragment = new FragmentPreviewMangaWeb();
            fragment.setArguments(args);
            trans.add(contentId, fragment, tag);
            // The load can finish after the activity state was saved, where a plain commit would
            // throw.
            trans.commitAllowingStateLoss();
        }

        activity.refreshCollectState();
        activity.updateCollectButton();
    }

    @Override
    public void onRetry(int id) {
        if(id == 0) {
            new PreviewLoadTask(previewId).executeOnThreadPool();
        }else if(id == 1){
            if(previewInfo != null){
                new ChapterOrderLoader(previewInfo.mangaId, new PreviewLoadCallback(this)).executeOnThreadPool();
            }
        }
    }

    @Override
    public void onPageStarted() {

    }

    @Override
    public void onPageLoaded(String url, boolean result) {

    }

    @Override
    public void onTitleReceived(String title) {

    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        return false;
    }
}
