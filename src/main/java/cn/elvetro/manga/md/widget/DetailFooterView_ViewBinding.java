/*
 * Binds DetailFooterView's three annotated fields by looking up each id in the source view with a
 * type check, and clears them again on unbind. unbind also drops the target reference, so a second
 * call throws instead of clearing twice.
 */
package cn.elvetro.manga.md.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.elvetro.manga.ui.R;

public class DetailFooterView_ViewBinding implements Unbinder {
  private DetailFooterView target;

  @UiThread
  public DetailFooterView_ViewBinding(DetailFooterView target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or of another type; the quoted field name
    // appears in that error.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.dfv_tv_title, "field 'titleTv'", TextView.class);
    target.groupLayout = Utils.findRequiredViewAsType(source, R.id.dfv_ll_content, "field 'groupLayout'", LinearLayout.class);
    target.linkMoreView = Utils.findRequiredViewAsType(source, R.id.dfv_dlv_link, "field 'linkMoreView'", DetailLinkView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailFooterView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.groupLayout = null;
    target.linkMoreView = null;
  }
}
