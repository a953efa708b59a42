/*
 * Butter Knife binding for a VIP task row holder. The constructor finds each required view in the
 * source and assigns it to the holder's fields. It also attaches debouncing click listeners that
 * forward to onClickLayout, onClickInstall and onClickGetVip. The clickable views are kept here so
 * that unbind can detach those listeners, and unbind nulls every holder field.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.android.hms.base.R;

public class FragmentVipTasks$TaskHolder_ViewBinding implements Unbinder {
  private FragmentVipTasks.TaskHolder target;

  /**
   * These three views are kept only so that unbind can remove the click listeners set on them.
   */
  private View layoutView;

  private View installView;

  private View getVipView;

  @UiThread
  public FragmentVipTasks$TaskHolder_ViewBinding(FragmentVipTasks.TaskHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, 2131296978, "field 'layout' and method 'onClickLayout'");
    target.layout = view;
    layoutView = view;
    // DebouncingOnClickListener ignores further clicks until the main looper re-enables it after
    // the current one, so a double tap reaches the holder once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLayout(v);
      }
    });
    target.logo = Utils.findRequiredViewAsType(source, 2131297115, "field 'logo'", SimpleDraweeView.class);
    // name, text and size are looked up through R.id constants from library R classes rather than
    // numeric ids.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, butterknife.R.id.text, "field 'text'", TextView.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.size, "field 'size'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, 2131297341, "field 'progress'", ProgressBar.class);
    view = Utils.findRequiredView(source, 2131296891, "field 'install' and method 'onClickInstall'");
    // castView checks that the found view is a Button, so if the layout uses another type, binding
    // fails here with the field named in the message.
    target.install = Utils.castView(view, 2131296891, "field 'install'", Button.class);
    installView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam narrows the clicked View to Button for the handler's parameter.
        target.onClickInstall(Utils.castParam(v, "doClick", 0, "onClickInstall", 0, Button.class));
      }
    });
    target.taskTips = Utils.findRequiredViewAsType(source, 2131297679, "field 'taskTips'", TextView.class);
    view = Utils.findRequiredView(source, 2131296819, "field 'getVip' and method 'onClickGetVip'");
    target.getVip = Utils.castView(view, 2131296819, "field 'getVip'", Button.class);
    getVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGetVip(Utils.castParam(v, "doClick", 0, "onClickGetVip", 0, Button.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentVipTasks.TaskHolder target = this.target;
    // Calling unbind twice throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.logo = null;
    target.name = null;
    target.text = null;
    target.size = null;
    target.progress = null;
    target.install = null;
    target.taskTips = null;
    target.getVip = null;

    // Removing the listeners releases the anonymous classes that capture the holder.
    layoutView.setOnClickListener(null);
    layoutView = null;
    installView.setOnClickListener(null);
    installView = null;
    getVipView.setOnClickListener(null);
    getVipView = null;
  }
}
