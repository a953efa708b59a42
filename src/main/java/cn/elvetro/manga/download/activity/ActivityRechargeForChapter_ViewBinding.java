/*
 * Wires the activity's layout views to its @BindView fields and its three @OnClick methods through
 * ButterKnife. The constructor looks up each view from the source, stores it on the activity, and
 * attaches debouncing click listeners for the VIP upgrade link, the OK button and the coupon
 * picker. unbind clears the fields and listeners and throws if it is called twice.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.elvetro.manga.ui.ViewDownloadStatusBox;

public class ActivityRechargeForChapter_ViewBinding implements Unbinder {
  private ActivityRechargeForChapter target;

  /**
   * The three clickable views are kept so unbind can remove their listeners even after the
   * activity's fields are cleared.
   */
  private View upgradeVipView;

  private View okView;

  private View selectCouponView;

  /**
   * Each lookup throws IllegalStateException if the id is absent from the layout, so every bound
   * view is required.
   */
  @UiThread
  public ActivityRechargeForChapter_ViewBinding(final ActivityRechargeForChapter target,
      View source) {
    this.target = target;

    View view;
    target.priceTv = Utils.findRequiredViewAsType(source, R.id.price_tv, "field 'priceTv'", TextView.class);
    target.balanceTv = Utils.findRequiredViewAsType(source, R.id.balance_tv, "field 'balanceTv'", TextView.class);
    // Views that carry both a field and a click method are found once as a View, then cast, so a
    // single instance gets the field and the listener.
    view = Utils.findRequiredView(source, R.id.upgrade_vip_tv, "field 'upgradeVipTv' and method 'startVipActivity'");
    target.upgradeVipTv = Utils.castView(view, R.id.upgrade_vip_tv, "field 'upgradeVipTv'", TextView.class);
    upgradeVipView = view;
    // DebouncingOnClickListener ignores a click that comes right after another, so a double tap
    // opens the VIP screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startVipActivity();
      }
    });
    target.upgradeVipLayout = Utils.findRequiredViewAsType(source, R.id.upgrade_vip_layout, "field 'upgradeVipLayout'", ViewGroup.class);
    target.originalPriceTv = Utils.findRequiredViewAsType(source, R.id.original_price_tv, "field 'originalPriceTv'", TextView.class);
    target.discountTv = Utils.findRequiredViewAsType(source, R.id.discount_tv, "field 'discountTv'", TextView.class);
    target.vipSuperDiscountLayout = Utils.findRequiredViewAsType(source, R.id.vip_superdiscount_layout, "field 'vipSuperDiscountLayout'", ViewGroup.class);
    target.rechargeItemContainerLayout = Utils.findRequiredViewAsType(source, R.id.recharge_item_container_layout, "field 'rechargeItemContainerLayout'", LinearLayout.class);
    target.autoPayLayout = Utils.findRequiredViewAsType(source, R.id.auto_pay_layout, "field 'autoPayLayout'", ViewGroup.class);
    target.autoPayCb = Utils.findRequiredViewAsType(source, R.id.auto_pay_cb, "field 'autoPayCb'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClickOK'");
    target.okBtn = Utils.castView(view, R.id.ok_btn, "field 'okBtn'", Button.class);
    okView = view;
    // The same debouncing keeps a double tap from starting two payment flows through onClickOK.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOK();
      }
    });
    target.statusBox = Utils.findRequiredViewAsType(source, R.id.status_box, "field 'statusBox'", ViewDownloadStatusBox.class);
    target.minusPriceTv = Utils.findRequiredViewAsType(source, R.id.minus_price_tv, "field 'minusPriceTv'", TextView.class);
    target.totalPriceTv = Utils.findRequiredViewAsType(source, R.id.total_price_tv, "field 'totalPriceTv'", TextView.class);
    target.rechargeTotalPriceTv = Utils.findRequiredViewAsType(source, R.id.recharge_total_price_tv, "field 'rechargeTotalPriceTv'", TextView.class);
    // The coupon view has no field on the activity; it is bound only for its click handler.
    view = Utils.findRequiredView(source, R.id.select_coupon_view, "method 'onClickSelectCoupon'");
    selectCouponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSelectCoupon();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityRechargeForChapter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.priceTv = null;
    target.balanceTv = null;
    target.upgradeVipTv = null;
    target.upgradeVipLayout = null;
    target.originalPriceTv = null;
    target.discountTv = null;
    target.vipSuperDiscountLayout = null;
    target.rechargeItemContainerLayout = null;
    target.autoPayLayout = null;
    target.autoPayCb = null;
    target.okBtn = null;
    target.statusBox = null;
    target.minusPriceTv = null;
    target.totalPriceTv = null;
    target.rechargeTotalPriceTv = null;

    upgradeVipView.setOnClickListener(null);
    upgradeVipView = null;
    okView.setOnClickListener(null);
    okView = null;
    selectCouponView.setOnClickListener(null);
    selectCouponView = null;
  }
}
