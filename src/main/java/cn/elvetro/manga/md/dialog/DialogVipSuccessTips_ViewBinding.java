/*
 * Binds DialogVipSuccessTips. The constructor finds both required views by id, writes them into
 * the dialog's fields and routes link clicks to onClickMoreLink through a debouncing listener that
 * drops taps arriving too close together. unbind reverses this and clears the link's listener.
 */
package cn.elvetro.manga.md.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.elvetro.manga.ui.R;

public class DialogVipSuccessTips_ViewBinding implements Unbinder {
  private DialogVipSuccessTips target;

  private View moreLinkView;

  @UiThread
  public DialogVipSuccessTips_ViewBinding(final DialogVipSuccessTips target, View source) {
    this.target = target;

    target.availableDateTv = Utils.findRequiredViewAsType(source, R.id.dialog_vip_tips_available_date_tv, "field 'availableDateTv'", TextView.class);

    // The description strings name the field and method in the error raised when a required view
    // is absent.
    View view = Utils.findRequiredView(source, R.id.dialog_vip_tips_more_link_tv, "field 'moreLinkTv' and method 'onClickMoreLink'");
    target.moreLinkTv = Utils.castView(view, R.id.dialog_vip_tips_more_link_tv, "field 'moreLinkTv'", TextView.class);
    moreLinkView = view;
    moreLinkView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMoreLink();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogVipSuccessTips target = this.target;
    // A second unbind finds target null and throws, so bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.availableDateTv = null;
    target.moreLinkTv = null;

    moreLinkView.setOnClickListener(null);
    moreLinkView = null;
  }
}
