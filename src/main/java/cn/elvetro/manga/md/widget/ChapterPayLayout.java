/*
 * Shows a chapter paywall: a login prompt, a single-chapter pay panel, a multi-chapter panel (20,
 * 50 or all remaining chapters) and a rewarded-video unlock path, all stacked in one centred
 * container under a status box. bindChapter resets the shared payInfo order and either shows the
 * login view or starts PayInfoTask. That task parses the server reply, and onPostExecute applies
 * it and picks the panel to show, which may auto-pay at once. Payments, free unlocks, recharges,
 * coupon picks and video rewards come back through ShopOrderManager callbacks, task listener
 * methods and EventBus subscribers, which are registered only while the view is attached. Each
 * outcome is reported to a PayForChapterListener.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pay.ShopOrderManager;
import app.support2.FileUtil;
import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import app.support2.VideoAdManager;
import app.support.ImageLoader;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.AdConfig;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.CouponResult;
import cn.elvetro.manga.logic.EmptyResult;
import cn.elvetro.manga.logic.FreeCouponTask;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UnlockChapterTask;
import cn.elvetro.manga.logic.UnlockTask;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.download.activity.ActivityBukaRecharge;
import cn.elvetro.manga.download.activity.ActivityUserCoupons;
import cn.elvetro.manga.download.activity.ActivityUserLogin;
import cn.elvetro.manga.download.activity.ActivityVip;
import cn.elvetro.manga.md.model.ChapterOrder;
import cn.elvetro.manga.md.model.PriceInfo;
import cn.elvetro.manga.md.model.PurchaseOrder;
import cn.elvetro.manga.md.model.coupon.Coupon;
import cn.elvetro.manga.md.model.values.CouponSelectEvent;
import cn.elvetro.manga.md.model.values.Flagged;
import cn.elvetro.manga.md.model.values.IndexedFlag;
import cn.elvetro.manga.md.model.values.EmptyValue3;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterPayLayout extends FrameLayout
        implements View.OnClickListener, UnlockTask.Listener,
        VideoAdManager.AdCallback, FreeCouponTask.FreeCouponListener {
    /**
     * First tier of the multi-chapter picker. It also decides which radio button starts checked,
     * since any option of this many chapters or fewer is pre-checked.
     */
    private static final int PAYALLLAYOUTMAX = 20;
    private Context context;
    private View loginView;// 登录
    private FrameLayout container;
    private View chapterPayView;// 单章节支付
    private View couponView;// 全文选集支付
    private View payAllView;// 单章直接支付
    private boolean useGoneVisibility;// 是否使用gone显示
    private ViewDownloadStatusBox statusBox;

    /**
     * Holds the order state shared by every bind method and pay path. bindChapter and resetState
     * clear it, and applyPayInfo and the recharge and coupon events write into it. Buka amounts
     * and the balance are kept in thousandths (1500 is shown as 1.50), and priceRmb is kept in
     * hundredths.
     */
    private ChapterOrder payInfo = new ChapterOrder();

    private PayForChapterListener payListener;

    private ShopOrderManager orderManager;
    private View singleVipTipsLayout;// 单章 自动支付开关行
    /**
     * Multi-chapter discount factor from the server's all_discount. Values strictly between 0 and
     * 1 count as a discount: 0.8 is shown as 8 after multiplying by 10.
     */
    private double discount;
    private boolean autoPay = false;// 自动支付
    private boolean autoPayAllowed = false;// 是否允许自动支付

    private TextView chapterTitleText;// 单章内容 章节名称
    private TextView singleTitleText;// 单章 章节名称
    private TextView priceText;// 单章内容 价格

    private TextView discountText;// 单章内容 折扣

    private TextView balanceText;// 单章内容 价格
    private TextView singleBalanceText;// 单章内容 余额
    private TextView singleOriginalPriceText;// 单章节 原价
    private TextView singleDiscountText;// 单章节  会员折扣
    private TextView couponHintText;// 单章内容 任务提示
    private TextView vipDiscountText;// 免费解锁状态
    private View vipTipsView;// 单章 会员提示
    private LinearLayout autoPayLayout;// 单章内容 看视频免费解锁
    private TextView startVipActivity;// 单章内容 等待解锁天数
    private TextView freeCouponText;// 单章内容 免费券剩余次数
    private TextView remainText;// 看视频进度
    /**
     * Free-unlock counters from the ad config. freeCouponUsed is compared with freeCouponLimit
     * both to label the row and to block the video-unlock click once the limit is reached.
     */
    private int freeCouponLimit;//免费章节上限
    private int freeCouponUsed;
    /**
     * Number of videos that must be watched before a free chapter is requested. The running count
     * lives in preferences under readedVedioCount, not in this view.
     */
    private int videoWatchLimit;//需要看视频次数兑换免费章节
    private LinearLayout vipLayout;// 单章内容 等待免费解锁
    private TextView pointsText;// 单章 可用优惠券数
    private TextView discountHintText;// 单章 打折提示

    private boolean vipTips;

    private boolean supportAllBuy = false;// 是否支持多章节支付
    private List<PriceInfo> chapters = new ArrayList<PriceInfo>();// 本章节到最新章节
    private List<PriceInfo> selectedChapters = new ArrayList<PriceInfo>();// 全文选集
    private LinearLayout chapterListLayout;// 单章 查看全文选集支付
    private TextView payAllTitleText;// 选集支付标题
    private TextView payAllDiscountHintText;// 选集支付折扣提示
    private TextView payAllPriceText;// 选集金额
    private TextView payAllOriginalPriceText;// 选集原价
    private TextView payAllBalanceText;// 选集 余额
    private RadioGroup payAllGroup;
    private Button payAllButton;// 全集支付
    private View couponRow;// 优惠券
    private TextView couponInfoText;// 单章 优惠券
    private RadioButton autoPayCheckBox;// 单章 支付后自动支付
    private Button singleActionButton;// 单章 支付
    private TextView payHintText;// 单章 支付金额
    /**
     * Passed to VideoAdManager.loadAd. It is 1 when the server reports a skippable ad and 0
     * otherwise.
     */
    private int payMode;// 广告加载模式
    private VideoAdManager videoAdManager;
    private StatusBoxListener statusListener =
            new StatusBoxListener();
    /**
     * Price of the chosen chapter range in hundredths, computed by setPayAllPrice. It is
     * multiplied by 10 before comparing with the balance so both are in thousandths.
     */
    private int discountedCount;// 选集折后价格
    private TextView mangaNameText;// 登录 漫画
    private TextView subtitleText;// 登录 副标题
    /**
     * Set to false by a failed order and back to true by a successful one. canAutoPayNow requires
     * it, so one failed payment stops automatic retries on later binds.
     */
    private boolean dataReady = true;// 上次支付是否成功
    /**
     * Set by onRewardVideoPlayed so that the next onVideoWatched clears the flags without counting
     * another video.
     */
    private boolean rewardVideoPending = false;// 奖励视频播放等待
    private UnlockTask unlockTask;
    private boolean payInProgress = false;// 是否正在支付
    private FreeCouponTask freeCouponTask;
    private boolean hasFreeCoupon = false;// 是否能看视频换取章节
    /**
     * Set only by onWatchVideoClick. onVideoWatched counts a video only while this is true, and
     * then clears it.
     */
    private boolean watchingVideo = false;// 是否正在观看视频

    /**
     * @param autoPayAllowed 是否允许自动支付
     */
    public ChapterPayLayout(Context context, boolean useGoneVisibility,
            boolean autoPayAllowed) {
        // The container is as wide as the shorter screen side and centred horizontally. On a
        // 1080x1920 screen it is 1080 pixels wide in both orientations.
        super(context);
        this.context = context;
        this.useGoneVisibility = useGoneVisibility;
        this.autoPayAllowed = autoPayAllowed;
        // Loads the stored auto-pay choice. canAutoPayNow also needs the constructor's
        // autoPayAllowed flag, so both must be true for a payment to start without a tap.
        autoPay = AppPrefs.getInstance()
                .isChapterAutoPay(getContext());
        setBackgroundResource(R.color.tips_background);

        int widthLimited = ScreenUtil.widthPixels;
        int heightLimited = ScreenUtil.heightPixels;

        int childSize = Math.min(widthLimited, heightLimited);
        // 父容器
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(childSize, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        container = new FrameLayout(context);
        // Each child below is added at index 0, so every later view sits beneath the earlier ones.
        // The status box stays on top and can cover whichever panel is visible.
        addView(container, lp);

        statusBox = new ViewDownloadStatusBox(this.context);
        statusBox.setClickable(true);
        // Retry buttons on the status box go to StatusBoxListener. The retry index passed to
        // showErrorWithRetry decides which request is repeated.
        statusBox.setIDownloadStatusBoxBtn(statusListener);
        container.addView(statusBox, 0,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
        loginView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_chapter_login, this, false);
        mangaNameText = (TextView) loginView.findViewById(R.id.manga_name);
        subtitleText = (TextView) loginView.findViewById(R.id.subtitle);
        loginView.findViewById(R.id.login).setOnClickListener(this);
        container.addView(loginView, 0,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
        // Panels are built in this order. initAutoPayView looks up the coupon row through the
        // whole view tree, so it runs only after the earlier inflated layouts have been added to
        // the container.
        initChapterView();
        initAutoPayView();
        initPayAllView();
    }

    /**
     * 绑定支付信息
     */
    private void bindPayInfo() {
        // Fills the interactive single-chapter panel from payInfo and the ad counters. It is
        // called after PayInfoTask applies a reply and after a watched video raises the stored
        // count. Every widget it touches must have been created by initChapterView.
        String chapterName = BukaUtils.resolveOrFormatText(context,
                payInfo.chapterName, payInfo.cid);

        // 本章节信息
        String payTitle = getResources().getString(R.string.pay_for_chapter,
                chapterName);
        chapterTitleText.setText(payTitle);
        // The VIP discount is shown as a tenths figure: vipDiscount 0.85 gives 8.5.
        String discountStr = BukaUtils.formatDouble(
                BukaUtils.multiplyExact(payInfo.vipDiscount, 10d));
        // A real VIP price line needs a super manga, a discount strictly between 0 and 1 and an
        // active VIP (vipStatus 1). Otherwise the default price texts are shown.
        boolean isRealDiscount = payInfo.superManga && payInfo.vipDiscount > 0
                && payInfo.vipDiscount < 1 && payInfo.vipStatus == 1;
        if (isRealDiscount) {
            String realPrice = getResources().getString(
                    R.string.pay_for_chapter_real_price, discountStr);
            priceText.setText(realPrice);
        } else {
            discountText.setText(R.string.default_price);
            priceText.setText(R.string.pay_for_chapter_default_price);
        }

        // vip折扣
        if (payInfo.vipStatus != 1) {
            if (payInfo.superManga) {
                if (payInfo.vipDiscount > 0 && payInfo.vipDiscount < 1) {
                    String discount = getResources().getString(
                            R.string.manga_max_vip_discount, discountStr);
                    discountText.setText(discount);
                } else {
                    discountText.setText("");
                }
            } else {
                String discount =
                        getResources().getString(R.string.default_price);
                discountText.setText(discount);
            }
        } else {
            discountText.setText("");
        }

        // 会员提示
        vipTipsView.setVisibility(vipTips ? View.VISIBLE : View.GONE);
        // 任务提示
        if (TextUtils.isEmpty(payInfo.taskText)) {
            couponHintText.setVisibility(View.GONE);
        } else {
            couponHintText.setVisibility(View.VISIBLE);
            couponHintText.setText(payInfo.taskText);
        }
        // 价格
        int price = payInfo.priceBuka;
        if (price > 0) {
            String priceStr = BukaUtils
                    .formatTwoDecimals(BukaUtils.divideDefault(price, 1000.0));
            balanceText.setText(getResources().getString(R.string.txt_chapter_price,
                    priceStr));
        }
        if (payInfo.couponNum > 0) {
            pointsText.setVisibility(View.VISIBLE);
            pointsText.setText(getResources().getString(
                    R.string.pay_for_chapter_points_number, payInfo.couponNum));
        } else {
            pointsText.setVisibility(View.GONE);
        }
        // The wait-for-free row appears only when this chapter is in the server's unlockable list
        // and a wait in days is set. remainingDays 0 means a free unlock is available now, a
        // negative value means none are left (it is -1 when the server sent no unlock data), and a
        // positive value is the number of days still to wait.
        if (payInfo.unlockable && payInfo.waitDays > 0) {
            vipLayout.setVisibility(View.VISIBLE);
            // 等待天数
            startVipActivity.setText(
                    (payInfo.waitDays + getResources().getString(R.string.txt)));
            // 免费解锁状态
            if (isLoggedIn()) {
                if (payInfo.remainingDays == 0) {
                    vipDiscountText.setText(getResources()
                            .getString(R.string.pay_for_chapter_vip_discount0));
                    vipDiscountText.setTextColor(
                            getResources().getColor(  R.color.icon_auto_color));
                } else if (payInfo.remainingDays < 0) {
                    vipDiscountText.setText(getResources()
                            .getString(R.string.pay_for_chapter_vip_nochance));
                    // 无次数
                    vipDiscountText
                            .setTextColor(getResources().getColor( R.color.buttonred));
                } else {
                    vipDiscountText.setText(
                            getResources().getString(
                                    R.string.pay_for_chapter_vip_discount1,
                                    payInfo.remainingDays));
                    // 有次数
                    vipDiscountText.setTextColor(getResources().getColor(
                            com.handmark.pulltorefresh.library.R.color.text_title));
                }
            } else {
                // 未登录
                vipDiscountText.setEnabled(true);
                vipDiscountText.setText(getResources()
                        .getString(R.string.pay_for_chapter_vip_discount));
                vipDiscountText
                        .setTextColor(getResources().getColor(  R.color.blue));
            }
        } else {
            vipLayout.setVisibility(View.GONE);
        }

        // 整部漫画支付
        chapterListLayout.setVisibility(
                supportAllBuy && chapters.size() > 1 ? View.VISIBLE : View.GONE);

        // 整部支付打折指示
        discountHintText
                .setVisibility(discount > 0 && discount < 1 ? View.VISIBLE
                        : View.GONE);
        String discountValue = BukaUtils.formatDouble(
                BukaUtils.multiplyExact(discount, 10d));
        discountHintText.setText(getResources()
                .getString(R.string.txt_full_discount_hint,discountValue));

        // With a limit of 0 or 1 there is no progress to show. Otherwise the row reads as a
        // fraction of the stored count, for example 1 of 3.
        String freeForChapterText;
        if(videoWatchLimit <= 1){//看一次视频
            freeForChapterText = getResources().getString(R.string.free_for_chapter_cant_watch);
        }else{
            int readedVedioCount = AppPrefs.getInstance().getReadedVedioCount(context);
            freeForChapterText = getResources().getString(R.string.free_for_chapter,readedVedioCount , videoWatchLimit);
        }
        remainText.setText(freeForChapterText);

        // While unlocks are left the row shows used out of limit in the active colour. At or above
        // the limit it switches to the exhausted text in the disabled colour.
        if(freeCouponUsed < freeCouponLimit){
            String leftText = getResources().getString(R.string.left_free_coupons,freeCouponUsed , freeCouponLimit);
            freeCouponText.setText(leftText);
            freeCouponText.setTextColor(getResources().getColor(R.color.icon_auto_color));
        }else {
            freeCouponText.setText(R.string.text_for_chapter_coupon);
            freeCouponText.setTextColor(getResources().getColor(R.color.disable));
        }

        if(hasFreeCoupon){
            autoPayLayout.setVisibility(View.VISIBLE);
        }else {
            autoPayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定用户信息
     */
    private void bindUserInfo() {
        // Fills the login panel with the manga name and a code built from the chapter id. This is
        // used when no valid login exists.
        String code = BukaUtils.formatFuncCode(getContext(), payInfo.cid);
        // 漫画名
        mangaNameText.setText(payInfo.mangaName);
        // 副标题
        subtitleText.setText(code);
    }

    /**
     * 绑定全文选集支付信息
     */
    private void bindPayAllView() {

        // 整部支付折扣提示
        if (discount > 0 && discount < 1) {
            String discountValue =
                    BukaUtils.formatDouble(BukaUtils.multiplyExact(discount, 10d));
            payAllDiscountHintText.setVisibility(View.VISIBLE);
            payAllDiscountHintText.setText(getResources().getString(
                    R.string.txt_pay_all_discount_hint, discountValue));
        }

        double balance2 = BukaUtils.divideDefault(payInfo.balance, 1000.0);
        String balanceStr2 = BukaUtils.formatTwoDecimals(balance2);
        payAllBalanceText.setText(
                getContext().getString(R.string.txt_balance, balanceStr2));
        payAllGroup.removeAllViews();
        // Tiers by remaining chapter count: above 50 gives 20, 50 and all; from 21 to 50 gives 20
        // and all; 20 or fewer gives only all. With 60 chapters the buttons read 20, 50 and 60,
        // with 20 checked.
        int chapterListCount = chapters.size();
        if (chapterListCount > 50) {
            payAllGroup.addView(createRadioButton(
                    R.id.chapter_count_sub1, PAYALLLAYOUTMAX));
            payAllGroup.addView(createRadioButton(
                    R.id.chapter_count_sub2, 50));
            payAllGroup.addView(createRadioButton(R.id.chapter_count_sub3,
                    chapterListCount));
        } else if (chapterListCount > PAYALLLAYOUTMAX) {
            payAllGroup.addView(createRadioButton(
                    R.id.chapter_count_sub1, PAYALLLAYOUTMAX));
            payAllGroup.addView(createRadioButton(R.id.chapter_count_sub3,
                    chapterListCount));
        } else {
            payAllGroup.addView(createRadioButton(R.id.chapter_count_sub3,
                    chapterListCount));
        }
        // The listener is attached after the buttons are checked, so it does not fire for the
        // initial choice. The three calls below set that starting state by hand with the same
        // count as the checked button.
        payAllGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        switch (checkedId) {
                        case R.id.chapter_count_sub1:
                            setPayAllTitle(PAYALLLAYOUTMAX);
                            setPayAllPrice(PAYALLLAYOUTMAX);
                            selectChapters(PAYALLLAYOUTMAX);
                            break;
                        case R.id.chapter_count_sub2:
                            setPayAllTitle(50);
                            setPayAllPrice(50);
                            selectChapters(50);
                            break;
                        case R.id.chapter_count_sub3:
                            setPayAllTitle(chapters.size());
                            setPayAllPrice(chapters.size());
                            selectChapters(chapters.size());
                            break;
                        }
                    }
                });
        // The starting count is the smaller of 20 and the list size, which matches the button
        // createRadioButton pre-checked. With 12 chapters it is 12; with 35 it is 20.
        setPayAllTitle(chapterListCount > PAYALLLAYOUTMAX ? PAYALLLAYOUTMAX
                : chapterListCount);
        setPayAllPrice(chapterListCount > PAYALLLAYOUTMAX ? PAYALLLAYOUTMAX
                : chapterListCount);
        selectChapters(chapterListCount > PAYALLLAYOUTMAX ? PAYALLLAYOUTMAX
                : chapterListCount);
    }
    /**
     * 更新选集用的章节列表
     */
    private void selectChapters(int count) {
        if (count <= 0 || count > chapters.size())
            return;
        selectedChapters.clear();
        for (int i = 0; i < count; i++) {
            selectedChapters.add(chapters.get(i));
        }
    }
    /**
     * Fills the direct single-chapter panel (held in payAllView). It shows the balance and the
     * list price, struck through when the amount actually charged is lower, then refreshes the
     * coupon row and the amount line.
     */
    private void bindChapterPayView() {
        double balance = BukaUtils.divideDefault(payInfo.balance, 1000.0);
        String chapterName = BukaUtils.resolveOrFormatText(context,
                payInfo.chapterName, payInfo.cid);
        singleTitleText.setText(chapterName);
        // 余额
        singleBalanceText.setText(getContext().getString(
                R.string.txt_balance, BukaUtils.formatTwoDecimals(balance)));
        // 原价
        if (singleOriginalPriceText != null) {
            int payPrice = payInfo.priceBuka;
            // VIPs on a super manga are shown the pre-discount price as the reference; everyone
            // else sees the current price. With a price of 1500 and a charge of 1200, 15.00 is
            // shown struck through.
            if (payInfo.superManga && payInfo.vipStatus == 1) {
                payPrice = payInfo.originalPriceBuka;
            } else {
                payPrice = payInfo.priceBuka;
            }
            String text = BukaUtils
                    .formatTwoDecimals(BukaUtils.divideDefault(payPrice, 1000.0));
            singleOriginalPriceText.setText(
                    getResources().getString(R.string.txt_price, text));
            if (payInfo.getPayAmount() < payPrice) {
                // 画线
                int currentFlags = singleOriginalPriceText.getPaint().getFlags();
                singleOriginalPriceText.getPaint().setFlags(
                        currentFlags | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
            }
        }
        if (payInfo.vipStatus != 1) {
            if (payInfo.superManga) {
                if (payInfo.vipDiscount > 0 && payInfo.vipDiscount < 1) {
                    String discountStr = BukaUtils.formatDouble(
                            BukaUtils.multiplyExact(payInfo.vipDiscount, 10d));
                    String discount = getResources().getString(
                            R.string.manga_pay_for_chapter_vip_discount,
                            discountStr);
                    singleDiscountText.setText(discount);
                } else {
                    singleDiscountText.setText("");
                }
            } else {
                singleDiscountText.setText(R.string.manga_pay_for_chapter_default_price);
            }
        } else {
            singleDiscountText.setText("");
        }
        singleVipTipsLayout
                .setVisibility(payInfo.showAutoPay ? View.VISIBLE : View.GONE);
        // 点券点数足够，点击是支付text，不够点击支付跳转充值界面
        if (payInfo.balance >= payInfo.getPayAmount()) {
            singleActionButton.setText(R.string.manga_pay_for_chapter_button);
        } else {
            singleActionButton
                    .setText(R.string.manga_pay_for_chapter_recharge);
        }
        // Active VIPs see the original price. Non-VIPs see the discount promotion only when the
        // server asked for VIP tips; otherwise they see the price.
        if (payInfo.vipStatus == 1) {
            singleDiscountText.setVisibility(View.GONE);
            singleOriginalPriceText.setVisibility(View.VISIBLE);
        } else {
            if (vipTips) {
                singleDiscountText.setVisibility(View.VISIBLE);
                singleOriginalPriceText.setVisibility(View.GONE);
            } else {
                singleDiscountText.setVisibility(View.GONE);
                singleOriginalPriceText.setVisibility(View.VISIBLE);
            }

        }
        bindCouponInfo();
        bindBalanceText();
    }
    /**
     * Panels are hidden with GONE or INVISIBLE according to the constructor flag. With GONE the
     * container can shrink to the visible panel's height.
     */
    private int getChildrenInvisible() {
        return useGoneVisibility ? View.GONE : View.INVISIBLE;
    }
    /**
     * With GONE hiding, panels wrap their content height. With INVISIBLE hiding they fill the
     * container.
     */
    private LayoutParams createChildLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT,
                useGoneVisibility ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT);
    }
    /**
     * 创建RadioButton
     */
    private RadioButton createRadioButton(int id, int count) {
        RadioButton ret = new RadioButton(context);
        ret.setId(id);
        ret.setWidth(ScreenUtil.dpToPx(94.0F, context));
        ret.setHeight(ScreenUtil.dpToPx(48.0F, context));
        ret.setButtonDrawable(null);
        ret.setBackgroundResource(R.drawable.radio_button_select_shape);
        ret.setGravity(Gravity.CENTER);
        String text = chapterCountText(count);
        ret.setText(text);
        ret.setTextColor(getResources().getColorStateList(R.color.select_text));
        ret.setTag(count);
        if (count <= PAYALLLAYOUTMAX)
            ret.setChecked(true);
        return ret;
    }
    /**
     * The label says "all" only when count equals the whole remaining list. With exactly 20
     * chapters, the single option therefore reads as all.
     */
    private String chapterCountText(int count) {
        String ret;
        if (count == chapters.size()) {
            ret = getResources().getString(R.string.pay_for_chapters_all_text,
                    count);
        } else {
            ret = getResources().getString(R.string.pay_for_chapters_count_text,
                    count);
        }
        return ret;
    }

    /**
     * 初始化单章支付界面
     */
    private void initChapterView() {
        chapterPayView = LayoutInflater.from(context)
                .inflate(R.layout.layout_chapter_pay, this, false);
        chapterPayView.setClickable(true);
        chapterTitleText =
                (TextView) chapterPayView.findViewById(R.id.chapter_name);
        priceText = (TextView) chapterPayView.findViewById(R.id.price);
        discountText = (TextView) chapterPayView.findViewById(R.id.discount);
        vipTipsView = chapterPayView.findViewById(R.id.vip_tips);
        balanceText = (TextView) chapterPayView.findViewById(R.id.balance);
        couponHintText =
                (TextView) chapterPayView.findViewById(R.id.coupon_hint);
        couponHintText.setOnClickListener(this);
        chapterPayView.findViewById(R.id.vip_discount)
                .setOnClickListener(this);
        chapterPayView.findViewById(R.id.points).setOnClickListener(this);
        pointsText = (TextView) chapterPayView.findViewById(R.id.points_number);
        vipDiscountText =
                (TextView) chapterPayView.findViewById(R.id.discount_vip);
        startVipActivity =
                (TextView) chapterPayView.findViewById(R.id.start_vip);
        vipLayout = (LinearLayout) chapterPayView.findViewById(R.id.vip_layout);
        vipLayout.setOnClickListener(this);
        discountHintText =
                (TextView) chapterPayView.findViewById(R.id.discount_hint);
        chapterListLayout = (LinearLayout) chapterPayView
                .findViewById(R.id.chapter_list_layout);
        chapterListLayout.setOnClickListener(this);
        autoPayLayout = (LinearLayout) chapterPayView.findViewById(R.id.auto_pay_layout);
        autoPayLayout.setOnClickListener(this);
        remainText = (TextView) chapterPayView.findViewById(R.id.tip_text);
        freeCouponText = (TextView) chapterPayView.findViewById(R.id.unlock_text);
        container.addView(chapterPayView, 0, createChildLayoutParams());
        // 初始化时隐藏
        chapterPayView.setVisibility(getChildrenInvisible());
    }

    /**
     * 初始化全选支付界面
     */
    private void initPayAllView() {
        // 查看全文选集支付
        couponView = LayoutInflater.from(context)
                .inflate(R.layout.layout_chapter_pay_all, this, false);
        container.addView(couponView, 0, createChildLayoutParams());
        couponView.setVisibility(getChildrenInvisible());
        payAllTitleText = (TextView) couponView.findViewById(R.id.pay_title);
        payAllDiscountHintText = (TextView) couponView
                .findViewById(R.id.pay_all_discount_hint);
        payAllPriceText = (TextView) couponView.findViewById(R.id.textview);
        payAllOriginalPriceText = (TextView) couponView.findViewById(R.id.pay_all_original_price);
        payAllGroup = (RadioGroup) couponView.findViewById(R.id.chapter_group);
        payAllBalanceText = (TextView) couponView.findViewById(R.id.pay_all_balance);
        payAllButton = (Button) couponView.findViewById(R.id.pay_allbutton);
        payAllButton.setOnClickListener(this);
    }

    /**
     * 初始化自动支付界面
     */
    private void initAutoPayView() {
        payAllView = LayoutInflater.from(context)
                .inflate(R.layout.manga_layout_chapter_pay, this, false);
        container.addView(payAllView, 0, createChildLayoutParams());
        payAllView.setVisibility(getChildrenInvisible());
        singleTitleText = (TextView) payAllView.findViewById(R.id.chapter_name);
        singleBalanceText =
                (TextView) payAllView.findViewById(R.id.manga_balance);
        singleOriginalPriceText =
                (TextView) payAllView.findViewById(R.id.manga_price);
        singleDiscountText = (TextView) payAllView.findViewById(R.id.manga_discount);
        singleDiscountText.setOnClickListener(this);
        singleVipTipsLayout = payAllView.findViewById(R.id.manga_vip_tips);
        singleVipTipsLayout.setOnClickListener(this);
        autoPayCheckBox =
                (RadioButton) payAllView.findViewById(R.id.open_auto_pay);
        autoPayCheckBox.setChecked(
                !AppPrefs.getInstance().isChapterAutoPayChanged(getContext())
                        || autoPay);// 未改过设置时默认选中
        singleActionButton = (Button) payAllView.findViewById(R.id.pay_button);
        singleActionButton.setOnClickListener(this);
        couponRow = findViewById(R.id.coupon_row);
        couponRow.setOnClickListener(this);
        couponInfoText = (TextView) findViewById(R.id.coupon_info);
        payHintText = (TextView) findViewById(R.id.balance_info);
    }
    /**
     * Loads a video ad for a free unlock and shows a loading message until the ad manager reports
     * back to this view. The request is signed with an MD5 of the user key joined to a fixed
     * suffix.
     */
    private void requestPurchase(){
        statusBox.showMessage(1,R.string.loading_for_free_ad);
        // 广告请求签名
        String userKey = UserManager.getInstance().getUser().getUserKey();
        String sign = BukaUtils.md5(userKey + "csjddslsm");
        videoAdManager = new VideoAdManager(context,sign,this);
        videoAdManager.loadAd(payMode);
    }

    /**
     * 开始支付
     */
    private void startChapterPay() {
        payInProgress = true;
        if (payListener != null)
            payListener.onPayStart();
        int coupon = 0;
        if (payInfo.selectedCoupon != null) {
            coupon = payInfo.selectedCoupon.id;
        }
        int price = payInfo.priceRmb;
        if (payInfo.selectedCoupon != null) {
            price = payInfo.selectedCoupon.computeCeilDiscount(payInfo.priceRmb);
        }
        orderManager = new ShopOrderManager(context, payInfo.mid, payInfo.cid,
                payInfo.mangaName, price, coupon);
        orderManager.setListener(new PayCallback());
        orderManager.buy();
        if (statusBox != null) {
            statusBox.showMessage(1,R.string.pay_in_progress_text);
        }
    }

    /**
     * Reports video progress for this chapter to the server on the thread pool. The flag is 0 from
     * onWatchVideoClick and 1 from onRewardVideoPlayed, and the required watch count is sent with
     * it.
     */
    private void requestRewardVideo(int flag){
        int userId = UserManager.getInstance().getUser().getUserId();
        UnlockChapterTask unlockChapterTask = new UnlockChapterTask(userId,
                payInfo.mid, payInfo.cid,flag, videoWatchLimit);
        unlockChapterTask.executeOnThreadPool(new Void[]{});
    }
    /**
     * 保存自动支付状态
     */
    private void saveAutoPay() {
        autoPay = autoPayCheckBox.isChecked();
        SharedPreferences.Editor editor = AppPrefs.getInstance()
                .getPrefsEditor(getContext()).putBoolean("chapterAutoPay",
                        autoPay);
        editor.commit();
        editor = AppPrefs.getInstance().getPrefsEditor(getContext())
                .putBoolean("chapterAutoPayChanged", true);
        editor.commit();
    }

    /**
     * 绑定优惠券信息
     */
    private void bindCouponInfo() {
        if (payInfo.selectedCoupon != null) {
            String info = payInfo.selectedCoupon.description;
            if (TextUtils.isEmpty(info)) {
                couponInfoText
                        .setTextColor(getResources().getColor(  R.color.disable));
                String price = BukaUtils.formatTwoDecimals(
                        BukaUtils.divideDefault(
                                payInfo.selectedCoupon.computeFloorDiscount(payInfo.priceRmb),
                                100d));
                info = getResources().getString(
                                R.string.manga_balance_coupon_amount_price,
                                price);
            }
            couponInfoText.setText(info);
        } else if (payInfo.couponNum == 0) {
            couponInfoText
                    .setTextColor(getResources().getColor(R.color.text_secondary));
            couponInfoText.setText(getResources()
                    .getString(R.string.manga_balance_coupon_none));
        } else {
            couponInfoText
                    .setTextColor(getResources().getColor(R.color.text_secondary));
            couponInfoText.setText(
                    getResources().getString(
                            R.string.manga_balance_coupon_usable,
                            payInfo.couponNum));
        }
    }

    /**
     * 绑定支付金额
     */
    private void bindBalanceText() {
        boolean isVip = payInfo.vipStatus == 1;
        SpannableStringBuilder strBuilder = new SpannableStringBuilder();
        String str1 = getResources()
                .getString(R.string.manga_pay_for_chapter_balance_less);
        SpannableString mSpannableString = new SpannableString(str1);
        if (isVip) {
            mSpannableString.setSpan(new TextAppearanceSpan(getContext(),
                    R.style.Pay_For_Chapter_Balance_Low_Lebel_VIP), 0,
                    str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            mSpannableString.setSpan(new TextAppearanceSpan(getContext(),
                    R.style.Pay_For_Chapter_Balance_Low_Lebel_NORMAL), 0,
                    str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        strBuilder.append(mSpannableString);
        double balance = BukaUtils.divideDefault(payInfo.getPayAmount(),
                1000.0);
        String payNumberStr = BukaUtils.formatTwoDecimals(balance);
        SpannableString mpayNumberSString = new SpannableString(payNumberStr);
        mpayNumberSString.setSpan(new TextAppearanceSpan(getContext(),
                R.style.Pay_For_Chapter_Balance_Low_Number), 0,
                payNumberStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        strBuilder.append(mpayNumberSString);
        strBuilder.append(" ");
        String str2 =
                getResources().getString(R.string.manga_pay_for_chapter_coin);
        SpannableString mPayCoinSString = new SpannableString(str2);
        if (isVip) {
            mPayCoinSString.setSpan(new TextAppearanceSpan(getContext(),
                    R.style.Pay_For_Chapter_Balance_Low_Coin_VIP), 0,
                    str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            mPayCoinSString.setSpan(new TextAppearanceSpan(getContext(),
                    R.style.Pay_For_Chapter_Balance_Low_Coin_NORMAL), 0,
                    str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        strBuilder.append(mPayCoinSString);
        payHintText.setText(strBuilder);
    }

    /**
     * 显示观看视频dialog
     */
    private void showWatchVideoDialog(boolean needBegin){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.dialog_default_title);
        String text = "您须看完整视频才能获得奖励";
        dialogBuilder.setMessage(text);
        dialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if(needBegin){
                    requestPurchase();
                }
            }
        });
        dialogBuilder.show();
    }

    /**
     * Only one free-coupon request runs at a time, because an older one is cancelled first. The
     * new task reports back through this view as its listener.
     */
    private void startUnlockTask(int mangaId,int chapterId){
        if(freeCouponTask != null){
            freeCouponTask.cancel(true);
        }
        freeCouponTask = new FreeCouponTask(mangaId , chapterId);
        freeCouponTask.setListener(this);
        freeCouponTask.executeOnThreadPool(new Void[]{});
    }

    /**
     * Handles the result of a wait-for-free unlock. Return code 0 reports paying status 0 and the
     * chapter as paid; any other result, including null, reports status 1. The result is always
     * passed to FileUtil.showDialogFor.
     */
    public void onChapterUnlockResult(EmptyResult result) {
        statusBox.hideBox();
        if(result != null && result.retCode == 0){
            if (payListener != null){
                payListener.onPayingChanged(0);
                payListener.onChapterPaid(payInfo.cid);
            }

        }else if (payListener != null){
            payListener.onPayingChanged(1);
        }
        FileUtil.showDialogFor(context,result);
    }

    public boolean isPaying() {
        return payInProgress;
    }

    public void showLoadingTip() {
        statusBox.showMessage(1,R.string.loading);
    }

    /**
     * Handles the coupon earned by videos. On success the coupon is attached, payment starts at
     * once and the stored video count returns to zero. Code 19 shows the server message, or a
     * default text when it is empty. Other failures offer a retry with index 2, which requests the
     * coupon again.
     */
    public void onCouponResult(CouponResult result) {
        statusBox.hideBox();
        if(result != null && result.coupon != null
                && result.retCode == 0){
            payInfo.selectedCoupon = result.coupon;
            startChapterPay();
            AppPrefs.getInstance().getPrefsEditor(context)
                    .putInt("readedVedioCount",0)
                    .apply();
        }else if(result != null && result.retCode == 19){
            statusBox.showStatus(1,TextUtils.isEmpty(result.msg) ? getResources().getString(R.string.lack_of_reward_hint) : result.msg);
            String errmsg  = TextUtils.isEmpty(result.msg) ? getResources().getString(R.string.lack_of_reward_hint) : result.msg;
            statusBox.showRetryError(errmsg,getResources().getString(R.string.close_page),3);
        } else {
            statusBox.showErrorWithRetry(R.string.request_coupon_failed, R.string.close_page1, 2);
        }
    }

    /**
     * With a limit of 3 and a stored count of 1, the count becomes 2, a toast says 1 more, and the
     * panel rebinds. At a count of 2, 2+1 reaches 3 and the free coupon is requested instead. Both
     * flags are cleared whatever happens.
     */
    public void onVideoWatched() {
        if(watchingVideo && !rewardVideoPending){
            int readedVedioCount = AppPrefs.getInstance().getReadedVedioCount(context);
            if((readedVedioCount + 1) >= videoWatchLimit){
                startUnlockTask(payInfo.mid, payInfo.cid);
            }else {
                AppPrefs.getInstance().getPrefsEditor(context).putInt("readedVedioCount", ++readedVedioCount).apply();
                Toast.makeText(context,getResources().getString(R.string.more_videos_can_watch,videoWatchLimit - readedVedioCount),Toast.LENGTH_LONG).show();
                bindPayInfo();
            }
        }
        watchingVideo = false;
        rewardVideoPending = false;
    }

    /**
     * Marks that the user started watching, so the next onVideoWatched counts the video.
     */
    public void onWatchVideoClick() {
        watchingVideo = true;
        requestRewardVideo(0);
    }

    public void showLoadFailed() {
        statusBox.hideBox();
        Toast.makeText(context,"加载失败，请稍后重试",Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets rewardVideoPending so the following onVideoWatched counts nothing, shows the reminder
     * dialog without reloading an ad, and reports flag 1.
     */
    public void onRewardVideoPlayed() {
        rewardVideoPending = true;
        showWatchVideoDialog(false);
        requestRewardVideo(1);
    }

    public void hideLoading() {
        statusBox.hideBox();
    }

    /**
     * Ends a single or multi-chapter order. Either way payInProgress is cleared, the status box is
     * hidden and paying status is reported (0 success, 1 error).
     */
    private class PayCallback implements ShopOrderManager.OrderListener {
        @Override
        public void onOrderError(int statue, boolean isPayInfo) {
            payInProgress = false;
            if(payListener != null){
                payListener.onPayingChanged(1);
            }
            statusBox.hideBox();
            dataReady = false;
            // When the error concerns the pay info, all three panels are removed and inflated
            // again, then pay info is requested again so the new widgets are bound to fresh data.
            // Rebuilding happens before refreshing because the bind methods write to the new
            // widgets.
            if (isPayInfo) {
                clearChapterViews(ChapterPayLayout.this);
                clearPayAllViews(ChapterPayLayout.this);
                clearCouponViews(ChapterPayLayout.this);
                initChapterView();
                initAutoPayView();
                initPayAllView();
                refreshPayView(ChapterPayLayout.this);
            }
        }

        @Override
        public void onOrderSuccess(int orderId) {
            payInProgress = false;
            if (payListener != null){
                payListener.onPayingChanged(0);
                payListener.onChapterPaid(orderId);
            }
            statusBox.hideBox();
            dataReady = true;
        }
    }
    /*
     * 重置状态
     */
    public void resetState() {
        payInfo.mid = 0;
        payInfo.cid = 0;
        payInfo.priceBuka = 0;
        payInfo.originalPriceBuka = 0;
        payInfo.priceRmb = 0;
        payInfo.chapterName = null;
        payInfo.mangaName = null;
        payInfo.balance = 0;
        payInfo.vipStatus = 0;
        payInfo.superManga = false;
        payInfo.vipDiscount = 0;
        payInfo.taskText = "";
        payInfo.taskCtrlType = 0;
        payInfo.taskCtrlParam = "";
        payInfo.showAutoPay = false;
        payInfo.couponNum = 0;
        payInfo.selectedCoupon = null;
        payInfo.remainingDays = 0;
        payInfo.waitDays = 0;
        payInfo.unlockable = false;
        if (orderManager != null) {
            orderManager.clear();
            orderManager = null;
        }
        supportAllBuy = false;
        chapters.clear();
        // 重置选择信息
        selectedChapters.clear();
        discountedCount = 0;
        discount = 0;
    }
    /**
     * Payment starts without a tap only when the server shows the auto-pay row, the last order did
     * not fail, the user and the constructor both allow it, and the balance covers the charge.
     */
    public boolean canAutoPayNow() {
        return payInfo.showAutoPay
                && dataReady
                && autoPay
                && autoPayAllowed
                && payInfo.balance >= payInfo.getPayAmount();
    }
    /**
     * Entry point for a new chapter. It keeps only the ids, names and the auto-pay support flag,
     * then either requests pay info or shows the login panel.
     */
    public void bindChapter(ChapterOrder chapter, boolean support) {
        resetState();
        payInfo.mid = chapter.mid;
        payInfo.cid = chapter.cid;
        payInfo.mangaName = chapter.mangaName;
        payInfo.chapterName = chapter.chapterName;
        payInfo.showAutoPay = support;
        // 判断是否登录
        if (UserManager.getInstance().isLoginValid()) {
            if (isLoggedIn()) {
                fetchPayInfo();
            } else {
                bindUserInfo();
                loginView.setVisibility(View.VISIBLE);
            }
        } else {
            bindUserInfo();
            loginView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示请求信息
     */
    public void showPayLoading(){
        statusBox.showMessage(1,R.string.pay_for_chapters_loading);
        if(payListener != null) payListener.onPayStart();
    }
    /**
     * 清除单章节界面
     */
    private static void clearChapterViews(ChapterPayLayout chapterPayLayout) {
        if (chapterPayLayout.chapterPayView != null) {
            chapterPayLayout.container.removeView(chapterPayLayout.chapterPayView);
        }
        chapterPayLayout.chapterTitleText = null;
        chapterPayLayout.priceText = null;
        chapterPayLayout.discountText = null;
        chapterPayLayout.vipTipsView = null;
        chapterPayLayout.balanceText = null;
        chapterPayLayout.couponHintText = null;
        chapterPayLayout.pointsText = null;
        chapterPayLayout.vipDiscountText = null;
        chapterPayLayout.startVipActivity = null;
        chapterPayLayout.discountHintText = null;
        chapterPayLayout.chapterListLayout = null;
        chapterPayLayout.autoPayLayout = null;

    }

    /**
     * 清除自动支付界面
     */
    private static void clearPayAllViews(ChapterPayLayout chapterPayLayout) {
        if (chapterPayLayout.payAllView != null) {
            chapterPayLayout.container.removeView(chapterPayLayout.payAllView);
            chapterPayLayout.payAllView = null;
        }
        chapterPayLayout.singleBalanceText = null;
        chapterPayLayout.singleOriginalPriceText = null;
        chapterPayLayout.singleDiscountText = null;
        chapterPayLayout.singleVipTipsLayout = null;
        chapterPayLayout.autoPayCheckBox = null;
        chapterPayLayout.singleActionButton = null;
        chapterPayLayout.couponRow = null;
        chapterPayLayout.couponInfoText = null;
        chapterPayLayout.payHintText = null;
    }

    /**
     * 清除选集支付界面
     */
    private static void clearCouponViews(ChapterPayLayout chapterPayLayout) {
        if (chapterPayLayout.couponView != null) {
            chapterPayLayout.container.removeView(chapterPayLayout.couponView);
            chapterPayLayout.couponView = null;
        }
        chapterPayLayout.payAllTitleText = null;
        chapterPayLayout.payAllDiscountHintText = null;
        chapterPayLayout.payAllPriceText = null;
        chapterPayLayout.payAllOriginalPriceText = null;
        chapterPayLayout.payAllBalanceText = null;
        chapterPayLayout.payAllGroup = null;
        chapterPayLayout.payAllButton = null;
    }

    /**
     * Loads the pay info for one chapter off the main thread. The user id and key are read when
     * the task is created, on the caller's thread.
     */
    private class PayInfoTask extends ThreadPoolTask<Void, Void, PurchaseOrder> {

        private int mangaId;
        private int chapterId;
        private int userId = UserManager.getInstance().getUser().getUserId();
        private String userKey =
                UserManager.getInstance().getUser().getUserKey();

        public PayInfoTask(int mangaId, int chapterId) {
            super();
            this.mangaId = mangaId;
            this.chapterId = chapterId;
        }

        @Override
        protected PurchaseOrder doInBackground(Void... params) {
            // Builds the func_getpaymangainfo request. If building the JSON fails, no request is
            // sent and the task returns null.
            long startTime = SystemClock.elapsedRealtime();
            PurchaseOrder ret = null;
            MangaApi api = new MangaApi();
            String request = null;
            String response = null;
            int uid = userId;
            String key = userKey;
            int originMid = mangaId;
            int originCid = chapterId;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("f", "func_getpaymangainfo");
                jsonObject.put("userid", uid);
                jsonObject.put("userkey", key);
                jsonObject.put("mid", originMid);
                jsonObject.put("cid", originCid);
                request = jsonObject.toString();
            } catch (JSONException e) {
                request = null;
            }
            if (request != null) {
                response = api.postToServer(request);
                if (!TextUtils.isEmpty(response) && !TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        ret = new PurchaseOrder();
                        // Parses the reply into PurchaseOrder. The balance goes into type,
                        // vip_status into selectedCouponIndex, and the mission link's text,
                        // ctrltype and ctrlparam into title, vipStatus and taskText. applyPayInfo
                        // reads them back under those names.
                        ret.retCode = BukaUtils.optInt(object, "ret", -1);
                        ret.msg = BukaUtils.optString(object, "msg", "");
                        BukaUtils.optInt(object, "userid", 0);
                        BukaUtils.optInt(object, "mid", 0);
                        // 用户当前余额
                        ret.type = BukaUtils.optInt(object, "balance", 0);
                        ret.selectedCouponIndex = BukaUtils.optInt(object, "vip_status",
                                -1);
                        ret.discount = BukaUtils.optDouble(object, "vip_discount", 0.0);
                        ret.superManga = BukaUtils.optInt(object, "super_manga", 0) == 1;
                        if (object.has("paychapters")) {
                            JSONArray chapters = object.getJSONArray("paychapters");
                            int aryLen = chapters.length();
                            for (int i = 0; i < aryLen; i++) {
                                JSONObject row = chapters.getJSONObject(i);
                                PriceInfo item = PriceInfo.parse(row);
                                ret.prices.add(item);
                            }
                        }
                        // 已经购买的章节列表
                        if (object.has("paid_chapters")) {
                            Object rowObj = object.get("paid_chapters");
                            if (rowObj != null && rowObj instanceof JSONArray) {
                                JSONArray chapters = (JSONArray) rowObj;
                                int aryLen = chapters.length();
                                for (int i = 0; i < aryLen; i++) {
                                    int cid = chapters.getInt(i);
                                    ret.chapterIds.add(cid);
                                }
                            }
                        }
                        JSONObject mission_url =
                                BukaUtils.optJsonObject(object, "mission_url");
                        if (mission_url != null) {
                            ret.title = BukaUtils.optString(mission_url, "text", "");
                            ret.vipStatus =
                                    BukaUtils.optInt(mission_url, "ctrltype", 0);
                            ret.taskText =
                                    BukaUtils.optString(mission_url, "ctrlparam",
                                            "");
                        }

                        // unlockables carries the wait-for-free data. A missing days_remaining
                        // defaults to -1, which bindPayInfo shows as "no chances left".
                        JSONObject unlockables =
                                BukaUtils.optJsonObject(object, "unlockables");
                        if (unlockables != null) {
                            ret.extra = ret.new PurchaseExtra();
                            ret.extra.daysRemaining = BukaUtils.optInt(unlockables,
                                    "days_remaining", -1);
                            ret.extra.lastChapter =
                                    BukaUtils.optInt(unlockables, "last_chap", 0);
                            ret.extra.count =
                                    BukaUtils.optInt(unlockables, "days", 0);
                            Object rowObj = unlockables.get("chapters");
                            if (rowObj != null && rowObj instanceof JSONArray) {
                                JSONArray chapters = (JSONArray) rowObj;
                                int aryLen = chapters.length();
                                for (int i = 0; i < aryLen; i++) {
                                    int cid = chapters.getInt(i);
                                    ret.extra.ids.add(cid);
                                }
                            }
                        }
                        JSONArray coupons = BukaUtils.optJsonArray(object, "coupons");
                        if (coupons != null) {
                            int length = coupons.length();
                            for (int i = 0; i < length; ++i) {
                                JSONObject couponObject =
                                        BukaUtils.optJsonObjectAt(coupons, i);
                                Coupon coupon = Coupon.parse(couponObject);
                                ret.coupons.add(coupon);
                            }
                        }
                        ret.autoPay = BukaUtils.optInt(object, "vip_tips2", 0) == 1;
                        ret.finished =
                                BukaUtils.optInt(object, "support_all_buy", 0)== 1;//漫画全集购买
                        // 支付折扣
                        ret.totalPrice = BukaUtils.optDouble(object, "all_discount", 0.0);
                        // Ad settings give the free-unlock limits, the watch interval, support for
                        // the video row and whether the ad can be skipped. onPostExecute reads
                        // them without a null check.
                        ret.payInfo = AdConfig.fromJson(BukaUtils.optJsonObject(object,"show_ad_info"));
                    } catch (JSONException e) {
                        ret = null;
                    }
                }
            }

            // Pads the task to at least one second so the loading message does not flash. A 300 ms
            // reply sleeps 700 ms more.
            long endTime = SystemClock.elapsedRealtime();
            long duration = Math.abs(endTime - startTime);
            if (duration < 1000L) {
                try {
                    Thread.sleep(1000L - duration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(PurchaseOrder purchaseOrder) {
            super.onPostExecute(purchaseOrder);
            // A reply is ignored unless it is for the manga now bound. The manga id is taken when
            // the task is created, so a reply for an earlier bindChapter call is dropped.
            if (mangaId == payInfo.mid) {
                statusBox.hideBox();
                if (purchaseOrder != null && purchaseOrder.retCode == 0) {
                    boolean access = false;
                    for (Integer id : purchaseOrder.chapterIds) {
                        if (id == payInfo.cid) {
                            access = true;
                            break;
                        }
                    }
                    // Four outcomes close the wall at once: the chapter is in paid_chapters, it is
                    // missing from the price list (with a toast), the user is a VIP on a non-super
                    // manga (with a toast), or it is unlockable and is the server's last_chap.
                    if (access) {
                        if (payListener != null)
                            payListener.onChapterPaid(payInfo.cid);
                    } else {
                        PriceInfo current = null;
                        for (PriceInfo item : purchaseOrder.prices) {
                            if (item.chapterId == payInfo.cid) {
                                current = item;
                                break;
                            }
                        }
                        if (current == null) {
                            Toast.makeText(getContext(), R.string.manga_order_deleted,
                                    Toast.LENGTH_LONG).show();
                            if (payListener != null)
                                payListener.onChapterPaid(payInfo.cid);
                        } else if (payInfo.vipStatus == 1
                                && !payInfo.superManga) {
                            Toast.makeText(getContext(), R.string.manga_order_no_discount,
                                    Toast.LENGTH_LONG).show();
                            if (payListener != null)
                                payListener.onChapterPaid(payInfo.cid);
                        } else {
                            if (payInfo.unlockable && payInfo.cid == (purchaseOrder.extra == null ? 0 : purchaseOrder.extra.lastChapter)) {
                                if (payListener != null)
                                    payListener.onChapterPaid(payInfo.cid);
                            } else {
                                // Builds the list of chapters on sale from this one onward. With
                                // ids 12, 10, 11, 13, current 11 and paid 12, sorting gives 10,
                                // 11, 12, 13, and the removals leave 11 and 13. Both loops run
                                // backwards so a removal does not skip an entry that has not been
                                // checked yet.
                                chapters.clear();
                                chapters.addAll(purchaseOrder.prices);
                                Collections.sort(chapters,
                                        new ChapterIdComparator());
                                // 移除本章之前的章节
                                for (int i = chapters.size() - 1; i >= 0; --i) {
                                    PriceInfo price = chapters.get(i);
                                    if (price.chapterId < payInfo.cid) {
                                        chapters.remove(price);
                                    }
                                }
                                // 剔除已经购买的
                                for (int i = chapters.size() - 1; i >= 0; --i) {
                                    PriceInfo price = chapters.get(i);
                                    for (int j = 0; j < purchaseOrder.chapterIds
                                            .size(); ++j) {
                                        if (price.chapterId == purchaseOrder.chapterIds
                                                .get(j)) {
                                            chapters.remove(price);
                                        }
                                    }
                                }
                                supportAllBuy = purchaseOrder.finished;// 全集选购
                                discount = purchaseOrder.totalPrice;// 支付折扣
                                freeCouponLimit = purchaseOrder.payInfo.showAdMax;
                                videoWatchLimit = purchaseOrder.payInfo.showAdUnlockInterval;
                                hasFreeCoupon = purchaseOrder.payInfo.chapterSupport;
                                payMode = purchaseOrder.payInfo.showAdSkipable ? 1 : 0;
                                freeCouponUsed = purchaseOrder.payInfo.showAdUnlockCount;
                                // Ad and discount settings are copied before binding because
                                // bindPayInfo, bindPayAllView and isInteractive all read them.
                                applyPayInfo(ChapterPayLayout.this, purchaseOrder, current);
                                bindPayInfo();
                                bindChapterPayView();
                                bindPayAllView();
                                updateVisibility(ChapterPayLayout.this);
                            }
                        }
                    }
                } else {
                    // Retry index 1 makes StatusBoxListener request the pay info again.
                    statusBox.showErrorWithRetry(R.string.request_order_failed,
                            R.string.close_page1, 1);
                }
                FileUtil.showDialogFor(getContext(), purchaseOrder);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            statusBox.showMessage(1, R.string.loading_order_info);
        }

    }
    /**
     * Starts PayInfoTask for the ids now in payInfo. onPreExecute shows the loading message.
     */
    private void fetchPayInfo() {
        PayInfoTask loadTask = new PayInfoTask(payInfo.mid, payInfo.cid);
        loadTask.executeOnThreadPool(new Void[]{});
    }

    private boolean isLoggedIn() {
        return UserManager.getInstance().isLoginValid();
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscriptions last only while the view is attached. Recharge, login, coupon and VIP
        // events sent while it is detached are not received.
        EventBus.getDefault().register(this);
    }
    /**
     * Recharge finished. The event's enabled flag marks success and its index is the new balance.
     * On success the multi-chapter path shows the interactive panel and rebinds the picker, while
     * the single path rebinds and pays at once if the new balance is enough. Pay state 0 or 1 is
     * reported either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBukaRechargeEvent(IndexedFlag event) {
        statusBox.hideBox();
        loginView.setVisibility(getChildrenInvisible());
        couponView.setVisibility(getChildrenInvisible());
        if (event.enabled) {
            chapterPayView.setVisibility(getChildrenInvisible());
            payAllView.setVisibility(View.VISIBLE);
            payInfo.balance = event.index;
            if (supportAllBuy) {// 整部支付选择页面
                chapterPayView.setVisibility(View.VISIBLE);
                bindPayAllView();
                payAllView.setVisibility(getChildrenInvisible());
            } else {// 单章节支付页面
                bindChapterPayView();
                if (payInfo.balance >= payInfo.getPayAmount()) {
                    // 支付
                    startChapterPay();
                }
            }
            if (payListener != null)
                payListener.onPayStateChanged(0);
        } else {
            if (vipTips || supportAllBuy) {
                chapterPayView.setVisibility(View.VISIBLE);
                payAllView.setVisibility(getChildrenInvisible());
            } else {
                chapterPayView.setVisibility(getChildrenInvisible());
                payAllView.setVisibility(View.VISIBLE);
            }
            if (payListener != null)
                payListener.onPayStateChanged(1);
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        if (unlockTask != null){
            unlockTask.cancel(true);
            unlockTask.setListener(null);
        }

        if(freeCouponTask != null){
            freeCouponTask.cancel(true);
            freeCouponTask.setListener(null);
        }
    }
    /**
     * After a login, pay info is requested again for the chapter already bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessFinishedEvent(
            EmptyValue3 event) {
        if (UserManager.getInstance().isLoginValid()) {
            fetchPayInfo();
        }
    }
    /**
     * Only coupon picks opened from this view are applied: type 1 and the same manga id, which the
     * coupon row click puts in the extras. The amount line is rebuilt because the charge may
     * change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectCouponEvent(CouponSelectEvent event) {
        if (event == null)
            return;
        if (event.type != 1)
            return;
        if (event.mid != payInfo.mid)
            return;
        payInfo.selectedCoupon = event.coupon;
        bindCouponInfo();
        bindBalanceText();
    }
    /**
     * Becoming a VIP is treated as paying for the bound chapter, but only when a chapter is bound
     * (cid not 0).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipSuccessFinishedEvent(Flagged event) {
        if (payListener != null && payInfo.cid != 0 && event.flagged) {
            payListener.onChapterPaid(payInfo.cid);
        }
    }
    /**
     * Callbacks to the host. Paying and pay-state statuses use 0 for success and 1 for failure or
     * cancel. onChapterPaid receives the chapter id, or for a completed order the id given by
     * ShopOrderManager.
     */
    public interface PayForChapterListener {
        public void onPayingChanged(int status);
        public void onChapterPaid(int chapterId);
        public void onPayStateChanged(int status);
        public void onPayStart();
    }

    private class StatusBoxListener
            implements ViewDownloadStatusBox.OnStatusBoxButtonListener {
        @Override
        public void onRetry(int index) {
            if (index == 1) {
                fetchPayInfo();
            } else if(index == 2){
                startUnlockTask(payInfo.mid,payInfo.cid);
            }
        }
    }
    public void setPayForChapterListener(PayForChapterListener listener) {
        payListener = listener;
    }
    @Override
    public void onClick(View v) {
        // Any click from a logged-out user opens the login screen instead of its own action.
        if (!isLoggedIn()) {
            context.startActivity(new Intent(context, ActivityUserLogin.class));
            return;
        }
        switch (v.getId()) {
        case R.id.login:
            context.startActivity(new Intent(context, ActivityUserLogin.class));
            break;
        // Opens coupon selection in select mode with the chapter price and any current coupon id.
        // The result arrives as a CouponSelectEvent.
        case R.id.coupon_row: {// 优惠券
            String title = getResources()
                    .getString(R.string.coupon_selector_title);
            Bundle extras = new Bundle();
            extras.putInt("type", 1);
            extras.putInt("cls", 1);
            extras.putInt("mid", payInfo.mid);
            extras.putBoolean("select_mode",true);
            if(payInfo.selectedCoupon != null){
                Coupon selectedCoupon = payInfo.selectedCoupon;
                extras.putInt("selected_id",selectedCoupon.id);
            }
            extras.putInt("goods_price_rmb", payInfo.priceRmb);
            ActivityUserCoupons.launch(context,title, extras);
            break;
        }
        case R.id.coupon_hint: {
            Context context = getContext();
            BukaUtils.dispatchLinkAction(context, payInfo.taskCtrlType,
                    payInfo.taskCtrlParam, null);
            break;
        }

        case R.id.vip_discount:// 开通会员
        case R.id.manga_discount:
            // For a super manga with a real VIP discount, a dialog shows the best rate first and
            // opens the VIP page on OK. Otherwise the VIP page opens directly.
            if (payInfo.superManga && payInfo.vipDiscount > 0
                    && payInfo.vipDiscount < 1) {
                String discount = BukaUtils.formatDouble(
                        BukaUtils.multiplyExact(payInfo.vipDiscount, 10d));
                String txt = getResources().getString(
                        R.string.manga_max_vip_discount, discount);
                AlertDialog.Builder dialogBuilder2 =
                        new AlertDialog.Builder(context);
                dialogBuilder2.setTitle(R.string.dialog_default_title);
                dialogBuilder2.setMessage(txt);
                dialogBuilder2.setPositiveButton(R.string.text_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                openVipPage(ChapterPayLayout.this);
                            }
                        });
                dialogBuilder2.show();
            } else {
                Intent intent = new Intent(context, ActivityVip.class);
                context.startActivity(intent);
            }
            break;
        case R.id.vip_layout: {
            // 可免费解锁时请求解锁
            if (payInfo.remainingDays == 0) {
                int mangaId = payInfo.mid;
                int chapterId = payInfo.cid;
                if(unlockTask != null){
                    unlockTask.cancel(true);
                }
                unlockTask = new UnlockTask(mangaId,chapterId);
                unlockTask.setListener(this);
                unlockTask.executeOnThreadPool(new Void[]{});
            }
            break;
        }
        case R.id.manga_vip_tips: {// 切换支付后自动支付
            boolean isChecked2 = this.autoPayCheckBox.isChecked();
            this.autoPayCheckBox.setChecked(!isChecked2);
            saveAutoPay();
            break;
        }
        case R.id.points: {
            // With enough balance the direct pay panel is shown and payment starts if auto-pay
            // allows it. Otherwise the recharge screen opens, and the result arrives as the
            // recharge event.
            if (payInfo.balance >= payInfo.getPayAmount()) {
                statusBox.setVisibility(getChildrenInvisible());
                loginView.setVisibility(getChildrenInvisible());
                chapterPayView.setVisibility(getChildrenInvisible());
                couponView.setVisibility(getChildrenInvisible());
                payAllView.setVisibility(View.VISIBLE);
                if (canAutoPayNow()) {
                    startChapterPay();
                }
                break;
            }
            ActivityBukaRecharge.start(getContext());
            statusBox.showMessage(1,R.string.pay_in_progress_text);
            break;
        }
        case R.id.pay_button:// 单个支付中支付按钮
            // The auto-pay choice is saved on payment only when its row is visible, which is when
            // the server allows auto-pay.
            if (singleVipTipsLayout.getVisibility() == View.VISIBLE) {
                saveAutoPay();
            }
            if (payInfo.balance >= payInfo.getPayAmount()) {
                startChapterPay();
            } else {
                ActivityBukaRecharge.start(getContext());
                statusBox.showMessage(1,R.string.pay_in_progress_text);
            }
            break;
        case R.id.chapter_list_layout: {// 打开全部章节支付
            statusBox.setVisibility(getChildrenInvisible());
            loginView.setVisibility(getChildrenInvisible());
            chapterPayView.setVisibility(getChildrenInvisible());
            payAllView.setVisibility(getChildrenInvisible());
            couponView.setVisibility(View.VISIBLE);
            break;
        }
        case R.id.auto_pay_layout:{
            // Clicks do nothing once the free-unlock limit is reached. The first click ever shows
            // the explanation dialog and clears the stored first-time flag; later clicks load the
            // ad directly.
            if(freeCouponUsed >= freeCouponLimit){
                return;
            }
            if(AppPrefs.getInstance().isFirstFreeCouponTips(context)){
                showWatchVideoDialog(true);
                AppPrefs.getInstance().getPrefsEditor(context).putBoolean("firstFreeCouponTips",false).apply();
            }else{
                requestPurchase();
            }
            break;
        }
        case R.id.pay_allbutton:// 选集支付
            // discountedCount is in hundredths and the balance in thousandths, hence the factor of
            // 10. A range priced at 350 needs a balance of at least 3500. The batch order sends
            // the selected chapter ids with no coupon.
            if (payInfo.balance >= discountedCount * 10) {
                int selectSize = selectedChapters.size();
                if (selectSize == 0)
                    return;
                payInProgress = true;
                if (payListener != null)
                    payListener.onPayStart();
                int[] chapterIds = new int[selectSize];
                for (int i = 0; i < selectedChapters.size(); i++) {
                    chapterIds[i] = selectedChapters.get(i).chapterId;
                }
                orderManager =
                        new ShopOrderManager(context, payInfo.mid,
                                payInfo.cid, payInfo.mangaName, discountedCount,
                                0);
                orderManager.setListener(new PayCallback());
                orderManager.buyBatch(chapterIds);
                if (statusBox != null) {
                    statusBox.showMessage(1,R.string.pay_in_progress_text);
                }
            } else {// 跳转至充值页面
                ActivityBukaRecharge.start(getContext());
            }
            break;
        default:
            break;
        }
    }

    /**
     * Requests pay info when logged in; otherwise fills and shows the login panel.
     */
    private static void refreshPayView(ChapterPayLayout chapterPayLayout) {
        if (chapterPayLayout.isLoggedIn()) {
            chapterPayLayout.fetchPayInfo();
        } else {
            chapterPayLayout.bindUserInfo();
            chapterPayLayout.loginView.setVisibility(View.VISIBLE);
        }
    }
    private static void openVipPage(ChapterPayLayout chapterPayLayout) {
        Intent intent = new Intent(chapterPayLayout.context, ActivityVip.class);
        chapterPayLayout.context.startActivity(intent);
    }
    /**
     * Sorts price entries by ascending chapter id so that the first count entries are the next
     * chapters in order.
     */
    private static class ChapterIdComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            PriceInfo lItem = (PriceInfo) lhs;
            PriceInfo rItem = (PriceInfo) rhs;
            return (lItem.chapterId > rItem.chapterId) ? 1
                    : (lItem.chapterId < rItem.chapterId) ? -1 : 0;
        }
    }
    /**
     * Copies the parsed reply and this chapter's price entry into payInfo. The chapter is marked
     * unlockable only when unlock data exists, its days value is not 0 and its chapter list
     * contains this chapter id.
     */
    private static void applyPayInfo(ChapterPayLayout chapterPayLayout, PurchaseOrder info,
            PriceInfo current) {
        chapterPayLayout.vipTips = info.autoPay;
        chapterPayLayout.payInfo.priceBuka = current.reducedPrice;
        chapterPayLayout.payInfo.originalPriceBuka =
                current.originalReducedPrice;
        chapterPayLayout.payInfo.priceRmb = current.price;
        chapterPayLayout.payInfo.superManga = info.superManga;
        chapterPayLayout.payInfo.balance = info.type;
        chapterPayLayout.payInfo.vipStatus = info.selectedCouponIndex;
        chapterPayLayout.payInfo.vipDiscount = info.discount;
        chapterPayLayout.payInfo.taskText = info.title;
        chapterPayLayout.payInfo.taskCtrlType = info.vipStatus;
        chapterPayLayout.payInfo.taskCtrlParam = info.taskText;
        chapterPayLayout.payInfo.couponNum = info.coupons.size();
        chapterPayLayout.payInfo.selectedCoupon =
                ImageLoader.selectCoupon(current.price, info.coupons);
        boolean unlockable = false;
        if (info.extra != null && info.extra.count != 0) {
            List<Integer> ids = info.extra.ids;
            final int cid = chapterPayLayout.payInfo.cid;
            boolean contains = false;
            if (ids != null) {
                for (int id : ids) {
                    if (cid == id) {
                        contains = true;
                        break;
                    }
                }
            }
            if (contains) {
                unlockable = true;
            }
        }
        chapterPayLayout.payInfo.unlockable = unlockable;
        chapterPayLayout.payInfo.waitDays =
                info.extra == null ? 0 : info.extra.count;// 等待免费天数
        chapterPayLayout.payInfo.remainingDays =
                info.extra == null ? -1 : info.extra.daysRemaining;// 剩余天数
    }

    /**
     * The user has to interact when VIP tips are shown and auto-pay cannot run, when multi-chapter
     * buying is offered, when a free unlock is available now, or when the video unlock row is
     * available. Any of these keeps the interactive panel in front.
     */
    private static boolean isInteractive(ChapterPayLayout chapterPayLayout) {
        boolean ret = false;
        if ((chapterPayLayout.vipTips && !chapterPayLayout.canAutoPayNow())
                || chapterPayLayout.supportAllBuy) {
            ret = true;
        } else {
            ChapterOrder orderinfo = chapterPayLayout.payInfo;
            ret = orderinfo.unlockable && orderinfo.waitDays > 0
                    && orderinfo.remainingDays == 0;
        }

        if(chapterPayLayout.hasFreeCoupon){//有免费章节，提示打开解锁
            ret = true;
        }
        return ret;
    }

    /**
     * Hides the status box and login panel, then shows either the interactive panel or the direct
     * pay panel. Only the direct panel can start an automatic payment here.
     */
    private static void updateVisibility(ChapterPayLayout chapterPayLayout) {
        // 更新界面
        chapterPayLayout.statusBox.setVisibility(chapterPayLayout.getChildrenInvisible());
        chapterPayLayout.loginView.setVisibility(chapterPayLayout.getChildrenInvisible());
        boolean interactive2User = isInteractive(chapterPayLayout);
        if (interactive2User) {
            chapterPayLayout.chapterPayView.setVisibility(View.VISIBLE);
            chapterPayLayout.couponView.setVisibility(chapterPayLayout.getChildrenInvisible());
            chapterPayLayout.payAllView.setVisibility(chapterPayLayout.getChildrenInvisible());
        } else {
            chapterPayLayout.chapterPayView.setVisibility(chapterPayLayout.getChildrenInvisible());
            chapterPayLayout.couponView.setVisibility(chapterPayLayout.getChildrenInvisible());
            chapterPayLayout.payAllView.setVisibility(View.VISIBLE);
            if (chapterPayLayout.canAutoPayNow()) {
                chapterPayLayout.startChapterPay();
            }
        }
    }
    /**
     * 显示全部章节价格和折扣打折前原价（discount &lt;1且discount &gt;0会显示原价，并且删除线）
     * 
     */
    private void setPayAllPrice(int count) {
        int price = 0;
        int priceBefore = 0;
        // Sums the first count chapters: originalReducedPrice (thousandths) gives the
        // struck-through total, and originalPrice times the discount, rounded up, gives the amount
        // in hundredths. Two chapters at 100 and 150 with discount 0.8 give 250 × 0.8 = 200, shown
        // as 2.00.
        for (int i = 0; i < count; i++) {
            price += chapters.get(i).originalReducedPrice;
            priceBefore += chapters.get(i).originalPrice;
        }
        if (discount > 0 && discount < 1) {
            payAllOriginalPriceText.setVisibility(View.VISIBLE);
            String priceBeforeStr = BukaUtils
                    .formatTwoDecimals(BukaUtils.divideDefault(price, 1000.0));
            payAllOriginalPriceText.setText(getResources()
                    .getString(R.string.txt_price, priceBeforeStr));
            int currentFlags = singleOriginalPriceText.getPaint().getFlags();// 设置中划线
            payAllOriginalPriceText.getPaint().setFlags(
                    currentFlags | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        discountedCount =
                (int) Math.ceil(priceBefore * discount);
        String priceStr = BukaUtils.formatTwoDecimals(
                BukaUtils.divideDefault(discountedCount, 100d));
        payAllPriceText.setText(priceStr);

        // 余额是否足够
        payAllButton.setText(payInfo.balance >= discountedCount * 10
                ? getResources().getString(R.string.manga_pay_all_balance)
                : getResources()
                        .getString(R.string.manga_pay_all_chargeAndBalance));
    }
    /**
     * 设置全部章节支付标题
     * 
     */
    private void setPayAllTitle(int count) {
        String text = chapterCountText(count);
        payAllTitleText.setText(
                getResources().getString(R.string.pay_for_chapters, text));
    }
}
