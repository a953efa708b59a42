/*
 * Connects a NumberLayout to its views. The constructor finds the number text and both image
 * buttons in source, assigns them to the target's fields, and attaches debounced click listeners
 * that call onClickSub and onClickAdd. unbind undoes this by clearing the fields and listeners,
 * and it can only succeed once.
 */
package cn.elvetro.manga.md.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NumberLayout_ViewBinding implements Unbinder {
  private NumberLayout target;

  private View subViewClickTarget;

  private View addViewClickTarget;

  @UiThread
  public NumberLayout_ViewBinding(final NumberLayout target, View source) {
    this.target = target;

    View view;
    // ButterKnife's required lookups throw IllegalStateException, using this description, when the
    // id is missing or the view has the wrong type.
    target.numTv = Utils.findRequiredViewAsType(source, 2131297218, "field 'numTv'", TextView.class);
    view = Utils.findRequiredView(source, 2131297631, "field 'subView' and method 'onClickSub'");
    target.subView = Utils.castView(view, 2131297631, "field 'subView'", ImageView.class);
    subViewClickTarget = view;
    // DebouncingOnClickListener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSub();
      }
    });
    view = Utils.findRequiredView(source, R.id.add, "field 'addView' and method 'onClickAdd'");
    target.addView = Utils.castView(view, R.id.add, "field 'addView'", ImageView.class);
    addViewClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAdd();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NumberLayout target = this.target;
    // A second unbind throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.numTv = null;
    target.subView = null;
    target.addView = null;

    // The stored click targets are kept only so their listeners can be removed here.
    subViewClickTarget.setOnClickListener(null);
    subViewClickTarget = null;
    addViewClickTarget.setOnClickListener(null);
    addViewClickTarget = null;
  }
}
