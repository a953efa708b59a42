/*
 * Binds a not-use coupon row holder. The check box is stored in the holder's field, while the row
 * layout is looked up only so its clicks reach onClickLayout. unbind clears the field and removes
 * the click listener, and may run only once.
 */
package cn.elvetro.manga.md.adapter.coupon;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CouponNotUseAdapterDelegate$CouponNotUseHolder_ViewBinding implements Unbinder {
  private CouponNotUseAdapterDelegate.CouponNotUseHolder target;

  private View layoutView;

  @UiThread
  public CouponNotUseAdapterDelegate$CouponNotUseHolder_ViewBinding(
      final CouponNotUseAdapterDelegate.CouponNotUseHolder target, View source) {
    this.target = target;

    View view;
    // Both ids must exist in the inflated row, or the lookup throws, naming the missing binding.
    target.checkBox = Utils.findRequiredViewAsType(source, 2131296518, "field 'checkBox'", CheckBox.class);
    view = Utils.findRequiredView(source, 2131296978, "method 'onClickLayout'");
    layoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLayout(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponNotUseAdapterDelegate.CouponNotUseHolder target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;

    layoutView.setOnClickListener(null);
    layoutView = null;
  }
}
