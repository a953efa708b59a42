package cn.elvetro.manga.download.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Connects ActivityMonthlyTicketRank's toolbar field to its view when the activity binds, and
 * clears the field again on unbind. A second unbind throws, because the target reference is
 * cleared on the first.
 */
public class ActivityMonthlyTicketRank_ViewBinding implements Unbinder {
  private ActivityMonthlyTicketRank target;

  @UiThread
  public ActivityMonthlyTicketRank_ViewBinding(ActivityMonthlyTicketRank target, View source) {
    this.target = target;
    // findRequiredViewAsType throws if the view is missing or has a different type, so the layout
    // must contain this toolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, 2131297743, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityMonthlyTicketRank target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
