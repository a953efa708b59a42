package cn.elvetro.manga.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.elvetro.manga.R;

/**
 * Ties ViewReaderMenu's annotated fields to its inflated views; ButterKnife.bind in initView
 * creates it with the menu as both target and source. Each view is found by id and cast to its
 * field type, and a missing view throws an exception naming the field. The go-region button and
 * the manga info text get debounced click listeners that post a MenuItemClickRunnable after 350 ms
 * and hide the menu, as buttonClickListener does. unbind nulls every field and listener, and a
 * second unbind throws.
 */
public class ViewReaderMenu_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private ViewReaderMenu target;

  /**
   * Both click views are kept so unbind can remove their listeners.
   */
  private View menuTipsButtonView;

  private View menuMangaInfoView;

  @UiThread
  public ViewReaderMenu_ViewBinding(final ViewReaderMenu target, View source) {
    this.target = target;

    View view;
    target.menuButtonsContainer = Utils.findRequiredViewAsType(source, R.id.reader_menu_buttons_container, "field 'menuButtonsContainer'", LinearLayout.class);
    target.menuBottomBarWrapper = Utils.findRequiredViewAsType(source, R.id.reader_menu_bottom_bar_wrapper, "field 'menuBottomBarWrapper'", LinearLayout.class);
    target.menuBottomBar = Utils.findRequiredViewAsType(source, R.id.reader_menu_bottom_bar, "field 'menuBottomBar'", LinearLayout.class);
    target.menuTopBarWrapper = Utils.findRequiredViewAsType(source, R.id.reader_menu_top_bar_wrapper, "field 'menuTopBarWrapper'", LinearLayout.class);
    target.pageSeekBar = Utils.findRequiredViewAsType(source, R.id.reader_menu_page_seek_bar, "field 'pageSeekBar'", SeekBar.class);
    target.pageProgressText = Utils.findRequiredViewAsType(source, R.id.reader_menu_seek_progress, "field 'pageProgressText'", TextView.class);
    // The message names both the field and a click method; it appears only if the view is missing.
    view = Utils.findRequiredView(source, R.id.reader_menu_go_region, "field 'menuTipsButton' and method 'onButtonClicked'");
    target.menuTipsButton = Utils.castView(view, R.id.reader_menu_go_region, "field 'menuTipsButton'", Button.class);
    menuTipsButtonView = view;
    // DebouncingOnClickListener ignores repeat taps that come in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // These listeners do not go through handleClick, so a subclass override of handleClick
        // does not change these two views.
        target.postDelayed(new MenuItemClickRunnable(target,v), 350);
        //点击菜单后关闭菜单
        target.hideMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.reader_menu_manga_info, "field 'menuMangaInfo' and method 'onButtonClicked'");
    target.menuMangaInfo = Utils.castView(view, R.id.reader_menu_manga_info, "field 'menuMangaInfo'", TextView.class);
    menuMangaInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.postDelayed(new MenuItemClickRunnable(target,v), 350);
        //点击菜单后关闭菜单
        target.hideMenu();
      }
    });
    target.menuTopBar = Utils.findRequiredViewAsType(source, R.id.reader_menu_top_bar, "field 'menuTopBar'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewReaderMenu target = this.target;
    // Calling unbind twice throws here rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, the null-checked setters in ViewReaderMenu such as setMangaInfo and
    // setRegionBtn do nothing.
    target.menuButtonsContainer = null;
    target.menuBottomBarWrapper = null;
    target.menuBottomBar = null;
    target.menuTopBarWrapper = null;
    target.pageSeekBar = null;
    target.pageProgressText = null;
    target.menuTipsButton = null;
    target.menuMangaInfo = null;
    target.menuTopBar = null;

    // The listeners hold target, so they are removed before the references are dropped.
    menuTipsButtonView.setOnClickListener(null);
    menuTipsButtonView = null;
    menuMangaInfoView.setOnClickListener(null);
    menuMangaInfoView = null;
  }
}
