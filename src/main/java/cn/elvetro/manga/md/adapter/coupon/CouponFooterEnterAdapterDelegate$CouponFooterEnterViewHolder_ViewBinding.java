/*
 * Wires the enter view of a coupon footer row to its holder's onClickEnter and keeps that view so
 * unbind can remove the listener. The holder receives no fields, and a second unbind throws
 * because the target is already cleared.
 */
package cn.elvetro.manga.md.adapter.coupon;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CouponFooterEnterAdapterDelegate$CouponFooterEnterViewHolder_ViewBinding implements Unbinder {
  private CouponFooterEnterAdapterDelegate.CouponFooterEnterViewHolder target;

  private View enterView;

  @UiThread
  public CouponFooterEnterAdapterDelegate$CouponFooterEnterViewHolder_ViewBinding(
      final CouponFooterEnterAdapterDelegate.CouponFooterEnterViewHolder target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the row layout has no view with this id.
    view = Utils.findRequiredView(source, 2131296726, "method 'onClickEnter'");
    enterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEnter(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponFooterEnterAdapterDelegate.CouponFooterEnterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    enterView.setOnClickListener(null);
    enterView = null;
  }
}
