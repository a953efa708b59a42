/*
 * Links a CouponFooterEnterViewHolder to its layout. The constructor requires the enter view and
 * sends its debounced clicks to onClickEnter. unbind removes that listener, and it may be called
 * only once.
 */
package cn.elvetro.manga.md.adapter.delegate;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.elvetro.manga.ui.R;

public class CouponFooterEnterAdapterDelegate$CouponFooterEnterViewHolder_ViewBinding implements Unbinder {
  private CouponFooterEnterAdapterDelegate.CouponFooterEnterViewHolder target;

  /**
   * The view is kept only so that unbind can remove its click listener.
   */
  private View enterView;

  public CouponFooterEnterAdapterDelegate$CouponFooterEnterViewHolder_ViewBinding(
      final CouponFooterEnterAdapterDelegate.CouponFooterEnterViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.enter, "method 'onClickEnter'");
    enterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEnter(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CouponFooterEnterAdapterDelegate.CouponFooterEnterViewHolder target = this.target;
    // Calling unbind again throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    enterView.setOnClickListener(null);
    enterView = null;
  }
}
