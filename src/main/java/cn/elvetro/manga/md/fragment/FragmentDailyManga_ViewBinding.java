/*
 * Binds the two views of FragmentDailyManga from an inflated root. The constructor fills the
 * target's fields, and unbind clears them again.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragmentDailyManga_ViewBinding implements Unbinder {
  private FragmentDailyManga target;

  @UiThread
  public FragmentDailyManga_ViewBinding(FragmentDailyManga target, View source) {
    this.target = target;

    // findRequiredViewAsType fails, naming the quoted field in its message, when the id is absent
    // or the view has another type.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentDailyManga target = this.target;
    // A second unbind throws, because the first call already dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
  }
}
