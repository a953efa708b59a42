/*
 * Connects a FragmentUserGuide.TagHolder to its item view: the constructor finds the required tag
 * TextView and layout view, and sends debounced layout clicks to onClickLayout. unbind clears the
 * holder's field and the click listener, and can run only once; a second call throws
 * IllegalStateException.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentUserGuide$TagHolder_ViewBinding implements Unbinder {
  private FragmentUserGuide.TagHolder target;

  /**
   * Kept so unbind can remove the listener from the same view it was set on.
   */
  private View viewLayout;

  @UiThread
  public FragmentUserGuide$TagHolder_ViewBinding(final FragmentUserGuide.TagHolder target,
      View source) {
    this.target = target;

    View view;
    target.tagTv = Utils.findRequiredViewAsType(source, R.id.tag_tv, "field 'tagTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout, "method 'onClickLayout'");
    viewLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLayout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentUserGuide.TagHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail at the check above.
    this.target = null;

    target.tagTv = null;

    viewLayout.setOnClickListener(null);
    viewLayout = null;
  }
}
