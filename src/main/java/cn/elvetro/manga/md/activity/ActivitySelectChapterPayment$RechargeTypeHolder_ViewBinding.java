/*
 * Connects one inflated recharge row to a RechargeTypeHolder. The constructor looks up the row's
 * views by id, stores them in the holder's fields and sends clicks on the row layout to
 * onClickRechargeLayout. unbind later clears those fields and the click listener, and may run only
 * once.
 */
package cn.elvetro.manga.md.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.elvetro.manga.ui.R;

public class ActivitySelectChapterPayment$RechargeTypeHolder_ViewBinding<T extends ActivitySelectChapterPayment.RechargeTypeHolder> implements Unbinder {
  protected T target;

  /**
   * Kept separately so unbind can detach the click listener even after target.itemLayout is set to
   * null.
   */
  private View itemLayoutView;

  public ActivitySelectChapterPayment$RechargeTypeHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.pay_for_chapter_recharge_type_layout, "field 'itemLayout' and method 'onClickRechargeLayout'");
    target.itemLayout = view;
    itemLayoutView = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a quick double
    // tap selects the row once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRechargeLayout(v);
      }
    });
    target.priceBukaTv = Utils.findRequiredViewAsType(source, R.id.pay_for_chapter_recharge_type_price_buka, "field 'priceBukaTv'", TextView.class);
    target.priceRmbTv = Utils.findRequiredViewAsType(source, R.id.pay_for_chapter_recharge_type_price_rmb, "field 'priceRmbTv'", TextView.class);
    target.descTv = Utils.findRequiredViewAsType(source, R.id.pay_for_chapter_recharge_type_desc, "field 'descTv'", TextView.class);
    target.checkBtn = Utils.findRequiredViewAsType(source, R.id.pay_for_chapter_recharge_type_check, "field 'checkBtn'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.itemLayout = null;
    target.priceBukaTv = null;
    target.priceRmbTv = null;
    target.descTv = null;
    target.checkBtn = null;

    itemLayoutView.setOnClickListener(null);
    itemLayoutView = null;

    this.target = null;
  }
}
