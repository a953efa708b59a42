/*
 * Shows one goods detail page: a detail header above a comment list, a status box for loading and
 * errors, and the purchase flow. loadDetail starts a GoodsDetailTask, which posts a JSON request
 * on a pool thread and maps the reply into a ComicDetailResponse. On the UI thread the task then
 * stores payInfo through setPayInfo, keeps the detail in exhibition, binds the header and opens
 * comments. Buy clicks check login and then open an order activity chosen by the goods' extraType,
 * and onActivityResult routes each request code to a refresh, the next order step or a payment.
 * Most handlers read exhibition.sortOrder, which is set only once a load has succeeded.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.badge.BadgeCounter;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.ComicDetail2;
import cn.elvetro.manga.logic.ComicDetailResponse;
import cn.elvetro.manga.logic.GoodsInfo;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.OrderResult;
import cn.elvetro.manga.logic.PriceInfo;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.TicketDao;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.dialog.TipDialog;
import cn.elvetro.manga.md.dialog.ShareDialog;
import cn.elvetro.manga.md.dialog.TicketDialog;
import cn.elvetro.manga.md.model.ActionItem;
import cn.elvetro.manga.md.widget.TopBar;
import cn.elvetro.manga.ui.ActivityBukaBuy;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.ViewComicShowDetail;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;
import cn.elvetro.manga.ui.ViewMangaCommentList;
import cn.elvetro.manga.ui.ViewNetListBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own top bar, header view, comment list and status box, so every
 * callback from them arrives here.
 */
public class ActivityComicShow extends ActivityBukaBuy implements View.OnClickListener, ViewNetListBase.ListStateListener, TopBar.OnTopBarClickListener, ViewDownloadStatusBox.OnStatusBoxButtonListener, ViewComicShowDetail.ComicActionListener, ViewComicShowDetail.TopbarBgListener, ViewNetListBase.HeaderGradientListener {
    private ViewComicShowDetail detailView;
    private ViewMangaCommentList commentList;
    private ViewDownloadStatusBox downloadBox;
    private TopBar topBar;
    /**
     * Opened in onCreate; onDestroy closes it and sets it to null, so a reply that lands later
     * skips the save step.
     */
    private TicketDao commentPresenter;

    /**
     * Null until a detail load succeeds, then replaced on each successful reload.
     */
    private ComicDetail2 exhibition;
    /**
     * Holds the latest request only; loadDetail cancels the previous one before starting another.
     */
    private GoodsDetailTask detailTask;
    /**
     * Built on first use by showTicketDialog and reused after that.
     */
    private TicketDialog ticketDialog;

    /**
     * Set by setTopBarBackground and used as the divisor in onHeaderScroll.
     */
    private int headerHeight;
    /**
     * Resized to the top bar's height in onInsetsChanged.
     */
    private View spacerView;

    /**
     * 展会详情请求
     */
    protected class GoodsDetailTask extends ThreadPoolTask {

        private int clsId;
        private int goodsId;

        /**
         * Keeps the ids so doInBackground can send them, and so onPostExecute reports the same
         * goods id that was requested.
         */
        public GoodsDetailTask(int classId, int goodsId) {
            super();

            this.clsId = classId;
            this.goodsId = goodsId;
        }

        /**
         * Returns null when the request JSON can't be built, when the server returns an empty
         * string, or when a required key is missing; otherwise it returns a filled response.
         */
        @Override
        protected Object doInBackground(Object... params) {
            ComicDetailResponse chapterListReply = null;

            MangaApi meApi = new MangaApi();

            JSONObject object = null;
            String poststr = "";
            String ret = "";

            try {
                object = new JSONObject();
                object.put("f", "func_getgoodsdetail");
                object.put("clsid", clsId);
                object.put("goodsid", goodsId);

                poststr = object.toString();
            } catch (JSONException e1) {
                return chapterListReply;
            }

            ret = meApi.postToServer(poststr);

            // An empty reply leaves chapterListReply null, which onPostExecute treats as a
            // failure.
            if (!ret.equals("") && !ret.equals("")) {
                chapterListReply = new ComicDetailResponse();
                try {
                    JSONObject json = new JSONObject(ret);
                    chapterListReply.retCode = json.getInt("ret");
                    // getJSONObject throws when "goodsinfo" or "exhibitioninfo" is absent, and the
                    // catch below then returns null for the whole reply.
                    chapterListReply.chapterList = GoodsInfo.fromJson(json.getJSONObject("goodsinfo"));

                    JSONObject section = json.getJSONObject("exhibitioninfo");
                    chapterListReply.detail = new ComicDetail2();
                    // Server keys map onto ComicDetail2 fields with other names, for example
                    // "name" goes to author and "mid" to countValue; the rest of the class reads
                    // these fields, so the mapping must stay in step with them.
                    chapterListReply.detail.sortOrder = BukaUtils.optInt(section, "id", 0);
                    chapterListReply.detail.author = BukaUtils.optString(section, "name", "");
                    chapterListReply.detail.artist = BukaUtils.optString(section, "logo", "");
                    chapterListReply.detail.genre = BukaUtils.optString(section, "pic", "");
                    chapterListReply.detail.tagline = BukaUtils.optString(section, "address", "");
                    chapterListReply.detail.updateTime = BukaUtils.optString(section, "subway", "");
                    chapterListReply.detail.lastChapter = BukaUtils.optString(section, "busroutes", "");
                    chapterListReply.detail.publisher = BukaUtils.optString(section, "starttime", "");
                    chapterListReply.detail.coverUrl = BukaUtils.optString(section, "endtime", "");
                    chapterListReply.detail.countValue = BukaUtils.optInt(section, "mid", 0);
                    // The decimal form of countValue, e.g. mid 42 gives "42".
                    chapterListReply.detail.countText = Integer.toString(chapterListReply.detail.countValue);
                    // Only the value 1 closes comments; a missing key defaults to 0, which leaves
                    // them open.
                    chapterListReply.detail.finished = BukaUtils.optInt(section, "commentclosed", 0) == 1;
                    chapterListReply.detail.summary = BukaUtils.optString(section, "commenttips", "");
                    chapterListReply.detail.subtitle = BukaUtils.optString(section, "intro", "");
                    BukaUtils.optString(section, "extrainfo_title", "");
                    BukaUtils.optInt(section, "", 0);
                    chapterListReply.detail.region = BukaUtils.optString(section, "qq_group", "");
                    BukaUtils.optInt(section, "goodsid", 0);

                    // 解析 notice 信息
                    JSONObject objectReminder = BukaUtils.optJsonObject(json, "notice");
                    // "notice" is optional; without it extraInfo keeps its default and is still
                    // passed to bindComic.
                    if (objectReminder != null) {
                        chapterListReply.extraInfo = ActionItem.parse(objectReminder);
                    }
                } catch (JSONException e) {
                    return null;
                }
            }

            return chapterListReply;
        }

        /**
         * Runs on the UI thread. The loading box is hidden first, and then the reply is either
         * bound to the views or turned into a retry prompt.
         */
        @Override
        protected void onPostExecute(Object result) {
            ComicDetailResponse reply = (ComicDetailResponse) result;
            super.onPostExecute(reply);

            if (downloadBox != null) {
                downloadBox.hideBox();
            }

            // A non-zero ret, or a missing detail or goods section, counts as a failure just like
            // a null reply; the retry button reaches onRetry, which calls loadDetail again.
            if (reply == null || reply.retCode != 0 || reply.detail == null || reply.chapterList == null) {
                if (downloadBox != null) {
                    downloadBox.showErrorWithRetry(2131689967, 2131690345, 0);
                }

                return;
            }

            // Runs before bindComic, which is passed payInfo.
            setPayInfo(reply.chapterList);

            // 保存观展详情
            if (commentPresenter != null && commentPresenter.isOpen()) {
                // isOpen guards against saving through a DAO that is no longer open.
                commentPresenter.saveComicShow(reply.detail);
            }

            // 保存当前展会
            exhibition = reply.detail;
            exhibition.extractTitle();

            // 设置展会数据
            if (detailView != null) {
                // The detail header gets the new detail together with the current payInfo and the
                // optional notice.
                detailView.bindComic(exhibition, payInfo, reply.extraInfo);
            }

            if (commentList != null) {
                // The comment list is keyed by countValue, which comes from "mid".
                commentList.setMangaId(exhibition.countValue);
                // Comments load only while they are open; when commentclosed is 1 the list is not
                // reset.
                if (!exhibition.finished) {
                    commentList.reset();
                }
            }

            // Reports stage 2 for a loaded detail. In this class onCreate sends 1, a buy click 3,
            // the login prompt 4, a failed payment 6 and a request-10 result 7.
            BukaUtils.reportExhibitionEvent(goodsId, exhibition.sortOrder,
                    ref, refParam, 2, "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The loading state shows until onPostExecute hides the box.
            if (downloadBox != null) {
                downloadBox.showLoading();
            }
        }
    }

    /**
     * The layout must be set before findViewById. The detail view is attached as the list header
     * and listeners are wired before loadDetail, so the first reply finds every view ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(true);
        applyStatusBarStyle(false);
        setContentView(2131492914);

        // 初始化数据表
        commentPresenter = new TicketDao(this);

        //初始化界面
        topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setOnTopBarClickListener(this);
        spacerView = findViewById(R.id.spacerView);

        detailView = new ViewComicShowDetail(this);
        detailView.setViewComicShowDetailListener(this);
        detailView.setTopbarBgListener(this);

        commentList = (ViewMangaCommentList) findViewById(R.id.list_comment);
        commentList.setHeaderView(detailView);
        commentList.initListView(null);
        commentList.setIViewNetListItemListener(this);
        commentList.setHeaderGradientListener(this);

        downloadBox = (ViewDownloadStatusBox) findViewById(R.id.status_box);
        downloadBox.setIDownloadStatusBoxBtn(this);

        // 加载数据
        loadDetail();

        // Reports stage 0 for the sort order, because no detail has loaded yet.
        BukaUtils.reportExhibitionEvent(gid, 0, ref, refParam, 1, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 关闭数据操作对象
        if (commentPresenter != null) {
            // Closing and then nulling makes the check in onPostExecute skip the save.
            commentPresenter.close();
            commentPresenter = null;
        }

        // 取消请求
        if (detailTask != null) {
            // Cancels the request in progress when the activity is destroyed.
            detailTask.cancel(true);
            detailTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadSuccess() {
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void onRetry(int iFlag) {
        loadDetail();
    }

    @Override
    public void onUpClick() {
        finish();
    }

    private void loadDetail() {
        if (detailTask != null) {
            detailTask.cancel(true);
        }

        // 加载展会详情
        detailTask = new GoodsDetailTask(clsId, gid);
        detailTask.executeOnThreadPool(new Void[0]);
    }

    @Override
    protected String getProductKey() {
        return getString(2131689862, payInfo.name);
    }

    /**
     * 处理支付结果
     */
    @Override
    protected void onPayFailed(OrderResult result) {
        // Known codes 201–204 and 231 each show their own toast, and 204 also reloads the detail
        // first. Any other code shows the server message in a dialog, or a toast with the code
        // when there is no message.
        if (result != null) {
            switch (result.retCode) {
                case 201:
                    showToastRes(2131689748);
                    break;
                case 202:
                    showToastRes(2131689747);
                    break;
                case 203:
                    showToastRes(2131689750);
                    break;
                case 204:
                    loadDetail();
                    showToastRes(2131689749);
                    break;
                case 231:
                    showToastRes(2131689746);
                    break;
                default:
                    if (TextUtils.isEmpty(result.msg)) {
                        showToast(getString(2131689745, result.retCode));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(2131689496);
                        builder.setMessage(result.msg);
                        builder.setPositiveButton(2131689722, null);
                        builder.show();
                    }
                    break;
            }

            // Each non-zero code is reported as stage 6 with the code as text, e.g. 203 is sent as
            // "203".
            if (result.retCode != 0) {
                BukaUtils.reportExhibitionEvent(gid, exhibition.sortOrder,
                        ref, refParam, 6, Integer.toString(result.retCode));
            }
        } else {
            // A null result is reported and shown as code -1.
            showToast(getString(2131689745, -1));
            BukaUtils.reportExhibitionEvent(gid, exhibition.sortOrder,
                    ref, refParam, 6, Integer.toString(-1));
        }

        // Called on every path, including a null result.
        FileUtil.showDialogFor(this, result);
    }

    /**
     * Logged-in users go straight to openOrderPage. Others get a dialog whose button starts login
     * with request 105, and onActivityResult continues with openOrderPage when that returns
     * RESULT_OK.
     */
    public void onBuyClick(ComicDetail2 detail) {
        // 统计购买点击
        BukaUtils.reportExhibitionEvent(gid, exhibition.sortOrder,
                ref, refParam, 3, "");

        //判断是否需要登录
        if (UserManager.getInstance().isLoginValid()) {
            openOrderPage();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(2131689496);
            builder.setMessage(2131689751);
            builder.setPositiveButton(2131690360, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(new Intent(ActivityComicShow.this, ActivityUserLogin.class), 105);
                }
            });
            builder.create().show();

            BukaUtils.reportExhibitionEvent(gid, exhibition.sortOrder,
                    ref, refParam, 4, "");
        }
    }

    /**
     * An extraType of 6 opens the area picker with request 111 and passes ids, name and referrer
     * extras. Any other type opens the ticket order page with request 112 and the whole goods
     * object.
     */
    private void openOrderPage() {
        GoodsInfo goodsInfo = payInfo;
        Intent intent;
        if (goodsInfo.extraType != 6) {
            intent = new Intent(this, ActivityOrderTicket.class);
            intent.putExtra("cls_id", clsId);
            intent.putExtra("goods", goodsInfo);
            startActivityForResult(intent, 112);
        } else {
            int classId = this.clsId;
            int goodsId = this.gid;
            String goodsName = goodsInfo.name;
            int ref = this.ref;
            String ref_param = this.refParam;
            intent = new Intent(this, ActivityPickPlaceArea.class);
            intent.putExtra("cls_id", classId);
            intent.putExtra("gid", goodsId);
            intent.putExtra("goods_name", goodsName);
            intent.putExtra("key_refer", ref);
            intent.putExtra("key_refer_param", ref_param);
            startActivityForResult(intent, 111);
        }
    }

    /**
     * Each request code is matched to the activity that was started with it; unmatched codes only
     * reach the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 102 is the code that onActActClick passes to showPostDialog, and 8 is the result handled
        // as a posted comment, so the comment list is reloaded.
        if (requestCode == 102 && resultCode == 8) {
            // 评论成功后刷新列表
            if (commentList != null) {
                commentList.reset();
            }
        } else if (requestCode == 105 && resultCode == RESULT_OK) {
            // 登录后继续购买流程
            openOrderPage();
        } else if (requestCode == 110 && resultCode == RESULT_OK) {
            // The result arrives as a JSON string; if it can't be parsed a toast shows instead of
            // a payment, and payments from this path use coupon id 0.
            if (data != null) {
                PriceInfo info = PriceInfo.fromJson(data.getStringExtra("key_result"));
                if (info != null) {
                    startSimplePay(info.price, info.num, info.totalPrice, info.extra, 0);
                } else {
                    showToastRes(2131690576);
                }
            }
        } else if (requestCode == 10) {
            // The result code becomes a reported value: 1 gives 1 and shows the ticket dialog, 2
            // gives 4, 3 gives 3, and anything else gives 2.
            int how = 0;
            switch (resultCode) {
                case 1:
                    how = 1;
                    BadgeCounter.getInstance().setTicketTipsFlag(this, 1);
                    showTicketDialog();
                    break;
                case 2:
                    how = 4;
                    break;
                case 3:
                    how = 3;
                    break;
                default:
                    how = 2;
                    break;
            }

            BukaUtils.reportExhibitionEvent(gid, exhibition.sortOrder, ref, refParam,
                    7, Integer.toString(how));
            // For any result other than 1, goods with extraType 0 or less go on to ordering. For
            // example, result 2 with extraType 0 reports "4" and then opens the ticket order page,
            // since 0 is not 6.
            if (resultCode != 1 && payInfo.extraType <= 0) {
                openOrderPage();
            }
        } else if (requestCode == 111) {
            // A successful area pick sets the ticket badge flag and shows the ticket dialog.
            if (resultCode == RESULT_OK) {
                BadgeCounter.getInstance().setTicketTipsFlag(this, 1);
                showTicketDialog();
            }
        } else if (requestCode == 112) {
            // A cancelled order ends here, before data is read.
            if (resultCode != RESULT_OK) {
                return;
            }

            // Any missing extra defaults to 0.
            int styleId = data.getIntExtra("style_id", 0);
            int num = data.getIntExtra("num", 0);
            int unitPrice = data.getIntExtra("price", 0);
            int totalPrice = data.getIntExtra("total_price", 0);
            int couponId = data.getIntExtra("coupon_id", 0);

            String extra = null;
            // A positive style id is sent as text, e.g. style 7 gives "7"; otherwise an empty
            // string is sent.
            if (styleId > 0) {
                extra = String.valueOf(styleId);
            } else {
                extra = "";
            }

            startSimplePay(unitPrice, num, totalPrice, extra, couponId);
        }
    }

    /**
     * The confirm button opens the user's ticket list and closes the dialog when logged in.
     * Otherwise it opens login and leaves the dialog showing.
     */
    private void showTicketDialog() {
        if (ticketDialog == null) {
            ticketDialog = new TicketDialog(this);
            ticketDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.getInstance().isLoginValid()) {
                        startActivity(new Intent(ActivityComicShow.this, ActivityUserComicShowTicketList.class));
                        ticketDialog.dismiss();
                    } else {
                        startActivity(new Intent(ActivityComicShow.this, ActivityUserLogin.class));
                    }
                }
            });
        }

        ticketDialog.show();
    }

    private void showToastRes(int stringId) {
        showToast(getString(stringId));
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void refreshDetail() {
        detailView.toggleDesc();
    }

    /**
     * 显示额外信息
     */
    public void showExtraInfo(ComicDetail2 detail) {
        // The dialog opens when at least one of address, bus routes or subway has text; those
        // fields are filled with "" by default, so an absent key counts as empty.
        if (!TextUtils.isEmpty(detail.tagline + detail.lastChapter + detail.updateTime)) {
            new TipDialog(this, exhibition).show();
        }
    }

    /**
     * 打开评论发布框
     */
    @Override
    public void onActClick() {
        // Does nothing before a detail has loaded. Request code 102 matches the refresh branch in
        // onActivityResult, and the dialog title is the detail's name field.
        if (exhibition != null) {
            commentList.showPostDialog(this, 102, exhibition.author);
        }
    }

    public void showContactDialog(ComicDetail2 detail) {
        // The detail's name, intro and logo fields and payInfo's share link fill the share dialog.
        ShareDialog shareDialog = new ShareDialog(this, 63, ReaderConstants.SHARE_SOURCE, "");
        shareDialog.setShareTitle(getString(2131689985));
        shareDialog.setShareData(detail.author, detail.subtitle, payInfo.shareUrl, detail.artist);
        shareDialog.show();
    }

    /**
     * The alpha is reset to 0, so the bar stays transparent until the header scrolls.
     */
    public void setTopBarBackground(int color, int height) {
        this.headerHeight = height;
        topBar.setBackgroundColor(color);
        topBar.setBackgroundAlpha(0.f);
    }

    /**
     * Alpha grows linearly up to headerHeight and then stays at 1, and a refresh forces 1. For
     * example, with a height of 400, scrollY 100 gives 0.25 and scrollY 500 gives 1; with height 0
     * and scrollY 0 the >= test picks 1 and avoids dividing by zero.
     */
    @Override
    public void onHeaderScroll(boolean refresh, int scrollY) {
        if (topBar != null) {
            float alpha = refresh || scrollY >= headerHeight ? 1.f : 1.f * scrollY / headerHeight;
            topBar.setBackgroundAlpha(alpha);
        }
    }

    /**
     * The bar's height becomes its base dimension plus the top inset, and the same params object
     * is given to the spacer so that both have that height.
     */
    @Override
    public void onInsetsChanged(int left, int top, int right, int bottom) {
        // 重新设置顶部TopBar高度
        ViewGroup.LayoutParams params = topBar.getLayoutParams();
        params.height = (int) getResources().getDimension(2131165489) + top;

        topBar.setLayoutParams(params);
        topBar.setTopSpace(top);

        // 设置占位View的高度
        spacerView.setLayoutParams(params);
    }

}
