/*
 * A tab cell that inflates a layout with a name and a count text view. setChose switches their
 * colours between one chosen colour and two separate normal colours. clickState is a flag that
 * IndicateView raises on a tap and clears after a delay, to tell single taps from double taps.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.manga.ui.R;

public class IndicateCellView extends RelativeLayout {
    protected TextView nameView;
    protected TextView countView;
    /**
     * Records the last setChose value only; it does not call View.setSelected.
     */
    protected boolean selected;
    protected Context context;
    public boolean clickState = false;
    protected int choseColor;
    protected int normalNameColor;
    protected int normalCountColor;

    public IndicateCellView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // The colours are resolved once here, so later theme or resource changes do not reach an
        // existing cell.
        this.choseColor = context.getResources().getColor(2131100036);
        this.normalNameColor = this.context.getResources().getColor(2131099694);
        this.normalCountColor = this.context.getResources().getColor(2131099792);

        // getLayoutId is called from this constructor, so a subclass override runs before the
        // subclass's own fields are set. Its layout must contain indicate_name and indicate_count.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        this.nameView = (TextView) findViewById(R.id.indicate_name);
        this.countView = (TextView) findViewById(R.id.indicate_count);
    }

    public void setChose(boolean bool) {
        this.selected = bool;
        if (bool) {
            this.nameView.setTextColor(choseColor);
            this.countView.setTextColor(choseColor);
        } else {
            this.nameView.setTextColor(normalNameColor);
            this.countView.setTextColor(normalCountColor);
        }
    }

    public void setClickState(boolean state) {
        clickState = state;
    }

    public void setCountText(int count) {
        // -1 shows a string resource in place of a number.
        if (count == -1) {
            setCountTextString(getContext().getString(2131690300));
        } else {
            setCountTextString(count + "");
        }
    }

    public void setCountTextString(String countNum) {
        this.countView.setText(countNum);
    }

    public void setNameText(String name) {
        this.nameView.setText(name);
    }

    protected int getLayoutId() {
        return 2131493439;
    }
}
