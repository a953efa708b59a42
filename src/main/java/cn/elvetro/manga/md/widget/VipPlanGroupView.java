/*
 * Grid of selectable payment-plan cards, two per row. bindPlans copies the given list, rebuilds
 * one card per plan and marks one card selected. A click on a card's image moves the selection,
 * and getSelectedPlan returns the plan at the selected index. The selected index serves both as
 * the position in plans and as the child index in the grid. The two match because cards are added
 * in list order.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.gridlayout.widget.GridLayout;

import butterknife.R;

import cn.elvetro.manga.md.model.PayOption;

import app.util.BukaUtils;

import java.util.ArrayList;
import java.util.List;

public class VipPlanGroupView extends FrameLayout implements View.OnClickListener {

    private List<PayOption> plans = new ArrayList<>();

    private GridLayout gridLayout;

    private int selectedIndex;

    public VipPlanGroupView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(2131493306, this);
        gridLayout = findViewById(R.id.grid_plan);
    }

    public void bindPlans(List<PayOption> planList, int planId) {
        plans.clear();
        if (planList != null) {
            plans.addAll(planList);
        }
        gridLayout.removeAllViews();
        // The preselected plan is the one matching planId when it is present, otherwise the first
        // plan. For ids [5, 7, 9], planId 7 selects index 1, while planId 3 selects index 0.
        boolean useChecked = false;
        for (PayOption plan : plans) {
            if (plan.id == planId) {
                useChecked = true;
                break;
            }
        }
        // With an empty list no card is added, and selectedIndex keeps its earlier value.
        for (int i = 0; i < plans.size(); i++) {
            boolean checked = useChecked ? planId == plans.get(i).id : i == 0;
            PayOption item = plans.get(i);
            View card = LayoutInflater.from(getContext()).inflate(2131493283, gridLayout, false);

            View cardImg = card.findViewById(R.id.card_img);
            cardImg.setOnClickListener(this);
            // The tag stores the card's position so onClick can find the plan and its grid child.
            cardImg.setTag(i);
            if (checked) {
                cardImg.setSelected(true);
                selectedIndex = i;
            }

            TextView msg = card.findViewById(R.id.msg);
            if (TextUtils.isEmpty(item.message)) {
                msg.setVisibility(GONE);
            } else {
                msg.setText(item.message);
                msg.setVisibility(VISIBLE);
            }

            // When the item has no texts of its own, fallbacks are built from resource strings.
            // Prices are divided by 100.0 through BukaUtils and then formatted.
            String title = TextUtils.isEmpty(item.name) ? getResources().getString(2131690462, item.value) : item.name;
            String price = TextUtils.isEmpty(item.priceText) ? getResources().getString(2131690460, BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(item.price, 100.0))) : item.priceText;
            String origin = TextUtils.isEmpty(item.originalPriceText) ? getResources().getString(2131690460, BukaUtils.formatTwoDecimals(BukaUtils.divideDefault(item.originalPrice, 100.0))) : item.originalPriceText;

            TextView titleText = card.findViewById(2131298164);
            titleText.setText(title);

            TextView priceText = card.findViewById(R.id.price);
            priceText.setText(price);

            TextView originPriceText = card.findViewById(R.id.price_discount);
            // The original price shows only when it is above zero. The strike-through flag is
            // OR-ed into the paint so its existing flags are kept.
            if (item.originalPrice <= 0) {
                originPriceText.setVisibility(GONE);
            } else {
                originPriceText.setVisibility(VISIBLE);
                originPriceText.setText(origin);
                originPriceText.getPaint().setFlags(originPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // Cards go in row-major order, two columns wide. For example, i = 5 lands at row 2,
            // column 1.
            int row = i / 2;
            int col = i % 2;
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(row), GridLayout.spec(col, 1f));
            // A width of 0 combined with a column weight of 1 makes the two columns share the free
            // width equally.
            params.width = 0;
            params.height = LayoutParams.WRAP_CONTENT;
            card.setLayoutParams(params);
            gridLayout.addView(card);
        }
    }

    public PayOption getSelectedPlan() {
        return plans.get(selectedIndex);
    }

    @Override
    public void onClick(View v) {
        // Clears the selected state on the previous card and sets it on the clicked one. The grid
        // children are found by index, which relies on them being in plan order.
        int index = (int) v.getTag();
        View originView = gridLayout.getChildAt(selectedIndex);
        originView.findViewById(R.id.card_img).setSelected(false);
        View newSelectedView = gridLayout.getChildAt(index);
        newSelectedView.findViewById(R.id.card_img).setSelected(true);
        selectedIndex = index;
    }
}
