/*
 * Draws CouponGroup items in a list built from adapter delegates. Each group is drawn from its
 * first coupon. The delegate claims only CouponGroup items, builds one holder per row and rebinds
 * the whole row on every bind. Each row shows a discount, an amount off or a free label, then the
 * expiry or status, a minimum price and a count badge. A row can be clicked only when the coupon
 * is valid, usable and, when the limit is on, not above priceLimit. Clicks hand the group to the
 * listener set with setListener.
 */
package cn.elvetro.manga.md.adapter.delegate;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate;

import app.util.BukaUtils;
import cn.elvetro.manga.md.model.coupon.Coupon;
import cn.elvetro.manga.md.model.coupon.CouponGroup;
import cn.elvetro.manga.ui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 优惠券项
 */
public class CouponAdapterDelegate extends AbsListItemAdapterDelegate {
    /**
     * Receives the CouponGroup of the row that was tapped.
     */
    public interface OnGroupClickListener {
        void onGroupClick(CouponGroup data);
    }
    /**
     * This may be null. Clicks are then ignored.
     */
    private OnGroupClickListener listener;

    /**
     * When false, minPrice never disables a row and the minimum-price text never turns emphasized.
     */
    private boolean limitEnabled;
    /**
     * Compared with coupon.minPrice directly, so it uses the same unit, which is shown divided by
     * 100.
     */
    private int priceLimit;

    public CouponAdapterDelegate(int priceLimit, boolean limitEnabled) {
        this.priceLimit = priceLimit;
        this.limitEnabled = limitEnabled;
    }


    @Override
    protected boolean isForViewType(Object item, List items, int position) {
        return item instanceof CouponGroup;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createGroupViewHolder(parent);
    }

    protected CouponGroupViewHolder createGroupViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CouponGroupViewHolder(inflater.inflate(R.layout.item_coupon_group, parent, false));
    }

    public void setListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindViewHolder(Object item, RecyclerView.ViewHolder viewHolder, List payloads) {
        // The casts work because the adapter routes only items that isForViewType accepted to this
        // delegate.
        bindGroup((CouponGroup) item, (CouponGroupViewHolder) viewHolder, payloads);
    }

    /**
     * Payloads are ignored, and every bind redraws all views of the row.
     */
    protected void bindGroup(CouponGroup data, CouponGroupViewHolder viewHolder, List<Object> payloads) {
        viewHolder.bind(data);
    }


    /**
     * This is an inner class so that bind and onClickLayout can read priceLimit, limitEnabled and
     * listener from the delegate.
     */
    class CouponGroupViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.layout)
        ViewGroup layout;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.expiration_date)
        TextView expiredDate;
        @BindView(R.id.limit)
        TextView limit;
        @BindView(R.id.desc)
        TextView desc;
        @BindView(R.id.num_layout)
        ViewGroup numLayout;
        @BindView(R.id.num)
        TextView num;
        @BindView(R.id.check)
        View check;
        @BindView(R.id.sale_layout)
        ViewGroup saleLayout;
        @BindView(R.id.sale_value)
        TextView saleValue;
        @BindView(R.id.sale_unit)
        TextView saleUnit;
        @BindView(R.id.free_text)
        TextView free;

        private Context context;

        public CouponGroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.context = itemView.getContext();
        }

        public void bind(CouponGroup data) {
            // data.coupons must hold at least one coupon. Only the first one decides what the row
            // shows.
            Coupon coupon = data.coupons.get(0);

            boolean valid = coupon.status == 0;
            boolean hasLimit = false;
            if (limitEnabled) {
                // A coupon is over the limit only when its minPrice is strictly greater. With
                // priceLimit 1500, a minPrice of 2000 is over the limit and 1500 is not.
                hasLimit = coupon.minPrice > priceLimit;
            }
            // A group is clickable only if the coupon is valid, not over the limit, and
            // usable.
            boolean enable = valid && !hasLimit && data.usable;

            // The group is stored on the view so that onClickLayout can get back the row's current
            // data.
            layout.setTag(data);
            // A disabled layout does not fire its click listener, so only enabled rows reach
            // onClickLayout.
            layout.setEnabled(enable);

            // Type 3 shows only the free label and hides the amount.
            if (coupon.type == 3) {
                saleLayout.setVisibility(View.GONE);
                free.setVisibility(View.VISIBLE);
                free.setTextColor(context.getResources().getColor(enable ? R.color.text_green : R.color.text_light));
            } else {
                saleLayout.setVisibility(View.VISIBLE);
                free.setVisibility(View.GONE);

                if (coupon.type == 1) {
                    // 打折
                    saleValue.setText(BukaUtils.formatDouble(coupon.value * 10.0));
                    saleUnit.setText(R.string.discount_text);
                } else if (coupon.type == 4 || coupon.type == 2) {
                    // 减钱
                    String text = BukaUtils.formatTwoDecimals(BukaUtils.divideScale(coupon.value, 100.0, 2));
                    saleValue.setText(text);
                    saleUnit.setText(R.string.yuan);
                }

                saleValue.setTextColor(context.getResources().getColor(enable ? R.color.text_emphasized : R.color.text_light));
                saleUnit.setTextColor(context.getResources().getColor(enable ? R.color.text_emphasized : R.color.text_light));
            }

            name.setText(coupon.name);

            desc.setText(coupon.description);

            // Only status 0 shows an end date. Other statuses show a status word instead.
            if (valid) {
                try {
                    SimpleDateFormat sdfSrc = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // endDate is expected as yyyy-MM-dd and is shown as yyyy.MM.dd.
                    Date date = sdfSrc.parse(coupon.endDate);
                    SimpleDateFormat sdfNew = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
                    String newDate = sdfNew.format(date);
                    expiredDate.setText(context.getResources().getString(R.string.coupon_expired_date, newDate));

                } catch (ParseException e) {
                    // A date that cannot be parsed leaves the expiry text empty, but the green
                    // style below is still applied.
                    expiredDate.setText("");
                }

                expiredDate.setTextColor(context.getResources().getColor(R.color.text_green));

                expiredDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_green_filled_3dp, 0, 0, 0);

            } else {
                // Status 2 means expired and 1 means used. Any other non-zero status is shown as
                // invalid.
                if (coupon.status == 2) {
                    expiredDate.setText(R.string.expired);
                } else if (coupon.status == 1) {
                    expiredDate.setText(R.string.used);
                } else {
                    expiredDate.setText(R.string.invalid);
                }

                expiredDate.setTextColor(context.getResources().getColor(R.color.text_emphasized));

                expiredDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_primary_filled_3dp, 0, 0, 0);
            }

            // A minPrice of zero or below means there is no minimum, so the line is hidden.
            if (coupon.minPrice <= 0) {
                limit.setVisibility(View.GONE);
            } else {
                limit.setVisibility(View.VISIBLE);
                // minPrice is shown divided by 100. For example, 1990 becomes 19.90.
                String price = BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(coupon.minPrice, 100.0));
                limit.setText(context.getResources().getString(R.string.coupon_min_price, price));
                if (hasLimit) {
                    limit.setTextColor(context.getResources().getColor(R.color.text_emphasized));
                } else {
                    limit.setTextColor(context.getResources().getColor(R.color.text_light));
                }
            }

            int count = data.coupons.size();
            // The count badge appears only when the group holds two or more coupons.
            if (count > 1) {
                numLayout.setVisibility(View.VISIBLE);
                num.setText(context.getResources().getString(R.string.coupon_num, count));
            } else {
                numLayout.setVisibility(View.GONE);
            }

            check.setVisibility(data.selected ? View.VISIBLE : View.GONE);
        }

        @OnClick(R.id.layout)
        void onClickLayout(View view) {
            // The group comes from the tag set in bind, so a recycled row reports the group it is
            // bound to now.
            CouponGroup data = (CouponGroup) view.getTag();
            if (listener != null) {
                listener.onGroupClick(data);
            }
        }
    }

}
