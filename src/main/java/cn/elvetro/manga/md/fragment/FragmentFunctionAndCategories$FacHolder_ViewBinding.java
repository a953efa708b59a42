/*
 * Binds the three section containers of a FacHolder from its row view by id, and sets them back to
 * null on unbind. The constructor must run before unbind, and unbind works once only.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.elvetro.manga.md.widget.SpreadFlowLayout;

public class FragmentFunctionAndCategories$FacHolder_ViewBinding implements Unbinder {
  private FragmentFunctionAndCategories.FacHolder target;

  @UiThread
  public FragmentFunctionAndCategories$FacHolder_ViewBinding(FragmentFunctionAndCategories.FacHolder target,
      View source) {
    this.target = target;

    // The string names the field in the error raised when no view has this id or the view has
    // another type.
    target.functionContainer = Utils.findRequiredViewAsType(source, 2131296807, "field 'functionContainer'", LinearLayout.class);
    target.enterContainer = Utils.findRequiredViewAsType(source, 2131296729, "field 'enterContainer'", LinearLayout.class);
    target.tagContainer = Utils.findRequiredViewAsType(source, 2131297669, "field 'tagContainer'", SpreadFlowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentFunctionAndCategories.FacHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.functionContainer = null;
    target.enterContainer = null;
    target.tagContainer = null;
  }
}
