/*
 * Shows a footer row for any CouponFooter item in the list. The row carries no data, so binding
 * does nothing. A click on its enter view is passed, with that view, to the listener from
 * setClickListener, and is dropped while no listener is set.
 */
package cn.elvetro.manga.md.adapter.coupon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.elvetro.manga.md.model.coupon.CouponFooter;

import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate;

import java.util.List;

import ui.ActivityLauncher;

public class CouponFooterEnterAdapterDelegate extends AbsListItemAdapterDelegate<CouponFooter,Object,CouponFooterEnterAdapterDelegate.CouponFooterEnterViewHolder>{
    public interface OnEnterClickListener {
        void onClick(View v);
    }
    /**
     * Read at click time, so it can be set after rows exist; setting a new one replaces the old.
     */
    OnEnterClickListener clickListener;


    @NonNull
    @Override
    protected CouponFooterEnterViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view= ActivityLauncher.inflate(parent, 2131493160, parent,false);
        return new CouponFooterEnterViewHolder(view);
    }

    @Override
    protected boolean isForViewType(@NonNull Object items, @NonNull List<Object> list, int position) {
        return items instanceof CouponFooter;
    }

    @Override
    protected void onBindViewHolder(@NonNull CouponFooter couponFooter, @NonNull CouponFooterEnterViewHolder couponFooterEnterViewHolder, @NonNull List<Object> list) {
        //无数据需要绑定
    }

    class CouponFooterEnterViewHolder extends RecyclerView.ViewHolder {
        private Context context;

        public CouponFooterEnterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            context=itemView.getContext();
        }

        /**
         * The listener receives the clicked view, not the footer item.
         */
        @OnClick(2131296726)
        public void onClickEnter(View v) {
            if (clickListener!=null){
                clickListener.onClick(v);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null silences clicks.
     */
    public void setClickListener(OnEnterClickListener onEnterClickListener) {
        this.clickListener=onEnterClickListener;
    }
}
