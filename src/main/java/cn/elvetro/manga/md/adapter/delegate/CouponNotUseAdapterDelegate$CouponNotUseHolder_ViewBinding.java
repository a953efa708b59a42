/*
 * Links a CouponNotUseHolder to its layout. The constructor stores the required check box and
 * sends debounced clicks on the layout view to onClickLayout. unbind clears the check box field
 * and the listener, and it may run only once.
 */
package cn.elvetro.manga.md.adapter.delegate;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.elvetro.manga.ui.R;

public class CouponNotUseAdapterDelegate$CouponNotUseHolder_ViewBinding implements Unbinder {
  private CouponNotUseAdapterDelegate.CouponNotUseHolder target;

  private View layoutView;

  public CouponNotUseAdapterDelegate$CouponNotUseHolder_ViewBinding(
      final CouponNotUseAdapterDelegate.CouponNotUseHolder target, View source) {
    this.target = target;

    View view;
    // The check box gets no listener of its own, so taps are handled through the layout.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.check, "field 'checkBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.layout, "method 'onClickLayout'");
    layoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLayout(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CouponNotUseAdapterDelegate.CouponNotUseHolder target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;

    layoutView.setOnClickListener(null);
    layoutView = null;
  }
}
