/*
 * Draws the CouponFooter item that ends the coupon list as a single enter control. The delegate
 * claims only CouponFooter items and inflates the footer layout. A tap on the enter view is
 * passed, with that view, to the listener set through setListener. Binding changes nothing,
 * because the footer shows no data.
 */
package cn.elvetro.manga.md.adapter.delegate;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate;

import cn.elvetro.manga.md.model.coupon.CouponFooter;
import cn.elvetro.manga.ui.R;

import java.util.List;

/**
 * 优惠券底部
 */
public class CouponFooterEnterAdapterDelegate extends AbsListItemAdapterDelegate {
    public interface OnEnterClickListener {
        void onEnterClick(View view);
    }

    /**
     * This may be null. Taps on enter are then ignored.
     */
    private OnEnterClickListener listener;

    /**
     * Claims only CouponFooter items in the shared list.
     */
    @Override
    protected boolean isForViewType(Object item, List items, int position) {
        return item instanceof CouponFooter;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createFooterViewHolder(parent);
    }

    protected CouponFooterEnterViewHolder createFooterViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CouponFooterEnterViewHolder(inflater.inflate(R.layout.item_coupon_footer_enter, parent, false));
    }

    public void setListener(OnEnterClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindViewHolder(Object item, RecyclerView.ViewHolder viewHolder, List payloads) {
        // The casts work because only items accepted by isForViewType reach this delegate.
        bindFooter((CouponFooter) item, (CouponFooterEnterViewHolder) viewHolder, payloads);
    }

    protected void bindFooter(CouponFooter data, CouponFooterEnterViewHolder viewHolder, List<Object> payloads) {
        viewHolder.bind(data);
    }


    /**
     * This is an inner class so that onClickEnter can reach the delegate's listener.
     */
    class CouponFooterEnterViewHolder extends RecyclerView.ViewHolder {
        private Context context;

        public CouponFooterEnterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.context = itemView.getContext();
        }

        /**
         * The footer holds nothing to show, so the view stays as it was inflated.
         */
        public void bind(CouponFooter data) {

        }

        @OnClick(R.id.enter)
        void onClickEnter(View view) {
            // The tapped view is passed on instead of the CouponFooter item.
            if (listener != null) {
                listener.onEnterClick(view);
            }
        }
    }

}
