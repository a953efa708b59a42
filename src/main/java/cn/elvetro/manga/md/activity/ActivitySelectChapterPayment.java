/*
 * Lets the user pay for one manga chapter from their balance, or pick a recharge package first
 * when the balance falls short. launch packs the chapter's prices, balance and VIP data into
 * extras. onCreate checks login, binds views, reads the extras and calls refreshPriceViews, which
 * picks buy or recharge mode by comparing balance with priceBuka. In recharge mode, PayInfoTask
 * fetches pay info off the UI thread, and showPayInfo builds one selectable row per recharge
 * option. OK either returns mid, cid and auto_pay to the caller, or starts ActivityPayForOrder
 * with request code 1001; a result of 1 from that screen also returns the purchase result.
 */
package cn.elvetro.manga.md.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.BukaUtils;
import app.support2.ThreadPoolTask;
import app.support2.FileUtil;
import cn.elvetro.manga.download.activity.ActivityPayForOrder;
import cn.elvetro.manga.download.activity.ActivityVip;
import cn.elvetro.manga.logic.ChapterPayLogic;
import cn.elvetro.manga.logic.PayInfoResult;
import cn.elvetro.manga.logic.SessionManager;
import cn.elvetro.manga.md.model.OrderPayWay;
import cn.elvetro.manga.md.model.RechargeOption;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnStatusBoxButtonListener so the status box's retry button reaches onRetry once
 * refreshPriceViews registers this activity.
 */
public class ActivitySelectChapterPayment extends BukaTranslucentActivity implements ViewDownloadStatusBox.OnStatusBoxButtonListener {

    @BindView(R.id.price)
    TextView priceTv;
    @BindView(R.id.balance)
    TextView balanceTv;
    @BindView(R.id.upgrade_vip_for_discount)
    TextView upgradeVipTv;
    @BindView(R.id.upgrade_vip_layout)
    ViewGroup upgradeVipLayout;
    @BindView(R.id.original_price)
    TextView originalPriceTv;
    @BindView(R.id.discount)
    TextView discountTv;
    @BindView(R.id.vip_discount_layout)
    ViewGroup vipSuperDiscountLayout;
    @BindView(R.id.recharge_item_container)
    LinearLayout rechargeItemContainerLayout;
    @BindView(R.id.auto_pay_layout)
    ViewGroup autoPayLayout;
    @BindView(R.id.auto_pay)
    CheckBox autoPayCb;
    @BindView(R.id.ok)
    Button okBtn;

    @BindView(R.id.status_box)
    ViewDownloadStatusBox statusBox;
    /**
     * One recharge option row. It is an inner class so its click handler can call
     * selectRechargeType on the activity.
     */
    class RechargeTypeHolder {
        @BindView(R.id.pay_for_chapter_recharge_type_layout)
        View itemLayout;
        @BindView(R.id.pay_for_chapter_recharge_type_price_buka)
        TextView priceBukaTv;
        @BindView(R.id.pay_for_chapter_recharge_type_price_rmb)
        TextView priceRmbTv;
        @BindView(R.id.pay_for_chapter_recharge_type_desc)
        TextView descTv;
        @BindView(R.id.pay_for_chapter_recharge_type_check)
        Button checkBtn;

        public RechargeTypeHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.pay_for_chapter_recharge_type_layout)
        void onClickRechargeLayout(View view) {
            // Relies on the clicked view carrying the Integer row index that showPayInfo sets as
            // its tag; that index addresses both rechargeHolders and rechargeOptions.
            int selectIndex = (Integer) view.getTag();
            selectRechargeType(selectIndex);
        }
    }

    /**
     * Index of the highlighted recharge row in rechargeHolders and rechargeOptions, or -1 while
     * none is selected.
     */
    private int selectedRechargeIndex = -1;
    private int mangaId;
    private int chapterId;
    private String mangaName;
    private int priceBuka;
    private int priceRmb;
    private int originalPriceBuka;
    private int originalPriceRmb;
    /**
     * Starts true and is replaced by the server value in showPayInfo; it goes to
     * ActivityPayForOrder, not to the checkbox.
     */
    private boolean autoPayEnabled = true;
    private boolean isSuperManga;
    private int balance;
    private int vipStatus;
    private double vipDiscount;
    private boolean supportAutoPay;

    private ArrayList<OrderPayWay> payWays = new ArrayList<>();
    /**
     * rechargeOptions and rechargeHolders are appended in the same loop order, so position i in
     * both is the same option.
     */
    private List<RechargeOption> rechargeOptions = new ArrayList<>();
    private List<RechargeTypeHolder> rechargeHolders = new ArrayList<>();


    /**
     * The extras keys here must match those read in readExtras. When the user buys, the caller
     * gets its result in onActivityResult under requestCode, with mid, cid and auto_pay extras.
     */
    public static void launch(Activity from, int requestCode,
                              int mangaId,
                              int chapterId,
                              String mangaName,
                              int priceBuka,
                              int priceRmb,
                              int originalPriceBuka,
                              int originalPriceRmb,
                              boolean isSuperManga,
                              int balance,
                              int vipStatus,
                              double vipDiscount,
                              boolean supportAutoPay) {
        Bundle bundle = new Bundle();
        bundle.putInt("mid", mangaId);
        bundle.putInt("cid", chapterId);
        bundle.putString("manga_name", mangaName);
        bundle.putInt("price_buka", priceBuka);
        bundle.putInt("price_rmb", priceRmb);
        bundle.putInt("original_price_buka", originalPriceBuka);
        bundle.putInt("original_price_rmb", originalPriceRmb);
        bundle.putBoolean("is_super_manga", isSuperManga);
        bundle.putInt("balance", balance);
        bundle.putInt("vip_status", vipStatus);
        bundle.putDouble("vip_discount", vipDiscount);
        bundle.putBoolean("support_auto_pay", supportAutoPay);

        Intent intent = new Intent(from, ActivitySelectChapterPayment.class);
        intent.putExtras(bundle);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Called on the UI thread from onPostExecute after a successful load. Each option gets an
     * inflated row tagged with its index so a tap can find it. bukaAmount is shown divided by 1000
     * and priceRmb divided by 100, so an option of 6000 and 600 becomes 6.0 and 6.0 before
     * formatTwoDecimals.
     */
    private void showPayInfo(PayInfoResult payInfoResult) {
        autoPayEnabled = payInfoResult.autoPayEnabled;
        if (payInfoResult.payWays != null) {
            payWays.addAll(payInfoResult.payWays);
        }

        rechargeOptions.addAll(payInfoResult.rechargeOptions);

        for (int i = 0; i < payInfoResult.rechargeOptions.size(); i++) {
            // Inflated with the container as parent but not attached, so it gets the container's
            // layout params; addView below attaches it in index order.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_pay_for_chapter_recharge_type, rechargeItemContainerLayout, false);
            RechargeTypeHolder rechargeTypeHolder = new RechargeTypeHolder(itemView);
            itemView.setTag(i);
            RechargeOption rechargeOption = payInfoResult.rechargeOptions.get(i);

            String formattedBuka = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(rechargeOption.bukaAmount, 1000.0));
            rechargeTypeHolder.priceBukaTv.setText(getResources().getString(R.string.n_buka_money, formattedBuka));

            rechargeTypeHolder.descTv.setText(rechargeOption.desc);

            String formattedPrice = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(rechargeOption.priceRmb, 100.0));
            rechargeTypeHolder.priceRmbTv.setText(getResources().getString(R.string.nYuan, formattedPrice));

            // Default select the second one
            if (i == 1) {
                rechargeTypeHolder.descTv.setTextColor(getResources().getColor(R.color.text_emphasized));
                rechargeTypeHolder.checkBtn.setSelected(true);
                selectedRechargeIndex = i;
            } else {
                rechargeTypeHolder.descTv.setTextColor(getResources().getColor(R.color.text_light));
                rechargeTypeHolder.checkBtn.setSelected(false);
            }
            rechargeItemContainerLayout.addView(itemView);
            rechargeHolders.add(rechargeTypeHolder);
        }
    }

    /**
     * Without extras every field keeps its default of zero or false, so a balance of 0 and a
     * priceBuka of 0 put the screen in buy mode.
     */
    private void readExtras() {
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mangaId = bundle.getInt("mid");
            chapterId = bundle.getInt("cid");
            mangaName = bundle.getString("manga_name");
            priceBuka = bundle.getInt("price_buka");
            priceRmb = bundle.getInt("price_rmb");
            originalPriceBuka = bundle.getInt("original_price_buka");
            originalPriceRmb = bundle.getInt("original_price_rmb");
            isSuperManga = bundle.getBoolean("is_super_manga");
            balance = bundle.getInt("balance");
            vipStatus = bundle.getInt("vip_status");
            vipDiscount = bundle.getDouble("vip_discount");
            supportAutoPay = bundle.getBoolean("support_auto_pay");
        }
    }

    /**
     * Moves the highlight. A tap on the row already selected returns early. Otherwise the previous
     * row, if any, gets the light colour and an unchecked button, and the new row gets the
     * emphasized colour and a checked button. Example: moving from 1 to 0 restyles row 1, then row
     * 0, and stores 0.
     */
    private void selectRechargeType(int selectedIndex) {
        if (selectedRechargeIndex == selectedIndex) {
            return;
        }
        if (selectedRechargeIndex >= 0) {
            RechargeTypeHolder unselected = rechargeHolders.get(selectedRechargeIndex);
            unselected.descTv.setTextColor(getResources().getColor(R.color.text_light));
            unselected.checkBtn.setSelected(false);
        }
        RechargeTypeHolder selectedHolder = rechargeHolders.get(selectedIndex);
        selectedHolder.descTv.setTextColor(getResources().getColor(R.color.text_emphasized));
        selectedHolder.checkBtn.setSelected(true);
        selectedRechargeIndex = selectedIndex;
    }

    /**
     * Needs bound views and read extras, so onCreate calls it after both. Money values are divided
     * by 1000 before formatting: a priceBuka of 2500 shows as 2.5 passed through
     * formatTwoDecimals.
     */
    private void refreshPriceViews() {
        statusBox.setIDownloadStatusBoxBtn(this);

        String formattedPrice = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(priceBuka, 1000.0));
        priceTv.setText(Html.fromHtml(getResources().getString(R.string.pay_for_chapter_price, formattedPrice)));

        String formattedBalance = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(balance, 1000.0));
        balanceTv.setText(getString(R.string.user_balance, formattedBalance));

        String formattedOriginPrice = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(originalPriceBuka, 1000.0));
        originalPriceTv.setText(getString(R.string.super_manga_original_price, formattedOriginPrice));
        originalPriceTv.getPaint().setFlags(originalPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // vipDiscount is multiplied by 10 for display, so 0.8 becomes 8.0 before formatDouble; the
        // same text fills both the discount label and the upgrade prompt.
        String formattedDiscount = BukaUtils.formatDouble(BukaUtils.multiplyExact(vipDiscount, 10.0));
        discountTv.setText(getResources().getString(R.string.super_manga_discount, formattedDiscount));
        upgradeVipTv.setText(getResources().getString(R.string.upgrage_vip_to_get_discount, formattedDiscount));
        upgradeVipTv.getPaint().setFlags(upgradeVipTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Only super manga show a VIP block: a vipStatus of 1 shows the discount, and any other
        // value shows the upgrade prompt. Other manga hide both.
        if (isSuperManga) {
            if (vipStatus == 1) {
                upgradeVipLayout.setVisibility(View.GONE);
                vipSuperDiscountLayout.setVisibility(View.VISIBLE);
            } else {
                upgradeVipLayout.setVisibility(View.VISIBLE);
                vipSuperDiscountLayout.setVisibility(View.GONE);
            }
        } else {
            upgradeVipLayout.setVisibility(View.GONE);
            vipSuperDiscountLayout.setVisibility(View.GONE);
        }

        // The same test as the purchase branch below: a balance equal to the price pays.
        if (supportAutoPay && balance >= priceBuka) {
            autoPayLayout.setVisibility(View.VISIBLE);
        } else {
            autoPayLayout.setVisibility(View.GONE);
        }
        // The box starts checked on each refresh; returnPayResult reads it only while
        // autoPayLayout is visible.
        autoPayCb.setChecked(true);

        // Example: a balance of 1500 and a priceBuka of 2000 give recharge mode, which shows the
        // options container and starts the pay info load. A balance of 2000 gives buy mode with
        // the container hidden.
        if (balance >= priceBuka) {
            okBtn.setText(R.string.pay_for_chapter_buy);
            rechargeItemContainerLayout.setVisibility(View.GONE);
        } else {
            okBtn.setText(R.string.pay_for_chapter_recharge);
            rechargeItemContainerLayout.setVisibility(View.VISIBLE);
            loadPayInfo();
        }
    }

    @OnClick(R.id.upgrade_vip_for_discount)
    void startVipActivity() {
        startActivity(new Intent(context, ActivityVip.class));
    }

    @OnClick(R.id.ok)
    void onClickOK() {
        // Uses the balance from the extras and the same comparison refreshPriceViews used to label
        // the button, so the action matches its text.
        if (balance >= priceBuka) {
            returnPayResult();
        } else {
            goToRechargeOrder();
        }
    }

    private void returnPayResult() {
        Intent intent = new Intent();
        intent.putExtra("mid", mangaId);
        intent.putExtra("cid", chapterId);
        // auto_pay is true only when the option was offered and is still ticked. After a recharge
        // the layout was hidden because the balance was below the price, so auto_pay is false
        // there.
        intent.putExtra("auto_pay", autoPayLayout.getVisibility() == View.VISIBLE && autoPayCb.isChecked());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void goToRechargeOrder() {
        // Does nothing while no option is selected, such as before pay info arrives or after the
        // load failed.
        if (selectedRechargeIndex >= 0 && selectedRechargeIndex < rechargeOptions.size()) {
            RechargeOption option = rechargeOptions.get(selectedRechargeIndex);
            String rechargeBuka = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(option.bukaAmount, 1000.0));
            String orderName = getResources().getString(R.string.recharge_order_name, rechargeBuka);
            // The remark joins the option id and bukaAmount with a comma: id 3 and 6000 give
            // "3,6000".
            final String remark = String.format(Locale.getDefault(), "%d,%d", option.id, option.bukaAmount);
            // Request code 1001 is the one onActivityResult checks. The order is for
            // option.priceRmb and carries the server's payWays and autoPayEnabled.
            ActivityPayForOrder.startForResult(this, 1001, 0, option.priceRmb, orderName, orderName,
                    "RECHARGE", remark, autoPayEnabled, payWays);
        }
    }

    private void loadPayInfo() {
        new PayInfoTask().executeOnThreadPool(new Void[0]);
    }

    /**
     * userId and userToken are read when the task is created on the UI thread, so doInBackground
     * sends the session as it was at request time.
     */
    private class PayInfoTask extends ThreadPoolTask<Void, Void, PayInfoResult> {
        private int userId = SessionManager.getInstance().getUserInfo().getUserId();
        private String userToken = SessionManager.getInstance().getUserInfo().getToken();

        @Override
        protected PayInfoResult doInBackground(Void... voids) {
            return new ChapterPayLogic().getPayInfo(userId, userToken, priceRmb, priceBuka);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (statusBox != null) {
                statusBox.showMessage(1, R.string.getting_pay_info_loading);
            }
        }

        @Override
        protected void onPostExecute(PayInfoResult payInfoResult) {
            super.onPostExecute(payInfoResult);
            if (statusBox != null) {
                statusBox.hideBox();
            }
            // A code of 0 counts as success. A null result or any other code shows the retry box,
            // whose button leads to onRetry and a fresh task.
            if (payInfoResult != null && payInfoResult.code == 0) {
                showPayInfo(payInfoResult);
            } else {
                if (statusBox != null) {
                    statusBox.showErrorWithRetry(R.string.requestRetryTips, R.string.btnRetry, 0);
                }
            }
            // Called for success and failure alike when a result was returned.
            if (payInfoResult != null) {
                FileUtil.showFeedbackDialog(context, payInfoResult.code, null);
            }
        }
    }

    @Override
    public void onRetry(int viewID) {
        // Runs the same load again; the failed attempt added no rows or options, so the lists
        // start empty.
        loadPayInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the order started in goToRechargeOrder. Only resultCode 1 from that screen
        // completes the purchase; any other result leaves this screen open.
        if (requestCode == 1001) {
            if (resultCode == 1) {
                // Recharge succeeded, return the purchase result to the caller
                returnPayResult();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager sessionManager = SessionManager.getInstance();
        // Runs before setContentView, so a logged-out user never sees the screen or starts a
        // network load.
        if (!sessionManager.isLoggedIn()) {
            finish();
            return;
        }

        setContentView(R.layout.act_select_chapter_payment);
        ButterKnife.bind(this);

        readExtras();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        refreshPriceViews();
    }
}
