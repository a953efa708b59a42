/*
 * ButterKnife binding for FragmentRecommend: the constructor finds R.id.pager in the given view
 * and assigns it to viewPager as a ViewPager. unbind clears both viewPager and the target, and a
 * second unbind throws IllegalStateException.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.elvetro.manga.md.R;

public class FragmentRecommend_ViewBinding implements Unbinder {
  private FragmentRecommend target;

  @UiThread
  public FragmentRecommend_ViewBinding(FragmentRecommend target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentRecommend target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
