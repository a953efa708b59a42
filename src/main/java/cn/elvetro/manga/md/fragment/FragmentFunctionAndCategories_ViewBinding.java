/*
 * Binds the fragment's swipe-refresh layout and recycler view from its root view by id, and sets
 * them to null on unbind. After unbind, the fragment's null checks in setRefreshing, applyMenuData
 * and setUserVisibleHint turn those calls into no-ops. A second unbind throws.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragmentFunctionAndCategories_ViewBinding implements Unbinder {
  private FragmentFunctionAndCategories target;

  @UiThread
  public FragmentFunctionAndCategories_ViewBinding(FragmentFunctionAndCategories target,
      View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, 2131297646, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, 2131297433, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentFunctionAndCategories target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
  }
}
