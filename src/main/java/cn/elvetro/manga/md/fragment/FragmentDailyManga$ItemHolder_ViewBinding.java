/*
 * Binds the views of a FragmentDailyManga.ItemHolder by resource id and routes clicks on its root
 * layout to onClickLayout. unbind releases those references and may be called only once.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.R;

public class FragmentDailyManga$ItemHolder_ViewBinding implements Unbinder {
    private FragmentDailyManga.ItemHolder target;
    private View layout;

    @UiThread
    public FragmentDailyManga$ItemHolder_ViewBinding(final FragmentDailyManga.ItemHolder target, View source) {
        this.target = target;
        // The same view serves as the layout field and as the click target, so it is also kept
        // here; that way unbind can remove its listener.
        View view = Utils.findRequiredView(source, 2131296978, "field 'layout' and method 'onClickLayout'");
        target.layout = Utils.castView(view, 2131296978, "field 'layout'", LinearLayout.class);
        this.layout = view;

        // The debouncing listener ignores taps that come too quickly after one another, and it
        // casts the clicked view to LinearLayout before calling the holder.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickLayout(Utils.castParam(clicked, "doClick", 0, "onClickLayout", 0, LinearLayout.class));
            }
        });

        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", SimpleDraweeView.class);
        target.name = Utils.findRequiredViewAsType(source, com.huawei.android.hms.base.R.id.name, "field 'name'", TextView.class);
        target.update = Utils.findRequiredViewAsType(source, 2131298062, "field 'update'", TextView.class);
        target.desc = Utils.findRequiredViewAsType(source, 2131296627, "field 'desc'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A null target means unbind already ran, so a second call throws instead of silently
        // doing nothing.
        FragmentDailyManga.ItemHolder namePickerHolder = this.target;
        if (namePickerHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        namePickerHolder.layout = null;
        namePickerHolder.image = null;
        namePickerHolder.name = null;
        namePickerHolder.update = null;
        namePickerHolder.desc = null;
        this.layout.setOnClickListener((View.OnClickListener)null);
        this.layout = null;
    }
}
