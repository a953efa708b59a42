/*
 * ButterKnife binding for RechargeTypeGroupView. The constructor finds the grid and tips views
 * under source and assigns them to the target's fields, failing if either is absent or of the
 * wrong type. unbind clears those fields and the target reference.
 */
package cn.elvetro.manga.md.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.gridlayout.widget.GridLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.elvetro.manga.ui.R;

public class RechargeTypeGroupView_ViewBinding implements Unbinder {
    private RechargeTypeGroupView target;

    @UiThread
    public RechargeTypeGroupView_ViewBinding(RechargeTypeGroupView target, View source) {
        this.target = target;

        target.gridLayout = Utils.findRequiredViewAsType(source, R.id.gridLayout, "field 'gridLayout'", GridLayout.class);
        target.tipsTv = Utils.findRequiredViewAsType(source, R.id.tips_tv, "field 'tipsTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RechargeTypeGroupView target = this.target;
        // A second unbind call throws, because the first one already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gridLayout = null;
        target.tipsTv = null;
    }
}
