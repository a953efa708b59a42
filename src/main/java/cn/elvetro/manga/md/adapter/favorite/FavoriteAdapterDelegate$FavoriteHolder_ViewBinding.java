/*
 * Connects a FavoriteHolder to its item view. The constructor looks up each required child by id,
 * stores it in the holder's fields, and attaches click and long-click listeners to the root
 * layout. unbind undoes all of this. A click opens the manga detail for the ChapterState stored as
 * the layout's tag, so the holder's bind must have set that tag first. A long click is passed to
 * the holder's onLongClickLayout. unbind works once; a second call throws.
 */
package cn.elvetro.manga.md.adapter.favorite;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.util.BukaUtils;

import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.md.model.matchers.ChapterState;

import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.android.hms.base.R;

public class FavoriteAdapterDelegate$FavoriteHolder_ViewBinding implements Unbinder {
  private FavoriteAdapterDelegate.FavoriteHolder target;

  /**
   * Kept apart from target.layout so unbind can still remove the listeners after it has cleared
   * the holder's fields.
   */
  private View layoutView;

  @UiThread
  public FavoriteAdapterDelegate$FavoriteHolder_ViewBinding(final FavoriteAdapterDelegate.FavoriteHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id; the string names the field and
    // methods in that error.
    view = Utils.findRequiredView(source, R.id.layout, "field 'layout', method 'onClickLayout', and method 'onLongClickLayout'");
    target.layout = view;
    layoutView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread resets it, so a quick
    // double tap opens the detail once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Unchecked cast: if the tag is anything other than a ChapterState, this throws
        // ClassCastException.
        ChapterState tag = (ChapterState) v.getTag();
        BukaUtils.openMangaDetailByType(v.getContext(), tag.type, tag.id, ReaderConstants.SOURCE_FAVORITE, "");
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // onLongClickLayout always returns true, so the long press is consumed and no click
        // follows it.
        return target.onLongClickLayout(v);
      }
    });
    target.coverSdv = Utils.findRequiredViewAsType(source, R.id.cover_sdv, "field 'coverSdv'", SimpleDraweeView.class);
    target.newFlagView = Utils.findRequiredView(source, R.id.new_flag, "field 'newFlagView'");
    target.progressLayout = Utils.findRequiredView(source, R.id.progress_layout, "field 'progressLayout'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameTv'", TextView.class);
    target.progressTextTv = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressTextTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavoriteAdapterDelegate.FavoriteHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.coverSdv = null;
    target.newFlagView = null;
    target.progressLayout = null;
    target.progressBar = null;
    target.nameTv = null;
    target.progressTextTv = null;

    // The long-click listener captures the holder, so it is removed before the view reference is
    // dropped.
    layoutView.setOnClickListener(null);
    layoutView.setOnLongClickListener(null);
    layoutView = null;
  }
}
