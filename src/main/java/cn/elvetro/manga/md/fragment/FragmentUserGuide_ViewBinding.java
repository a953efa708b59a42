/*
 * Binds FragmentUserGuide's layout: it fills the fragment's view fields and forwards debounced
 * clicks on the female, male, ok and skip views to the matching onClick methods. Each clicked view
 * is remembered here so that unbind can detach its listener. unbind then clears the fragment's
 * fields and listeners, and can run only once.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentUserGuide_ViewBinding implements Unbinder {
  private FragmentUserGuide target;

  /**
   * These four views carry listeners; the skip view is stored only here, since the fragment keeps
   * no field for it.
   */
  private View viewFemale;

  private View viewMale;

  private View viewOk;

  private View viewSkip;

  @UiThread
  public FragmentUserGuide_ViewBinding(final FragmentUserGuide target, View source) {
    this.target = target;

    View view;
    // looked up only to require the views in the layout
    Utils.findRequiredViewAsType(source, R.id.avatar_iv, "field 'avatarIv'", ImageView.class);
    Utils.findRequiredViewAsType(source, R.id.tips_tv, "field 'tipsTv'", TextView.class);
    target.selectLayout = Utils.findRequiredViewAsType(source, R.id.select_layout, "field 'selectLayout'", LinearLayout.class);
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is an ImageView.
    view = Utils.findRequiredView(source, R.id.female_iv, "field 'femaleIv' and method 'onClickFemale'");
    target.femaleIv = Utils.castView(view, R.id.female_iv, "field 'femaleIv'", ImageView.class);
    viewFemale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFemale();
      }
    });
    view = Utils.findRequiredView(source, R.id.male_iv, "field 'maleIv' and method 'onClickMale'");
    target.maleIv = Utils.castView(view, R.id.male_iv, "field 'maleIv'", ImageView.class);
    viewMale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMale();
      }
    });
    // tagsRv and selectLayout are fields only and get no listener.
    target.tagsRv = Utils.findRequiredViewAsType(source, R.id.tags_rv, "field 'tagsRv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClickOk'");
    target.okBtn = Utils.castView(view, R.id.ok_btn, "field 'okBtn'", Button.class);
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOk();
      }
    });
    // The skip view is needed only for its click, so no fragment field is set.
    view = Utils.findRequiredView(source, R.id.skip_tv, "method 'onClickSkip'");
    viewSkip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSkip();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentUserGuide target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this, a second unbind throws IllegalStateException instead of clearing again.
    this.target = null;

    target.selectLayout = null;
    target.femaleIv = null;
    target.maleIv = null;
    target.tagsRv = null;
    target.okBtn = null;

    // Listeners are removed so the views no longer call back into the fragment.
    viewFemale.setOnClickListener(null);
    viewFemale = null;
    viewMale.setOnClickListener(null);
    viewMale = null;
    viewOk.setOnClickListener(null);
    viewOk = null;
    viewSkip.setOnClickListener(null);
    viewSkip = null;
  }
}
