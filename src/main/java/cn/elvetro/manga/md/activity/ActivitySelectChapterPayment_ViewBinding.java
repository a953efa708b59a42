/*
 * Connects the payment screen's views to ActivitySelectChapterPayment. The constructor finds each
 * required view by id inside source, casts it to the field's type and assigns it. It also hooks
 * the upgrade-VIP text and the OK button to startVipActivity and onClickOK. unbind reverses this
 * by nulling every field and both listeners, and throws if called twice.
 */
package cn.elvetro.manga.md.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

public class ActivitySelectChapterPayment_ViewBinding<T extends ActivitySelectChapterPayment> implements Unbinder {
  protected T target;

  /**
   * The two clickable views are kept here so unbind can clear their listeners apart from the
   * target's fields.
   */
  private View upgradeVipView;

  private View okView;

  public ActivitySelectChapterPayment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field, when the id is absent from the layout or
    // has another view type. A layout change therefore breaks binding when the screen is created
    // rather than later.
    target.priceTv = Utils.findRequiredViewAsType(source, R.id.price, "field 'priceTv'", TextView.class);
    target.balanceTv = Utils.findRequiredViewAsType(source, R.id.balance, "field 'balanceTv'", TextView.class);
    // Looked up once as a plain View for its listener, then cast for the field, so the field and
    // the listener share one view.
    view = Utils.findRequiredView(source, R.id.upgrade_vip_for_discount, "field 'upgradeVipTv' and method 'startVipActivity'");
    target.upgradeVipTv = Utils.castView(view, R.id.upgrade_vip_for_discount, "field 'upgradeVipTv'", TextView.class);
    upgradeVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startVipActivity();
      }
    });
    target.upgradeVipLayout = Utils.findRequiredViewAsType(source, R.id.upgrade_vip_layout, "field 'upgradeVipLayout'", ViewGroup.class);
    target.originalPriceTv = Utils.findRequiredViewAsType(source, R.id.original_price, "field 'originalPriceTv'", TextView.class);
    target.discountTv = Utils.findRequiredViewAsType(source, R.id.discount, "field 'discountTv'", TextView.class);
    target.vipSuperDiscountLayout = Utils.findRequiredViewAsType(source, R.id.vip_discount_layout, "field 'vipSuperDiscountLayout'", ViewGroup.class);
    target.rechargeItemContainerLayout = Utils.findRequiredViewAsType(source, R.id.recharge_item_container, "field 'rechargeItemContainerLayout'", LinearLayout.class);
    target.autoPayLayout = Utils.findRequiredViewAsType(source, R.id.auto_pay_layout, "field 'autoPayLayout'", ViewGroup.class);
    target.autoPayCb = Utils.findRequiredViewAsType(source, R.id.auto_pay, "field 'autoPayCb'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.ok, "field 'okBtn' and method 'onClickOK'");
    target.okBtn = Utils.castView(view, R.id.ok, "field 'okBtn'", Button.class);
    okView = view;
    // Debounced so a quick double tap on OK calls onClickOK only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOK();
      }
    });
    target.statusBox = Utils.findRequiredViewAsType(source, R.id.status_box, "field 'statusBox'", ViewDownloadStatusBox.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the released target.
    upgradeVipView.setOnClickListener(null);
    upgradeVipView = null;
    okView.setOnClickListener(null);
    okView = null;

    this.target = null;
  }
}
