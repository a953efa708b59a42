/*
 * Connects a MessageHolder to the child views of one inflated message row, and sets up the row's
 * layout view so that taps and long presses reach the holder. The constructor looks up each
 * required child by id and stores it in the matching holder field. The layout view is kept so that
 * unbind can remove both of its listeners later. unbind clears every binding and can run only once
 * per binding.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentSystemMessage$MessageHolder_ViewBinding implements Unbinder {
  private FragmentSystemMessage.MessageHolder target;

  /**
   * Kept only so that unbind can take the click and long-click listeners off this view again.
   */
  private View layoutView;

  @UiThread
  public FragmentSystemMessage$MessageHolder_ViewBinding(FragmentSystemMessage.MessageHolder target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted field description if the row layout lacks that
    // id.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.newFlag = Utils.findRequiredViewAsType(source, R.id.new_flag, "field 'newFlag'", ImageView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.text_content, "field 'content'", TextView.class);
    target.click = Utils.findRequiredViewAsType(source, R.id.click, "field 'click'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout, "method 'onClickLayout' and method 'onLongClickLayout'");
    layoutView = view;
    // The debouncing listener turns rapid repeated taps into a single onClickLayout call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickLayout(clicked);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clicked) {
        // The returned value tells the view whether the long press was used; onLongClickLayout
        // returns false when the row has no adapter position.
        return target.onLongClickLayout(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentSystemMessage.MessageHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.newFlag = null;
    target.time = null;
    target.content = null;
    target.click = null;

    layoutView.setOnClickListener(null);
    layoutView.setOnLongClickListener(null);
    layoutView = null;
  }
}
