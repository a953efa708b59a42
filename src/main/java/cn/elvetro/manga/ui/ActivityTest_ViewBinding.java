/*
 * Connects ActivityTest to its views: the constructor looks up the toolbar and edit field and
 * stores them in the activity's fields. It also finds the three buttons and gives each a
 * debouncing click listener that calls the matching activity method. The button views are kept so
 * unbind can remove those listeners. unbind may run only once; after it the target is null and a
 * second call throws.
 */
package cn.elvetro.manga.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ActivityTest_ViewBinding implements Unbinder {
  /**
   * Acts as the bound or unbound marker; it is null once unbind has run.
   */
  private ActivityTest target;

  private View btn1View;

  private View btn2View;

  private View btn3View;

  @UiThread
  public ActivityTest_ViewBinding(ActivityTest target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if a view is missing or of the wrong type, and the quoted text
    // names the field or method in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn1, "method 'onClickBtn1'");
    btn1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Only checks that the clicked view is a Button; the result is not used because the target
        // methods take no argument.
        Utils.castParam(p0, "doClick", 0, "onClickBtn1", 0, Button.class);
        target.onClickBtn1();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn2, "method 'onClickBtn2'");
    btn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Utils.castParam(p0, "doClick", 0, "onClickBtn2", 0, Button.class);
        target.onClickBtn2();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn3, "method 'onClickBtn3'");
    btn3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Utils.castParam(p0, "doClick", 0, "onClickBtn3", 0, Button.class);
        target.onClickBtn3();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is cleared before the views are reset, so any later call finds null and throws.
    ActivityTest target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.toolbar = null;
    target.editText = null;

    // Each listener captures the target, so clearing it stops the button views from referring to
    // the activity.
    btn1View.setOnClickListener(null);
    btn1View = null;
    btn2View.setOnClickListener(null);
    btn2View = null;
    btn3View.setOnClickListener(null);
    btn3View = null;
  }
}
