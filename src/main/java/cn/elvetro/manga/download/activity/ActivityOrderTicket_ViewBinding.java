/*
 * Connects ActivityOrderTicket's annotated fields and click methods to the views in its inflated
 * layout. The constructor looks up each view by id, and Utils fails when a view is missing or of
 * the wrong type. It also wraps onClickOk and onClickCouponLayout in debouncing click listeners.
 * unbind later nulls the fields and detaches those listeners.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.elvetro.common.widget.FlowRadioGroup;
import cn.elvetro.manga.md.widget.NumberLayout;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

public class ActivityOrderTicket_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ActivityOrderTicket target;

  /**
   * Kept only so unbind can remove the click listeners. okBtn is cast to check its type but is
   * never stored on the target.
   */
  private View okView;

  private View couponLayoutView;

  @UiThread
  public ActivityOrderTicket_ViewBinding(final ActivityOrderTicket target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, 2131297743, "field 'toolbar'", Toolbar.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTv'", TextView.class);
    target.orderNameTv = Utils.findRequiredViewAsType(source, 2131297234, "field 'orderNameTv'", TextView.class);
    target.styleLayout = Utils.findRequiredViewAsType(source, 2131297628, "field 'styleLayout'", ViewGroup.class);
    target.styleFrg = Utils.findRequiredViewAsType(source, 2131297627, "field 'styleFrg'", FlowRadioGroup.class);
    target.numberLayout = Utils.findRequiredViewAsType(source, 2131297221, "field 'numberLayout'", NumberLayout.class);
    target.minusPriceTv = Utils.findRequiredViewAsType(source, 2131296594, "field 'minusPriceTv'", TextView.class);
    target.totalPriceTv = Utils.findRequiredViewAsType(source, 2131297758, "field 'totalPriceTv'", TextView.class);
    // The ok view is looked up once and then used both for the type check and as a click target.
    view = Utils.findRequiredView(source, 2131297224, "field 'okBtn' and method 'onClickOk'");
    Utils.castView(view, 2131297224, "field 'okBtn'", Button.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOk();
      }
    });
    target.statusBox = Utils.findRequiredViewAsType(source, 2131297619, "field 'statusBox'", ViewDownloadStatusBox.class);
    view = Utils.findRequiredView(source, 2131296593, "method 'onClickCouponLayout'");
    couponLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCouponLayout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityOrderTicket target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.titleTv = null;
    target.orderNameTv = null;
    target.styleLayout = null;
    target.styleFrg = null;
    target.numberLayout = null;
    target.minusPriceTv = null;
    target.totalPriceTv = null;
    target.statusBox = null;

    // Detaching the listeners stops them from calling into the activity after unbinding.
    okView.setOnClickListener(null);
    okView = null;
    couponLayoutView.setOnClickListener(null);
    couponLayoutView = null;
  }
}
