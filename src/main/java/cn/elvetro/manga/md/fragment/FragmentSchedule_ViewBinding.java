/*
 * Binds the view_pager view from the fragment's layout into FragmentSchedule.viewPager, and clears
 * that field again in unbind.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.elvetro.manga.ui.R;

public class FragmentSchedule_ViewBinding implements Unbinder {
    private FragmentSchedule target;

    @UiThread
    public FragmentSchedule_ViewBinding(FragmentSchedule target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FragmentSchedule target = this.target;
        // target is nulled on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
    }
}
