/*
 * Renders one coupon group row. The delegate claims list items that are CouponGroup instances,
 * inflates the row, and has the view holder fill it from the group's first coupon. bind decides
 * whether the row is enabled from the coupon status, an optional minimum price threshold and the
 * group's usable flag, then picks colors for the value, free and limit texts from that decision. A
 * click on the row reads the group back from the layout's tag and passes it to the listener from
 * setClickListener.
 */
package cn.elvetro.manga.md.adapter.coupon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.BukaUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.elvetro.manga.md.model.coupon.Coupon;
import cn.elvetro.manga.md.model.coupon.CouponGroup;

import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate;
import com.huawei.android.hms.base.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ui.ActivityLauncher;

public class CouponAdapterDelegate extends AbsListItemAdapterDelegate<CouponGroup,Object,CouponAdapterDelegate.CouponGroupViewHolder> {
    //最低消费类型门槛值,单位分
    private int threshold;
    /**
     * When false, minPrice is never compared with threshold, so the threshold cannot disable a
     * row.
     */
    private boolean thresholdEnabled;

    public interface OnCouponClickListener {
        void onClick(CouponGroup couponGroup);
    }
    /**
     * Read at click time rather than at bind time; while it is null, clicks are ignored.
     */
    OnCouponClickListener clickListener;
    public CouponAdapterDelegate(int threshold, boolean thresholdEnabled) {
        this.threshold = threshold;
        this.thresholdEnabled=thresholdEnabled;
    }

    @NonNull
    @Override
    protected CouponGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view=ActivityLauncher.inflate(parent, 2131493161, parent,false);
        return new CouponGroupViewHolder(view);
    }

    @Override
    protected boolean isForViewType(@NonNull Object items, @NonNull List<Object> list, int position) {
        return items instanceof CouponGroup;
    }

    @Override
    protected void onBindViewHolder(@NonNull CouponGroup couponGroup, @NonNull CouponGroupViewHolder holder, @NonNull List<Object> list) {
        holder.bind(couponGroup);
    }

    class CouponGroupViewHolder extends RecyclerView.ViewHolder {
        @BindView(2131296978)
        ViewGroup layout;
        @BindView(R.id.name)
        TextView name;
        @BindView(2131296750)
        TextView expiredDate;
        @BindView(2131297032)
        TextView limit;
        @BindView(2131296627)
        TextView desc;
        @BindView(2131297219)
        ViewGroup numLayout;
        @BindView(2131297218)
        TextView num;
        @BindView(2131296518)
        View check;
        @BindView(2131297487)
        ViewGroup saleLayout;
        @BindView(2131297489)
        TextView saleValue;
        @BindView(2131297488)
        TextView saleUnit;
        @BindView(2131296804)
        TextView free;
        private Context context;

        public CouponGroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            context=itemView.getContext();
        }

        public void bind(CouponGroup couponGroup) {
            List<Coupon> coupons=couponGroup.coupons;
            // Only the first coupon drives the display, so the group's list must be non-empty or
            // get(0) throws.
            Coupon coupon=coupons.get(0);

            // Status 0 selects the expiry date display; any other status disables the row and
            // shows a status text instead.
            boolean unExpired=coupon.status==0?true:false;

            boolean needThreshold=false;
            if (thresholdEnabled){//门槛功能启用
                // The threshold applies only when minPrice is strictly greater: with threshold
                // 1000, a minPrice of 1000 passes and 1001 disables the row.
                needThreshold=coupon.minPrice > threshold;
            }
            final boolean enabled=unExpired && !needThreshold && couponGroup.usable;//下列条件全满足,则可用: 未过期,未超过金额,能使用该优惠券

            // The tag lets onClickLayout recover the group currently bound to this recycled view.
            layout.setTag(couponGroup);
            layout.setEnabled(enabled);

            // Type 3 hides the value block and shows only the free label, colored by enabled.
            if (coupon.type==3){//免费
                saleLayout.setVisibility(View.GONE);
                free.setVisibility(View.VISIBLE);
                final int resId=enabled?2131099941:2131099943;
                free.setTextColor(context.getResources().getColor(resId));
            }else {
                saleLayout.setVisibility(View.VISIBLE);
                free.setVisibility(View.GONE);

                if (coupon.type==1){//discount
                    // Type 1 value is multiplied by ten before formatting.
                    saleValue.setText(BukaUtils.formatDouble(coupon.value*10d));
                    saleUnit.setText(2131689992);
                }else if (coupon.type==4 || coupon.type==2){
                    // Types 2 and 4 divide value by 100 at scale 2, so 1250 becomes 12.5 before it
                    // is formatted to two decimals.
                    final String valueStr=BukaUtils.formatTwoDecimals(BukaUtils.divideScale(coupon.value,100.0,2));
                    saleValue.setText(valueStr);
                    saleUnit.setText(2131691251);
                }
                final int resId=enabled?2131099937:2131099943;
                final int resId2=enabled?2131099937:2131099943;
                saleValue.setTextColor(context.getResources().getColor(resId));
                saleUnit.setTextColor(context.getResources().getColor(resId2));
            }

            name.setText(coupon.name);
            desc.setText(coupon.description);
            if (unExpired){
                try {
                    // endDate must be in yyyy-MM-dd form and is rewritten with dots; an unparsable
                    // value leaves the expiry text empty instead of failing the bind.
                    final Date expired =new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(coupon.endDate);
                    final String str=new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(expired);

                    expiredDate.setText(context.getResources().getString(2131689929,str));
                } catch (ParseException e) {
                    expiredDate.setText("");
                }

                expiredDate.setTextColor(context.getResources().getColor(2131099941));
                expiredDate.setCompoundDrawablesWithIntrinsicBounds(2131230977,0,0,0);
            }else{
                // Any status other than 0, 1 or 2 falls through to the last text.
                if (coupon.status==2){
                    expiredDate.setText(2131690056);
                }else if (coupon.status==1){
                    expiredDate.setText(2131691120);
                }else{
                    expiredDate.setText(2131690318);
                }
                expiredDate.setTextColor(context.getResources().getColor(2131099937));
                expiredDate.setCompoundDrawablesWithIntrinsicBounds(2131230981,0,0,0);
            }

            // A minPrice of zero or below hides the limit line.
            if (coupon.minPrice<=0){//暂无金额限制
                limit.setVisibility(View.GONE);
            }else {
                limit.setVisibility(View.VISIBLE);

                // The local threshold string shadows the field; minPrice 2000 becomes 20.0 before
                // it is formatted to two decimals.
                final String threshold=BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(coupon.minPrice,100.0));
                limit.setText(context.getResources().getString(2131689931,threshold));
                // The limit text gets a different color when this minimum is what disables the
                // row.
                if (needThreshold){
                    limit.setTextColor(context.getResources().getColor(2131099937));
                }else{
                    limit.setTextColor(context.getResources().getColor(2131099943));
                }
            }

            // The count badge appears only for groups of two or more coupons.
            final int size=couponGroup.coupons.size();
            if (size>1){
                numLayout.setVisibility(View.VISIBLE);
                num.setText(context.getResources().getString(2131689932,size));
            }else {
                numLayout.setVisibility(View.GONE);
            }

            check.setVisibility(couponGroup.selected?View.VISIBLE:View.GONE);
        }

        @OnClick(2131296978)
        public void onClickLayout(View v) {
            // The view passed in is the layout itself, so its tag holds the group from the last
            // bind.
            CouponGroup couponGroup= (CouponGroup) v.getTag();
            if (clickListener!=null){
                clickListener.onClick(couponGroup);
            }
        }
    }


    /**
     * Replaces any earlier listener; passing null silences clicks.
     */
    public void setClickListener(OnCouponClickListener onCouponClickListener) {
        this.clickListener=onCouponClickListener;
    }
}
