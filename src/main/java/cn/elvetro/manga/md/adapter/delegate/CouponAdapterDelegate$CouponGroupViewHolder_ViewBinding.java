/*
 * Links a CouponGroupViewHolder to the views of its item layout. The constructor finds each
 * required view by id inside source and stores it in the matching holder field. It also routes
 * clicks on the layout view to the holder's onClickLayout. unbind reverses this: it clears every
 * field and the click listener, and it can run only once.
 */
package cn.elvetro.manga.md.adapter.delegate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.elvetro.manga.ui.R;

public class CouponAdapterDelegate$CouponGroupViewHolder_ViewBinding implements Unbinder {
  private CouponAdapterDelegate.CouponGroupViewHolder target;

  /**
   * The layout view is kept so that unbind can remove the click listener it was given.
   */
  private View layoutView;

  public CouponAdapterDelegate$CouponGroupViewHolder_ViewBinding(
      final CouponAdapterDelegate.CouponGroupViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id. The message names the field and method
    // that depend on it.
    view = Utils.findRequiredView(source, R.id.layout, "field 'layout' and method 'onClickLayout'");
    target.layout = Utils.castView(view, R.id.layout, "field 'layout'", ViewGroup.class);
    layoutView = view;
    // A debouncing listener drops quick repeated clicks, so one tap reaches onClickLayout only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLayout(p0);
      }
    });
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.expiredDate = Utils.findRequiredViewAsType(source, R.id.expiration_date, "field 'expiredDate'", TextView.class);
    target.limit = Utils.findRequiredViewAsType(source, R.id.limit, "field 'limit'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.numLayout = Utils.findRequiredViewAsType(source, R.id.num_layout, "field 'numLayout'", ViewGroup.class);
    target.num = Utils.findRequiredViewAsType(source, R.id.num, "field 'num'", TextView.class);
    target.check = Utils.findRequiredView(source, R.id.check, "field 'check'");
    target.saleLayout = Utils.findRequiredViewAsType(source, R.id.sale_layout, "field 'saleLayout'", ViewGroup.class);
    target.saleValue = Utils.findRequiredViewAsType(source, R.id.sale_value, "field 'saleValue'", TextView.class);
    target.saleUnit = Utils.findRequiredViewAsType(source, R.id.sale_unit, "field 'saleUnit'", TextView.class);
    target.free = Utils.findRequiredViewAsType(source, R.id.free_text, "field 'free'", TextView.class);
  }

  @Override
  public void unbind() {
    CouponAdapterDelegate.CouponGroupViewHolder target = this.target;
    // A second unbind call throws, because target is cleared on the first call.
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

    // Removing the listener stops later clicks from reaching a holder whose fields are now null.
    layoutView.setOnClickListener(null);
    layoutView = null;
  }
}
