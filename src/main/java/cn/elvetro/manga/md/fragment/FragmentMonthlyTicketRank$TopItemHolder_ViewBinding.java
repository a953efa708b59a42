/*
 * Connects one TopItemHolder to the views of a single cell. The constructor finds each required
 * view by id, stores it in the holder's fields and sends clicks on the layout view to onMangaClick
 * through a debouncing listener. unbind nulls those same fields and removes the listener; it works
 * once, and a repeated call throws.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.android.hms.base.R;

public class FragmentMonthlyTicketRank$TopItemHolder_ViewBinding implements Unbinder {
  private FragmentMonthlyTicketRank.TopItemHolder target;

  /**
   * Held so that unbind can detach the listener set on it.
   */
  private View layoutView;

  @UiThread
  public FragmentMonthlyTicketRank$TopItemHolder_ViewBinding(
      final FragmentMonthlyTicketRank.TopItemHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, 2131296978, "field 'layout' and method 'onMangaClick'");
    target.layout = Utils.castView(view, 2131296978, "field 'layout'", ViewGroup.class);
    layoutView = view;
    // The clicked view is passed back cast to ViewGroup, which is the same view stored in
    // target.layout.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMangaClick((ViewGroup) clickedView);
      }
    });
    target.cover = Utils.findRequiredViewAsType(source, R.id.mangaCover, "field 'cover'", SimpleDraweeView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.lastUpdate = Utils.findRequiredViewAsType(source, R.id.lastUpdate, "field 'lastUpdate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentMonthlyTicketRank.TopItemHolder target = this.target;
    // A cleared binding has a null target, so calling unbind again throws instead of touching the
    // released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.cover = null;
    target.name = null;
    target.lastUpdate = null;

    layoutView.setOnClickListener(null);
    layoutView = null;
  }
}
