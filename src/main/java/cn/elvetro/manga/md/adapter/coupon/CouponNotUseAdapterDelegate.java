/*
 * Draws the row for CouponNotUse items, whose only shown state is the selected flag. Each bind
 * copies that flag into the check box, so the box follows the model rather than past taps. Clicks
 * on the row layout go, with that view, to the listener from setClickListener, and are ignored
 * while none is set.
 */
package cn.elvetro.manga.md.adapter.coupon;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.elvetro.manga.md.model.coupon.CouponNotUse;

import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate;

import java.util.List;

import ui.ActivityLauncher;

public class CouponNotUseAdapterDelegate extends AbsListItemAdapterDelegate<CouponNotUse,Object,CouponNotUseAdapterDelegate.CouponNotUseHolder>{
    public interface OnNotUseClickListener {
        void onClick(View v);
    }
    OnNotUseClickListener clickListener;
    @NonNull
    @Override
    protected CouponNotUseHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view=ActivityLauncher.inflate(parent, 2131493162, parent,false);
        return new CouponNotUseHolder(view);
    }

    @Override
    protected boolean isForViewType(@NonNull Object items, @NonNull List<Object> list, int position) {
        return items instanceof CouponNotUse;
    }

    @Override
    protected void onBindViewHolder(@NonNull CouponNotUse couponNotUse, @NonNull CouponNotUseHolder couponNotUseHolder, @NonNull List<Object> list) {
        // Setting the check state on every bind also resets recycled rows that showed another
        // item.
        couponNotUseHolder.checkBox.setChecked(couponNotUse.selected);
    }

    class CouponNotUseHolder extends RecyclerView.ViewHolder {
        @BindView(2131296518)
        CheckBox checkBox;

        public CouponNotUseHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        /**
         * The listener gets the clicked layout view, not the CouponNotUse item; the check box
         * changes only when a later bind copies selected.
         */
        @OnClick(2131296978)
        public void onClickLayout(View v) {
            if (clickListener!=null){
                clickListener.onClick(v);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null silences clicks.
     */
    public void setClickListener(OnNotUseClickListener onNotUseClickListener) {
        this.clickListener=onNotUseClickListener;
    }
}
