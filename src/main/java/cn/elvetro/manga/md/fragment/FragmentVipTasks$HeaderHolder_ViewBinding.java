/*
 * Butter Knife binding for the VIP tasks header holder. The constructor finds the banner image and
 * the completed-count text in the source view and assigns them to the holder, and unbind clears
 * both. findRequiredViewAsType throws when a view is missing or has the wrong type.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class FragmentVipTasks$HeaderHolder_ViewBinding implements Unbinder {
  private FragmentVipTasks.HeaderHolder target;

  @UiThread
  public FragmentVipTasks$HeaderHolder_ViewBinding(FragmentVipTasks.HeaderHolder target,
      View source) {
    this.target = target;

    target.banner = Utils.findRequiredViewAsType(source, 2131296403, "field 'banner'", SimpleDraweeView.class);
    target.completedNum = Utils.findRequiredViewAsType(source, 2131296571, "field 'completedNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentVipTasks.HeaderHolder target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
    target.completedNum = null;
  }
}
