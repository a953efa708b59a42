/*
 * Binds KeyHolder's content layout, key text and delete icon from its item view, and sends clicks
 * on the layout and the icon to the holder's onClickLayout and onClickDelete through
 * DebouncingOnClickListener. unbind clears those fields and listeners and can run once only.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.elvetro.manga.ui.R;

public class FragmentSearchHistory$KeyHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses that to detect a second call.
   */
  private FragmentSearchHistory.KeyHolder target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View view2131296978;

  private View view2131296614;

  @UiThread
  public FragmentSearchHistory$KeyHolder_ViewBinding(final FragmentSearchHistory.KeyHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source; the quoted text names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.layout_content, "field 'layout' and method 'onClickLayout'");
    target.layout = Utils.castView(view, R.id.layout_content, "field 'layout'", ViewGroup.class);
    view2131296978 = view;
    // DebouncingOnClickListener drops clicks that follow too closely after one already handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLayout(p0);
      }
    });
    target.key = Utils.findRequiredViewAsType(source, R.id.key, "field 'key'", TextView.class);
    view = Utils.findRequiredView(source, R.id.delete, "field 'delete' and method 'onClickDelete'");
    target.delete = Utils.castView(view, R.id.delete, "field 'delete'", ImageView.class);
    view2131296614 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentSearchHistory.KeyHolder target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.key = null;
    target.delete = null;

    // Removing the listeners drops the views' references to the holder.
    view2131296978.setOnClickListener(null);
    view2131296978 = null;
    view2131296614.setOnClickListener(null);
    view2131296614 = null;
  }
}
