/*
 * Binds one recharge-option row to its RechargeTypeHolder, using ButterKnife lookups on the
 * inflated item view. The constructor fills the holder's five view fields and routes clicks on the
 * row to onClickRechargeLayout through a DebouncingOnClickListener. unbind reverses this and may
 * run only once.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ActivityRechargeForChapter$RechargeTypeHolder_ViewBinding implements Unbinder {
  private ActivityRechargeForChapter.RechargeTypeHolder target;

  /**
   * The row view is kept here as well as in the holder, so unbind can detach the listener after
   * the holder's field is cleared.
   */
  private View itemLayoutView;

  @UiThread
  public ActivityRechargeForChapter$RechargeTypeHolder_ViewBinding(
      final ActivityRechargeForChapter.RechargeTypeHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the row layout, and the description string
    // is used in that error message.
    view = Utils.findRequiredView(source, R.id.recharge_item_view, "field 'itemLayout' and method 'onClickRechargeLayout'");
    target.itemLayout = view;
    itemLayoutView = view;
    // DebouncingOnClickListener drops a second click fired right after the first, so a fast double
    // tap selects the row once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRechargeLayout(v);
      }
    });
    target.priceBukaTv = Utils.findRequiredViewAsType(source, R.id.price_buka_tv, "field 'priceBukaTv'", TextView.class);
    target.priceRmbTv = Utils.findRequiredViewAsType(source, R.id.price_rmb_tv, "field 'priceRmbTv'", TextView.class);
    target.descTv = Utils.findRequiredViewAsType(source, R.id.desc_tv, "field 'descTv'", TextView.class);
    target.checkBtn = Utils.findRequiredViewAsType(source, R.id.check_btn, "field 'checkBtn'", Button.class);
  }

  /**
   * Clearing target first makes a second call fail with IllegalStateException instead of clearing
   * fields twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    ActivityRechargeForChapter.RechargeTypeHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemLayout = null;
    target.priceBukaTv = null;
    target.priceRmbTv = null;
    target.descTv = null;
    target.checkBtn = null;

    itemLayoutView.setOnClickListener(null);
    itemLayoutView = null;
  }
}
