/*
 * Connects a LandscapeHolder to the views inside a given row view. The constructor looks up each
 * required view by id and stores it in the matching holder field. It also routes clicks on the
 * layout view to the holder's onMangaClick through a debouncing listener. unbind reverses this by
 * nulling the same fields and detaching the listener, and it may run only once per binding.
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

public class FragmentMonthlyTicketRank$LandscapeHolder_ViewBinding implements Unbinder {
  private FragmentMonthlyTicketRank.LandscapeHolder target;

  /**
   * Kept only so unbind can remove the click listener that the constructor installed on it.
   */
  private View layoutView;

  @UiThread
  public FragmentMonthlyTicketRank$LandscapeHolder_ViewBinding(
      final FragmentMonthlyTicketRank.LandscapeHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, 2131296978, "field 'layout' and method 'onMangaClick'");
    target.layout = Utils.castView(view, 2131296978, "field 'layout'", ViewGroup.class);
    layoutView = view;
    // The clicked view is handed back cast to ViewGroup, which is the same view stored in
    // target.layout.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMangaClick((ViewGroup) clickedView);
      }
    });
    target.cover = Utils.findRequiredViewAsType(source, R.id.mangaCover, "field 'cover'", SimpleDraweeView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.mangaAuthor, "field 'author'", TextView.class);
    target.lastUpdate = Utils.findRequiredViewAsType(source, R.id.lastUpdate, "field 'lastUpdate'", TextView.class);
    target.rank = Utils.findRequiredViewAsType(source, R.id.collectedTag, "field 'rank'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentMonthlyTicketRank.LandscapeHolder target = this.target;
    // Once a binding is released its target is null, so a second unbind throws instead of touching
    // the released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.cover = null;
    target.name = null;
    target.author = null;
    target.lastUpdate = null;
    target.rank = null;

    layoutView.setOnClickListener(null);
    layoutView = null;
  }
}
