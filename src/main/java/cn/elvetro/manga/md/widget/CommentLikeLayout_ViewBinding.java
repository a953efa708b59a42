/*
 * Fills CommentLikeLayout's icon and count fields from views found under source and routes clicks
 * on the like layout view to onClickLayout. unbind reverses this. ButterKnife finds this class by
 * its name pattern when the layout calls ButterKnife.bind.
 */
package cn.elvetro.manga.md.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CommentLikeLayout_ViewBinding implements Unbinder {
    private CommentLikeLayout target;

    private View likeLayoutView;

    @UiThread
    public CommentLikeLayout_ViewBinding(CommentLikeLayout target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or has the wrong type. The description string is
        // used in that error message.
        target.likeIconIv = Utils.findRequiredViewAsType(source, 2131297026, "field 'likeIconIv'", ImageView.class);
        target.likeNumTv = Utils.findRequiredViewAsType(source, 2131297030, "field 'likeNumTv'", TextView.class);
        likeLayoutView = Utils.findRequiredView(source, 2131297028, "method 'onClickLayout'");
        // The debouncing listener filters rapid repeat clicks before they reach onClickLayout.
        likeLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickLayout();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CommentLikeLayout target = this.target;
        // A second unbind throws, because target is nulled on the first one.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.likeIconIv = null;
        target.likeNumTv = null;

        // Clearing the listener drops the anonymous class's reference to the target.
        likeLayoutView.setOnClickListener(null);
        likeLayoutView = null;
    }
}
