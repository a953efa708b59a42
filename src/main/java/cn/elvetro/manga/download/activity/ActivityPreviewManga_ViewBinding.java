/*
 * Binds ActivityPreviewManga's annotated views and click handlers from a root view, and clears
 * them again in unbind. The constructor looks up each required view by id, stores it in the
 * target's field, and for the three clickable views also keeps a local reference so unbind can
 * remove the listener later.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

public class ActivityPreviewManga_ViewBinding implements Unbinder {
  private ActivityPreviewManga target;

  private View viewTouchOutside;

  private View viewCollect;

  private View viewDetail;

  @UiThread
  public ActivityPreviewManga_ViewBinding(ActivityPreviewManga target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.touch_outside, "field 'touchOutsideView' and method 'onClickTouchOutside'");
    target.touchOutsideView = view;
    viewTouchOutside = view;
    // Clicks go through a debouncing listener, so rapid repeat taps do not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTouchOutside();
      }
    });
    target.statusBarBgView = Utils.findRequiredView(source, R.id.status_bar_bg, "field 'statusBarBgView'");
    target.bottomSheetView = Utils.findRequiredView(source, R.id.bottom_sheet, "field 'bottomSheetView'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.collect, "field 'collectBtn' and method 'onClickCollect'");
    target.collectBtn = Utils.castView(view, R.id.collect, "field 'collectBtn'", Button.class);
    viewCollect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCollect();
      }
    });
    view = Utils.findRequiredView(source, R.id.detail, "field 'detailBtn' and method 'onClickDetail'");
    // The detail button is type-checked but not stored on the target; only its click listener is
    // wired.
    Utils.castView(view, R.id.detail, "field 'detailBtn'", Button.class);
    viewDetail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDetail();
      }
    });
    target.statusBox = Utils.findRequiredViewAsType(source, R.id.status_box, "field 'statusBox'", ViewDownloadStatusBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityPreviewManga target = this.target;
    // A second unbind throws instead of silently running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.touchOutsideView = null;
    target.statusBarBgView = null;
    target.bottomSheetView = null;
    target.toolbar = null;
    target.collectBtn = null;
    target.statusBox = null;

    // Detaches listeners so the views no longer hold the activity.
    viewTouchOutside.setOnClickListener(null);
    viewTouchOutside = null;
    viewCollect.setOnClickListener(null);
    viewCollect = null;
    viewDetail.setOnClickListener(null);
    viewDetail = null;
  }
}
