/*
 * Shows one physical goods item and lets the user buy it. GoodsDetailTask fetches the item's
 * details on a pool thread and parses them into goodsHolder, and bindGoodsDetail then fills the
 * title, the price button, the description, the banner and the thumbnails, while a comment list
 * sits below. The buy flow, the gallery, the description toggle and onActivityResult all read
 * goodsHolder, so they depend on a load having succeeded. A purchase goes either through a web
 * page (request 1004) or an order form (request 1005), whose results feed the inherited pay calls,
 * and failures come back through onPayFailed.
 */
package cn.elvetro.manga.download.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.BookDetail;
import cn.elvetro.manga.logic.ChapterDataResponse;
import cn.elvetro.manga.logic.ChapterHolder;
import cn.elvetro.manga.logic.GoodsInfo;
import cn.elvetro.manga.logic.GoodsItem;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.OrderResult;
import cn.elvetro.manga.logic.PriceInfo;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.dialog.TipDialog;
import cn.elvetro.manga.md.widget.TopBar;
import cn.elvetro.manga.ui.ActivityBukaBuy;
import cn.elvetro.manga.ui.ActivityWebView;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;
import cn.elvetro.manga.ui.ViewMangaCommentList;
import cn.elvetro.manga.ui.ViewNetListBase;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import app.support.ImageRequest2;
import app.support2.FileUtil;
import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, retry, top-bar and header-scroll listener; clsId, gid, ref,
 * refParam, payInfo, setPayInfo and the pay methods are inherited from ActivityBukaBuy.
 */
public class ActivityPhysicalGoods extends ActivityBukaBuy implements View.OnClickListener, ViewDownloadStatusBox.OnStatusBoxButtonListener, TopBar.OnTopBarClickListener, ViewNetListBase.HeaderGradientListener {

    SimpleDraweeView bannerImage;
    TopBar topBar;
    private ViewDownloadStatusBox statusBox;
    private TextView titleText, subtitleText;
    private Button buyButton;
    TextView descText;
    TextView expandText;
    ImageView expandIcon;
    /**
     * True while the description shows all its lines; starts false to match the 5-line limit set
     * in onCreate, and is flipped by each toggle in onClick.
     */
    boolean expanded = false;
    private LinearLayout thumbContainer;
    LinearLayout contentContainer;
    private View headerView;
    private ViewMangaCommentList commentList;
    /**
     * One instance is shared by every thumbnail, which tells them apart by the index stored in
     * each view's tag.
     */
    private ThumbClickListener thumbClickListener;

    /**
     * Thumbnail size and gap in pixels, converted in onCreate from 80 by 120 dp and a 10 dp gap.
     */
    private int thumbWidth;
    int thumbHeight;
    private int thumbMargin;

    /**
     * The most recent detail request; loadGoodsDetail cancels the previous one before it starts
     * another, so at most one is driven from here.
     */
    private GoodsDetailTask goodsDetailTask;
    /**
     * Null until the first successful load; info carries sale data (name, status, price, extra
     * URL) and chapters carries the detail (pictures, intro, expand control, style list).
     */
    private ChapterHolder goodsHolder;

    boolean loaded = false;

    /**
     * Created at most once per activity, so the tip for request 10 is shown only the first time a
     * result of 1 arrives.
     */
    TipDialog dialog;
    private TextView noCommentView;

    /**
     * Posts one goods detail request and turns the reply into a ChapterDataResponse, or null on
     * any failure; onPostExecute then binds the page or shows a retry box.
     */
    class GoodsDetailTask extends ThreadPoolTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // statusBox is nulled in onDestroy, so this check keeps the callbacks from touching
            // the box after the activity is gone.
            if (statusBox != null) {
                statusBox.showLoading();
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            MangaApi api = new MangaApi();
            String reqJson = null;
            int clsId = ActivityPhysicalGoods.this.clsId, gid = ActivityPhysicalGoods.this.gid;

            try {
                // The request body names the server function and carries the class id and goods id
                // copied just above.
                JSONObject json = new JSONObject();
                json.put("f", "func_getgoodsdetail");
                json.put("clsid", clsId);
                json.put("goodsid", gid);
                reqJson = json.toString();
            } catch (JSONException e) {
                return null;
            }

            String result = api.postToServer(reqJson);
            ChapterDataResponse response = null;
            // An empty reply leaves response null, which onPostExecute treats as a failure.
            if (!result.equals("") && !TextUtils.isEmpty(result)) {
                response = new ChapterDataResponse();
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing ret becomes -1, and since only 0 counts as success in
                    // onPostExecute, such a reply is shown as an error.
                    response.retCode = BukaUtils.optInt(json, "ret", -1);
                    response.msg = BukaUtils.optString(json, "msg", "");
                    // getJSONObject throws when goodsinfo or detail is absent, and the catch then
                    // nulls the whole response, so a partial result is never bound.
                    JSONObject chapterJson = json.getJSONObject("goodsinfo");
                    response.chapter = GoodsInfo.fromJson(chapterJson);
                    JSONObject detailJson = json.getJSONObject("detail");
                    response.pageList = BookDetail.parse(detailJson);
                    // The detail title is replaced by the goods name so both parts carry the same
                    // name.
                    response.pageList.title = response.chapter.name;
                } catch (JSONException e) {
                    response = null;
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(Object obj) {
            ChapterDataResponse response = (ChapterDataResponse) obj;
            super.onPostExecute(response);
            if (statusBox != null) {
                statusBox.hideBox();
            }

            // Success needs ret 0 and both parsed parts; anything else falls through to the retry
            // box.
            if (response != null && response.retCode == 0 && response.chapter != null && response.pageList != null) {
                ActivityPhysicalGoods.this.setPayInfo(response.chapter);

                // Each successful load replaces the holder that bindGoodsDetail, the buy flow and
                // onActivityResult read.
                goodsHolder = new ChapterHolder(response.chapter, response.pageList);
                bindGoodsDetail(ActivityPhysicalGoods.this);
                // Comments are keyed by the detail's disMid and reloaded from scratch.
                commentList.setMangaId(goodsHolder.chapters.disMid);
                commentList.reset();
                // The empty notice follows the list count read right after reset.
                if (commentList.getListView().getCount() == 0) {
                    noCommentView.setVisibility(View.VISIBLE);
                } else {
                    noCommentView.setVisibility(View.GONE);
                }
                // Each call to reportExhibitionEvent in this class passes its own code as the
                // fifth argument; this call passes 2 after a successful load.
                BukaUtils.reportExhibitionEvent(gid, 0, ref, refParam, 2, "");
            } else {
                if (statusBox != null) {
                    // Tapping retry on this box reaches onRetry, which starts a new load.
                    statusBox.showErrorWithRetry(2131689967, 2131690345, 0);
                }
            }
        }
    }

    /**
     * Opens the gallery at the index stored in the tag that bindGoodsDetail gave each thumbnail.
     */
    class ThumbClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            openGallery(ActivityPhysicalGoods.this, index);
        }
    }

    /**
     * Copies every picture URL into a list and opens the gallery at the tapped index, titled with
     * the goods name; nothing opens when the picture array is non-null but empty.
     */
    static void openGallery(ActivityPhysicalGoods activity, int select) {
        ChapterHolder holder = activity.goodsHolder;
        if ((holder.info == null || holder.chapters.pics != null) && holder.chapters.pics.length != 0) {
            ArrayList<String> pageList = new ArrayList<>();
            Collections.addAll(pageList, activity.goodsHolder.chapters.pics);
            ActivityGallery.start(activity, select, pageList, activity.goodsHolder.info.name);
        }
    }

    /**
     * Static binder that reads activity.goodsHolder and fills the header, the buy button, the
     * description and the images; it needs a loaded holder and the views found in onCreate.
     */
    static void bindGoodsDetail(ActivityPhysicalGoods activity) {
        // An empty name leaves the title text as it was.
        if (!TextUtils.isEmpty(activity.goodsHolder.info.name)) {
            activity.titleText.setText(activity.goodsHolder.info.name);
        }
        activity.subtitleText.setText(activity.goodsHolder.chapters.contactInfo);
        ChapterHolder holder = activity.goodsHolder;
        // The button is enabled only when status is 0 and the item is not sold out.
        if (holder.info.status == 0 && !holder.info.soldOut) {
            // Server priceText is used as is when present; otherwise price is divided by 100 and
            // rounded to two places, so 1999 becomes 19.99, and that value is formatted into a
            // string resource before it is placed in the button label.
            activity.buyButton.setText(activity.getString(2131689758
                    , TextUtils.isEmpty(holder.info.priceText) ? activity.getString(2131689492, BukaUtils.formatTwoDecimals(BukaUtils.divideScale(holder.info.price, 100d, 2))) : holder.info.priceText));
            activity.buyButton.setEnabled(true);
            activity.buyButton.setBackgroundResource(2131230917);
        } else {
            // Sold out wins over status, status 1 has its own label, and any other status keeps
            // the default label set here.
            int titleResId = 2131690122;
            if (holder.info.soldOut) {
                titleResId = 2131690121;
            } else {
                switch (holder.info.status) {
                    case 0:
                        titleResId = 2131690116;
                        break;
                    case 1:
                        titleResId = 2131690664;
                        break;
                }
            }

            activity.buyButton.setText(activity.getString(titleResId));
            activity.buyButton.setEnabled(false);
            activity.buyButton.setBackgroundResource(2131231576);
        }

        activity.descText.setText(activity.goodsHolder.chapters.intro);
        // The line count is read in a posted runnable because a TextView knows its line count only
        // after layout.
        activity.descText.post(new PhysicalGoodsLineCountRunnable(activity));
        // With an expand control set, a text button that opens a link is shown instead of the
        // expand icon; onClick makes the same check.
        if (activity.goodsHolder.chapters.expandCtrlType > 0 && !TextUtils.isEmpty(activity.goodsHolder.chapters.expandCtrlParam)) {
            activity.expandText.setText(activity.goodsHolder.chapters.expandBtnText);
            activity.expandText.setVisibility(View.VISIBLE);
            activity.expandIcon.setVisibility(View.GONE);
        } else {
            activity.expandText.setVisibility(View.GONE);
            activity.expandIcon.setVisibility(View.VISIBLE);
        }

        // The first picture doubles as the banner, and every picture, the first included, also
        // becomes a thumbnail.
        String[] pic = activity.goodsHolder.chapters.pics;
        if (pic != null && pic.length > 0) {
            if (!TextUtils.isEmpty(pic[0])) {
                //banner
                PhysicalGoodsBannerImageListener bannerImageListener = new PhysicalGoodsBannerImageListener(activity);
                AbstractDraweeController bannerDraweeController = Fresco.newDraweeControllerBuilder().setControllerListener(bannerImageListener).setUri(pic[0]).build();
                activity.bannerImage.setController(bannerDraweeController);
                // The palette is loaded by a separate request from the same URL as the banner.
                ImageRequest2 request = new ImageRequest2(pic[0], new PhysicalGoodsPaletteListener(activity));
                request.loadPalette();
            }
            // Each thumbnail gets the fixed size, a left margin only after the first, its index as
            // tag for ThumbClickListener, and is appended to the container.
            for (int i = 0; i < activity.goodsHolder.chapters.pics.length; i++) {
                LinearLayout container = activity.thumbContainer;
                String url = activity.goodsHolder.chapters.pics[i];
                SimpleDraweeView thumbImage = new SimpleDraweeView(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.thumbWidth, activity.thumbHeight);
                if (i > 0) {
                    params.leftMargin = activity.thumbMargin;
                }
                thumbImage.setLayoutParams(params);
                thumbImage.setBackgroundResource(2131230834);
                thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
                thumbImage.setTag(i);
                thumbImage.setOnClickListener(activity.thumbClickListener);
                PhysicalGoodsImageListener thumbImageListener = new PhysicalGoodsImageListener(activity, thumbImage);
                AbstractDraweeController thumbDraweeController = Fresco.newDraweeControllerBuilder().setControllerListener(thumbImageListener).setUri(url).build();
                thumbImage.setController(thumbDraweeController);
                container.addView(thumbImage);
            }
        }
    }

    /**
     * Reports code 3, then sends a logged-in user to the extra web page when extraUrl is set, or
     * otherwise to the order form; a user not logged in gets a login prompt.
     */
    private void onBuyClick() {
        BukaUtils.reportExhibitionEvent(gid, 0, ref, refParam, 3, "");
        UserManager manager = UserManager.getInstance();
        if (manager.isLoginValid()) {
            if (!TextUtils.isEmpty(goodsHolder.info.extraUrl)) {
                String title = goodsHolder.info.extraTitle;
                // The current time in milliseconds is appended as a t parameter, so every open
                // uses a different URL.
                String url = goodsHolder.info.extraUrl + "?t=" + System.currentTimeMillis();
                Intent intent = new Intent(this, ActivityWebView.class);
                intent.putExtra("key_title", title);
                intent.putExtra("key_url", url);
                intent.putExtra("key_flag", 0);
                startActivityForResult(intent, 1004);
            } else {
                Intent intent = new Intent(this, ActivitySubmitOrder.class);
                // The whole holder travels to the order form; its result comes back as request
                // 1005.
                intent.putExtra("goods", goodsHolder);
                startActivityForResult(intent, 1005);
            }
        } else {
            // The positive button hands off to PhysicalGoodsLoginClickListener; request 1003 with
            // RESULT_OK re-runs onBuyClick in onActivityResult.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(2131689496);
            builder.setMessage(2131690358);
            builder.setPositiveButton(2131690292, new PhysicalGoodsLoginClickListener(this));
            builder.setNegativeButton(2131689720, null);
            builder.create().show();
            BukaUtils.reportExhibitionEvent(gid, 0, ref, refParam, 4, "");
        }
    }

    private void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPayFailed(OrderResult result) {
        if (result != null) {
            switch (result.retCode) {
                case 201:
                    showToast(2131689739);
                    break;
                case 202:
                    showToast(2131689740);
                    break;
                case 203:
                    showToast(2131689742);
                    break;
                case 204:
                    loadGoodsDetail();
                    showToast(2131689741);
                    break;
                default:
                    if (TextUtils.isEmpty(result.msg)) {
                        Toast.makeText(this, getString(2131689745, result.retCode), Toast.LENGTH_SHORT).show();
                    } else {
                        String msg = result.msg;
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPhysicalGoods.this);
                        builder.setTitle(2131689496);
                        builder.setMessage(msg);
                        builder.setPositiveButton(2131689722, null);
                        builder.show();
                    }
                    break;
            }
            // Any non-zero code, the mapped ones included, is reported with code 6 and the return
            // code as text.
            if (result.retCode != 0) {
                BukaUtils.reportExhibitionEvent(gid, 0, ref, refParam, 6, Integer.toString(result.retCode));
            }
        } else {
            Toast.makeText(this, getString(2131689745, -1), Toast.LENGTH_SHORT).show();
            BukaUtils.reportExhibitionEvent(gid, 0, ref, refParam, 6, Integer.toString(-1));
        }
        FileUtil.showDialogFor(this, result);
    }

    /**
     * Cancels a running request first, so a reload after failure 204 or a retry replaces the
     * previous one.
     */
    private void loadGoodsDetail() {
        if (goodsDetailTask != null) {
            goodsDetailTask.cancel(true);
        }
        goodsDetailTask = new GoodsDetailTask();
        goodsDetailTask.executeOnThreadPool(new Void[0]);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBuyChapter: {
                onBuyClick();
            }
            break;
            case R.id.textDescription:
            case R.id.textToggle:
            case R.id.iconToggle: {
                if (goodsHolder == null) {
                    break;
                }
                // With an expand control the tap dispatches its type and param as a link action
                // with the goods referrer; otherwise it toggles the description between 5 lines
                // and no limit.
                if (goodsHolder.chapters.expandCtrlType > 0 && !TextUtils.isEmpty(goodsHolder.chapters.expandCtrlParam)) {
                    int type = goodsHolder.chapters.expandCtrlType;
                    String param = goodsHolder.chapters.expandCtrlParam;
                    Bundle bundle = new Bundle();
                    bundle.putInt("refer", ReaderConstants.REFER_GOODS);
                    bundle.putString("refer_param", null);
                    bundle.putString("title", "");
                    bundle.putInt("support_sort", 0);
                    BukaUtils.dispatchLinkAction(this, type, param, bundle);
                } else {
                    // The height before the change goes to a pre-draw listener, which runs at the
                    // next pre-draw after the new line limit is applied.
                    int measuredHeight = descText.getHeight();
                    ViewTreeObserver vto = descText.getViewTreeObserver();
                    vto.addOnPreDrawListener(new ExpandTextPreDrawListener(this, measuredHeight));

                    // While expanded, the limit returns to 5; while collapsed, it becomes
                    // unlimited. The flag flips after both views are updated.
                    descText.setMaxLines(expanded ? 5 : Integer.MAX_VALUE);
                    expandIcon.setImageResource(expanded ? 2131231043 : 2131231042);
                    expanded = !expanded;
                }
            }

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 10 maps resultCode 3 to status 3, 2 to 4 and 1 to 1; any other code gives 2.
            // The status is reported with code 7, and unless the result was 1, the order form
            // reopens when there is no extra URL.
            case 10: {
                int status = 2;
                if (resultCode == 3) {
                    status = 3;
                } else if (resultCode == 2) {
                    status = 4;
                } else if (resultCode == 1) {
                    status = 1;
                    // Stores the tip flag for the current user's id, so a logged-in user is
                    // assumed here.
                    AppPrefs.getInstance().setPhysicalGoodsTips(this, UserManager.getInstance().getUser().getUserId(), true);
                    if (dialog == null) {
                        dialog = new TipDialog(this);
                        dialog.setMessage(2131689743);
                        dialog.setOnConfirmListener(new PhysicalGoodsOrderClickListener(this));
                        dialog.show();
                    }
                }

                BukaUtils.reportExhibitionEvent(gid, 0, ref, refParam, 7, Integer.toString(status));

                if (resultCode != 1 && TextUtils.isEmpty(goodsHolder.info.extraUrl)) {
                    Intent intent = new Intent(this, ActivitySubmitOrder.class);
                    intent.putExtra("goods", goodsHolder);
                    startActivityForResult(intent, 1005);
                }
            }
            break;
            case 1003: {
                if (resultCode == RESULT_OK) {
                    onBuyClick();
                }
            }
            break;
            case 1004: {
                if (resultCode == RESULT_OK && data != null) {
                    // The web page returns its choice as JSON in key_result; a result that does
                    // not parse to a PriceInfo only shows a toast, and no payment starts.
                    PriceInfo info = PriceInfo.fromJson(data.getStringExtra("key_result"));
                    if (info != null) {
                        startSimplePay(info.price, info.num, info.totalPrice, info.extra, 0);
                    } else {
                        showToast(2131690576);
                    }
                }
            }
            break;
            case 1005: {
                if (resultCode == RESULT_OK && data != null) {
                    // Missing extras default to 0 or null.
                    int num = data.getIntExtra("num", 0);
                    int price = data.getIntExtra("price", 0);
                    int styleId = data.getIntExtra("styleId", 0);
                    int totalPrice = data.getIntExtra("totalPrice", 0);
                    String consignee = data.getStringExtra("consignee");
                    String phone = data.getStringExtra("phone");
                    String address = data.getStringExtra("address");
                    GoodsItem item = null;
                    // Looks up the chosen style by id among the detail's extraInfo; when none
                    // matches, styleName keeps whatever it held before, and getProductKey uses it.
                    if (goodsHolder.chapters != null && goodsHolder.chapters.extraInfo != null && goodsHolder.chapters.extraInfo.length != 0) {
                        for (GoodsItem i : goodsHolder.chapters.extraInfo) {
                            if (i.goodsId == styleId) {
                                item = i;
                                break;
                            }
                        }
                    }
                    if (item != null) {
                        this.styleName = item.name;
                    }
                    // The style id is passed to the payment as text.
                    startPayWithDetails(price, num, totalPrice, Integer.toString(styleId), consignee, phone, address);
                    BukaUtils.reportExhibitionEvent(gid, 0, ref, refParam, 5, Integer.toString(0));
                }
            }
            break;
            case 1001: {
                // Result 8 from the comment screen started in onActClick reloads the comments.
                if (resultCode == 8) {
                    commentList.reset();
                }
            }
            break;
            default:
                break;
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFitEnabled(true);
        applyStatusBarStyle(false);
        setContentView(2131492952);

        // For example, on a screen with a density of 2, the gap is 20 px and each thumbnail is 160
        // by 240 px.
        thumbMargin = ScreenUtil.dpToPx(10f, this);
        thumbWidth = ScreenUtil.dpToPx(80f, this);
        thumbHeight = ScreenUtil.dpToPx(120f, this);
        thumbClickListener = new ThumbClickListener();
        topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setOnTopBarClickListener(this);
        headerView = findViewById(R.id.headerContainer);
        statusBox = (ViewDownloadStatusBox) findViewById(R.id.statusBox);
        statusBox.setIDownloadStatusBoxBtn(this);
        commentList = (ViewMangaCommentList) findViewById(R.id.commentList);
        commentList.initListView(null);
        commentList.setHeaderGradientListener(this);
        bannerImage = (SimpleDraweeView) findViewById(R.id.simpleDraweeView);
        titleText = (TextView) findViewById(R.id.textTitle);
        subtitleText = (TextView) findViewById(R.id.textSub);
        buyButton = (Button) findViewById(R.id.btnBuyChapter);
        contentContainer = (LinearLayout) findViewById(R.id.containerContent);
        descText = (TextView) findViewById(R.id.textDescription);
        // Collapsed to 5 lines at the start, which matches expanded being false.
        descText.setMaxLines(5);
        expandText = (TextView) findViewById(R.id.textToggle);
        expandIcon = (ImageView) findViewById(R.id.iconToggle);
        thumbContainer = (LinearLayout) findViewById(R.id.containerThumb);
        noCommentView = (TextView) findViewById(R.id.textNoComment);

        // The first load starts as soon as the views are found; the click listeners are set
        // afterwards.
        loadGoodsDetail();

        buyButton.setOnClickListener(this);
        descText.setOnClickListener(this);
        expandText.setOnClickListener(this);
        expandIcon.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (goodsDetailTask != null) {
            goodsDetailTask.cancel(true);
            goodsDetailTask = null;
        }
        if (commentList != null) {
            commentList.release();
            commentList = null;
        }
        if (statusBox != null) {
            statusBox = null;
        }
    }

    @Override
    public void onUpClick() {
        finish();
    }

    @Override
    public void onRetry(int i) {
        loadGoodsDetail();
    }

    @Override
    public void onActClick() {
        if (goodsHolder != null && goodsHolder.chapters != null) {
            commentList.showPostDialog(this, 1001, goodsHolder.chapters.title);
        }
    }

    @Override
    public void onHeaderScroll(boolean isFirst, int offset) {
        if (topBar != null) {
            float alpha = 1;
            if (!isFirst && offset < scrollThreshold) {
                alpha = offset * 1f / scrollThreshold;
            }
            topBar.setBackgroundAlpha(alpha);
        }
    }

    int scrollThreshold;
    int descLineCount;
    /**
     * Name of the style picked in the order form, added to the product key.
     */
    private String styleName;


    @Override
    public void onFitInsets(int l, int t, int r, int b) {
        int topbarHeight = (int) getResources().getDimension(2131165489);
        ViewGroup.LayoutParams params = topBar.getLayoutParams();
        params.height = topbarHeight + t;
        topBar.setLayoutParams(params);
        topBar.setTopSpace(t);
        headerView.setLayoutParams(params);
    }

    @Override
    protected String getProductKey() {
        String productKey = payInfo.name;
        if (!TextUtils.isEmpty(styleName)) {
            productKey = productKey + " " + styleName;
        }

        return productKey;
    }
}
