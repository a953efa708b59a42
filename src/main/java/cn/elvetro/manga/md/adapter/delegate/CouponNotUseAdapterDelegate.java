/*
 * Draws the CouponNotUse row, the list choice for using no coupon. The delegate claims only
 * CouponNotUse items. Its check box follows the item's selected flag. A tap anywhere on the row's
 * layout passes the tapped view to the listener set through setListener.
 */
package cn.elvetro.manga.md.adapter.delegate;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate;

import cn.elvetro.manga.md.model.coupon.CouponNotUse;
import cn.elvetro.manga.ui.R;

import java.util.List;

/**
 * 不使用优惠券
 */
public class CouponNotUseAdapterDelegate extends AbsListItemAdapterDelegate {
    public interface OnNotUseClickListener {
        void onNotUseClick(View view);
    }

    /**
     * This may be null. Row taps are then ignored.
     */
    private OnNotUseClickListener listener;

    @Override
    protected boolean isForViewType(Object item, List items, int position) {
        return item instanceof CouponNotUse;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createNotUseViewHolder(parent);
    }

    protected CouponNotUseHolder createNotUseViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CouponNotUseHolder(inflater.inflate(R.layout.item_coupon_not_use, parent, false));
    }

    public void setListener(OnNotUseClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindViewHolder(Object item, RecyclerView.ViewHolder viewHolder, List payloads) {
        // The casts work because only CouponNotUse items, as filtered by isForViewType, are routed
        // here.
        bindNotUse((CouponNotUse) item, (CouponNotUseHolder) viewHolder, payloads);
    }

    protected void bindNotUse(CouponNotUse data, CouponNotUseHolder viewHolder, List<Object> payloads) {
        viewHolder.bind(data);
    }


    /**
     * This is an inner class so that onClickLayout can read the delegate's listener.
     */
    class CouponNotUseHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.check)
        CheckBox checkBox;

        public CouponNotUseHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The check box only mirrors data.selected; changing selection is left to the listener.
         */
        public void bind(CouponNotUse data) {
            checkBox.setChecked(data.selected);
        }

        /**
         * The check box does not toggle here. The row shows a new state only after the data
         * changes and the row is bound again.
         */
        @OnClick(R.id.layout)
        void onClickLayout(View view) {
            if (listener != null) {
                listener.onNotUseClick(view);
            }
        }
    }

}
