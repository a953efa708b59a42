/*
 * Connects a TitleHolder to its header view. The constructor looks up the spacer, title,
 * empty-state, name and more views, and gives the more view a click listener. That listener opens
 * a record through RecordManager, using the ItemKey stored as the view's tag. unbind clears all
 * five fields and the listener, and throws if it is called twice.
 */
package cn.elvetro.manga.md.adapter.favorite;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.md.model.matchers.ItemKey;

import com.huawei.android.hms.base.R;

public class TitleAdapterDelegate$TitleHolder_ViewBinding implements Unbinder {
  private TitleAdapterDelegate.TitleHolder target;

  private View moreView;

  @UiThread
  public TitleAdapterDelegate$TitleHolder_ViewBinding(final TitleAdapterDelegate.TitleHolder target,
      View source) {
    this.target = target;

    View view;
    target.spaceLayout = Utils.findRequiredView(source, R.id.space_layout, "field 'spaceLayout'");
    target.titleLayout = Utils.findRequiredView(source, R.id.title_layout, "field 'titleLayout'");
    target.emptyLayout = Utils.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameTv'", TextView.class);
    // One lookup serves both the moreTv field and the listener; castView then checks that the view
    // is a TextView.
    view = Utils.findRequiredView(source, R.id.more_tv, "field 'moreTv' and method 'onClickMore'");
    target.moreTv = Utils.castView(view, R.id.more_tv, "field 'moreTv'", TextView.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // TitleHolder.bind sets this tag only when the key has more, which is also the only case
        // in which this view is visible.
        ItemKey tag = (ItemKey) v.getTag();
        // Only value is taken from the key; every other argument is fixed.
        RecordManager.openWithReferBundle(v.getContext(), tag.value, null, 0, "", "", 0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TitleAdapterDelegate.TitleHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spaceLayout = null;
    target.titleLayout = null;
    target.emptyLayout = null;
    target.nameTv = null;
    target.moreTv = null;

    moreView.setOnClickListener(null);
    moreView = null;
  }
}
