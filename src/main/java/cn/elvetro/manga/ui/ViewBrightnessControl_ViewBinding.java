/*
 * Butter Knife binding for ViewBrightnessControl. The constructor finds the seek bar and the check
 * box in the inflated source and sets them on the target's fields. It also routes check-box clicks
 * to onCheckBoxClick. unbind clears those fields and the listener.
 */
package cn.elvetro.manga.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ViewBrightnessControl_ViewBinding implements Unbinder {
  private ViewBrightnessControl target;

  private View checkBoxView;

  @UiThread
  public ViewBrightnessControl_ViewBinding(ViewBrightnessControl target, View source) {
    this.target = target;

    // A required lookup: it throws if the id is missing or the view has the wrong type. The quoted
    // text only names the field in that error.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.checkAuto, "field 'checkBox' and method 'onCheckBoxClick'");
    target.checkBox = Utils.castView(view, R.id.checkAuto, "field 'checkBox'", CheckBox.class);
    checkBoxView = view;
    // The debouncing listener drops rapid repeat clicks, so onCheckBoxClick does not run twice in
    // a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckBoxClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewBrightnessControl target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekBar = null;
    target.checkBox = null;

    checkBoxView.setOnClickListener(null);
    checkBoxView = null;
  }
}
