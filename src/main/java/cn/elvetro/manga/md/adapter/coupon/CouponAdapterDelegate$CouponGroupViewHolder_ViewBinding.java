/*
 * Connects a coupon group view holder to the views in its row layout. The constructor looks up
 * each required view by id, casts it to the field's type, stores it in the holder, and wires the
 * row layout's clicks to onClickLayout. unbind undoes this once, clearing every field and the
 * click listener so the holder stops referencing the views.
 */
package cn.elvetro.manga.md.adapter.coupon;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.huawei.android.hms.base.R;

public class CouponAdapterDelegate$CouponGroupViewHolder_ViewBinding implements Unbinder {
  private CouponAdapterDelegate.CouponGroupViewHolder target;

  private View layoutView;

  @UiThread
  public CouponAdapterDelegate$CouponGroupViewHolder_ViewBinding(
      final CouponAdapterDelegate.CouponGroupViewHolder target, View source) {
    this.target = target;

    View view;
    // The layout view is both a field and the click target, so it is also kept in layoutView,
    // where unbind can detach its listener.
    view = Utils.findRequiredView(source, 2131296978, "field 'layout' and method 'onClickLayout'");
    target.layout = Utils.castView(view, 2131296978, "field 'layout'", ViewGroup.class);
    layoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLayout(p0);
      }
    });
    // Each lookup throws, naming the field, when the source has no view with that id or the view
    // has a different type.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.expiredDate = Utils.findRequiredViewAsType(source, 2131296750, "field 'expiredDate'", TextView.class);
    target.limit = Utils.findRequiredViewAsType(source, 2131297032, "field 'limit'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, 2131296627, "field 'desc'", TextView.class);
    target.numLayout = Utils.findRequiredViewAsType(source, 2131297219, "field 'numLayout'", ViewGroup.class);
    target.num = Utils.findRequiredViewAsType(source, 2131297218, "field 'num'", TextView.class);
    target.check = Utils.findRequiredView(source, 2131296518, "field 'check'");
    target.saleLayout = Utils.findRequiredViewAsType(source, 2131297487, "field 'saleLayout'", ViewGroup.class);
    target.saleValue = Utils.findRequiredViewAsType(source, 2131297489, "field 'saleValue'", TextView.class);
    target.saleUnit = Utils.findRequiredViewAsType(source, 2131297488, "field 'saleUnit'", TextView.class);
    target.free = Utils.findRequiredViewAsType(source, 2131296804, "field 'free'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponAdapterDelegate.CouponGroupViewHolder target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.name = null;
    target.expiredDate = null;
    target.limit = null;
    target.desc = null;
    target.numLayout = null;
    target.num = null;
    target.check = null;
    target.saleLayout = null;
    target.saleValue = null;
    target.saleUnit = null;
    target.free = null;

    // Removing the listener drops the anonymous listener's reference to the old target.
    layoutView.setOnClickListener(null);
    layoutView = null;
  }
}
