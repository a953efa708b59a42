/*
 * Connects a HistoryHolder to its item view. The constructor looks up the root layout, cover and
 * name views, and sets a click listener on the layout. That listener opens the manga detail with
 * the history source, using the ItemState stored as the layout's tag. unbind clears the holder's
 * fields and the listener, and may run only once.
 */
package cn.elvetro.manga.md.adapter.favorite;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.util.BukaUtils;

import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.md.model.matchers.ItemState;

import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.android.hms.base.R;

public class HistoryAdapterDelegate$HistoryHolder_ViewBinding implements Unbinder {
  private HistoryAdapterDelegate.HistoryHolder target;

  /**
   * Held apart from the holder so unbind can remove the listener after clearing target.layout.
   */
  private View layoutView;

  @UiThread
  public HistoryAdapterDelegate$HistoryHolder_ViewBinding(final HistoryAdapterDelegate.HistoryHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.layout, "field 'layout' and method 'onClickLayout'");
    target.layout = view;
    layoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Unchecked cast; HistoryHolder.bind is what stores an ItemState here.
        ItemState tag = (ItemState) v.getTag();
        BukaUtils.openMangaDetailByType(v.getContext(), tag.type, tag.id, ReaderConstants.SOURCE_HISTORY, "");
      }
    });
    target.coverSdv = Utils.findRequiredViewAsType(source, R.id.cover_sdv, "field 'coverSdv'", SimpleDraweeView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryAdapterDelegate.HistoryHolder target = this.target;
    // The first unbind sets target to null, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.coverSdv = null;
    target.nameTv = null;

    layoutView.setOnClickListener(null);
    layoutView = null;
  }
}
