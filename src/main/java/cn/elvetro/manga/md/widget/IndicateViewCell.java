/*
 * Shows a name and an optional count, styled for a selected or unselected tab-like state. The
 * three colors are read from resources once in the constructor. setChose then switches both texts
 * together, using the main color when chosen and white name with gray count otherwise. The texts
 * and the count's visibility are set separately by the caller.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.manga.ui.R;

public class IndicateViewCell extends RelativeLayout {
    private Context context;
    private int normalNameColor;
    private TextView nameView;
    private TextView countView;
    private int selectedColor;
    private int normalCountColor;

    private boolean chosen;

    public IndicateViewCell(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.selectedColor = this.context.getResources().getColor(R.color.mainColor);
        this.normalNameColor = this.context.getResources().getColor(R.color.white);
        this.normalCountColor = this.context.getResources().getColor(R.color.gray);
        // Passing true attaches the item layout's children to this RelativeLayout, so the two text
        // views can be found by id.
        LayoutInflater.from(context).inflate(
                R.layout.item_indicate_view, this, true);
        this.nameView = ((TextView) findViewById(R.id.text_name));
        this.countView = ((TextView) findViewById(R.id.text_count));
    }

    public void showCount(boolean show) {
        if (show) {
            this.countView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden count takes no space and the name can use
            // that room.
            this.countView.setVisibility(View.GONE);
        }
    }

    public void setChose(boolean isChosen) {
        this.chosen = isChosen;
        // Both texts share selectedColor when chosen, but each falls back to its own normal color.
        if (this.chosen) {
            this.nameView.setTextColor(this.selectedColor);
            this.countView.setTextColor(this.selectedColor);
        } else {
            this.nameView.setTextColor(this.normalNameColor);
            this.countView.setTextColor(this.normalCountColor);
        }
    }

    public void setCountText(String text) {
        this.countView.setText(text);
    }

    public void setNameText(String name) {
        this.nameView.setText(name);
    }
}
