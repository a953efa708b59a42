/*
 * Connects ActivityRegistSuccess's annotated view fields and its click method to views found under
 * a given root view, and undoes that link on unbind. The constructor looks up each required view
 * by id, with a description for the error message, and fills the field. It then attaches a
 * debounced listener to the back button that forwards to the activity's click method. unbind
 * clears the fields and that listener, and it may be called only once.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ActivityRegistSuccess_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the binding as cleared.
   */
  private ActivityRegistSuccess target;

  /**
   * Kept so unbind can detach the click listener it installed.
   */
  private View backButtonView;

  @UiThread
  public ActivityRegistSuccess_ViewBinding(final ActivityRegistSuccess target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'imageView'", ImageView.class);
    target.tipsTv = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tipsTv'", TextView.class);
    target.accountTipsTv = Utils.findRequiredViewAsType(source, R.id.tv_account_tips, "field 'accountTipsTv'", TextView.class);
    target.accountNumTv = Utils.findRequiredViewAsType(source, R.id.tv_account_num, "field 'accountNumTv'", TextView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTv'", TextView.class);
    target.successDescripeTv = Utils.findRequiredViewAsType(source, R.id.tv_success_describe, "field 'successDescripeTv'", TextView.class);
    // The description names the method this view serves, for the failure message when the id is
    // absent from the layout.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'click'");
    backButtonView = view;
    // DebouncingOnClickListener drops clicks arriving in quick succession and forwards the rest to
    // doClick, which calls the activity's click method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityRegistSuccess target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.tipsTv = null;
    target.accountTipsTv = null;
    target.accountNumTv = null;
    target.titleTv = null;
    target.successDescripeTv = null;

    // Removing the listener drops the anonymous class's reference to the activity, so the view no
    // longer holds it.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
