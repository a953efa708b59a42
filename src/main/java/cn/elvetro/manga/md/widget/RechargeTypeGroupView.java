/*
 * Shows purchase options as a three-column grid of tappable cells under a tips line, with exactly
 * one cell selected. showRechargeTypes copies the list, rebuilds every cell and selects the first.
 * onClick moves the selection using the index stored in each cell's tag, and
 * getSelectedRechargeType maps that index back to the option. The grid and tips fields are only
 * filled once ButterKnife.bind runs in the constructor, so they are usable only after
 * construction.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.gridlayout.widget.GridLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.BukaUtils;
import cn.elvetro.manga.md.model.BuyOption;
import cn.elvetro.manga.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买充值类型
 */
public class RechargeTypeGroupView extends FrameLayout implements View.OnClickListener {
    @BindView(R.id.gridLayout)
    GridLayout gridLayout;
    @BindView(R.id.tips_tv)
    TextView tipsTv;

    /**
     * Private copy of the options last shown; index i here matches grid child i and the tag of
     * that cell.
     */
    private List<BuyOption> items = new ArrayList<>();
    /**
     * Index into items of the selected cell; it starts at 0 and is reset to 0 on every rebuild.
     */
    private int selectedIndex = 0;

    public RechargeTypeGroupView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.md_view_recharge_type_group, this);
        ButterKnife.bind(this);
    }

    /**
     * 购买充值类型
     * @param rechargeTypes 充值类型
     * @param tips 说明
     */
    public void showRechargeTypes(List<BuyOption> rechargeTypes, String tips) {
        // A null or empty list leaves the previous options, tips and selection untouched.
        if (rechargeTypes == null || rechargeTypes.isEmpty()) {
            return;
        }
        items.clear();
        items.addAll(rechargeTypes);

        tipsTv.setText(tips);
        gridLayout.removeAllViews();
        selectedIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            BuyOption type = items.get(i);

            View layoutView = LayoutInflater.from(getContext()).inflate(R.layout.md_gridlayout_recharge_type_item, gridLayout, false);
            TextView nameTv = layoutView.findViewById(2131296460);
            TextView priceTv = layoutView.findViewById(R.id.price_tv);
            TextView messageTv = layoutView.findViewById(R.id.message_tv);

            // With no name, the label is built from value scaled down by 1000 through
            // divideDefault and shown with two decimals via formatTwoDecimals.
            nameTv.setText(TextUtils.isEmpty(type.name) ? getResources().getString(R.string.md_recharge_uc_option_name, BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(type.value, 1000.0))) : type.name);
            // With no priceText, the price is scaled down by 100 the same way and placed into the
            // price-unit string.
            priceTv.setText(TextUtils.isEmpty(type.priceText) ? getResources().getString(R.string.md_recharge_price_unit, BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(type.price, 100.0))) : type.priceText);

            if (TextUtils.isEmpty(type.message)) {
                messageTv.setVisibility(GONE);
            } else {
                messageTv.setVisibility(VISIBLE);
                messageTv.setText(type.message);
            }

            // Cells fill rows of three from left to right: index 4 lands at row 1, column 1.
            int row = i / 3;
            int col = i % 3;
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(row), GridLayout.spec(col, 1.0F));
            // Width 0 combined with column weight 1.0 makes the three columns share the grid width
            // equally.
            params.width = 0;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutView.setLayoutParams(params);
            layoutView.setTag(i);
            layoutView.setOnClickListener(this);
            // Only the first cell starts selected, which matches selectedIndex.
            if (i == 0) {
                selectedIndex = 0;
                layoutView.setSelected(true);
            }
            gridLayout.addView(layoutView);
        }
    }

    public BuyOption getSelectedRechargeType() {
        // Returns null when no options have been shown yet.
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            return items.get(selectedIndex);
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // The tag set during the rebuild gives the clicked index. The old cell is cleared before
        // the new one is marked, so one cell stays selected, even when the same cell is tapped
        // again.
        int clickIndex = (int) view.getTag();
        gridLayout.getChildAt(selectedIndex).setSelected(false);
        gridLayout.getChildAt(clickIndex).setSelected(true);
        selectedIndex = clickIndex;
    }
}
