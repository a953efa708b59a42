/*
 * Counter control that inflates a layout containing a number text plus minus and plus image
 * buttons, bound through ButterKnife. Each click moves the number by one, refreshes the views and
 * notifies OnNumberChangedListener. updateViews disables a button and swaps its image once the
 * number reaches that bound, which keeps clicks from stepping past min or max; the defaults are 1
 * and Integer.MAX_VALUE.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class NumberLayout extends FrameLayout {

    @BindView(2131297218)
    TextView numTv;

    @BindView(2131297631)
    ImageView subView;

    @BindView(R.id.add)
    ImageView addView;

    private int number = 1;
    private int maxNumber = Integer.MAX_VALUE;
    private int minNumber = 1;
    private OnNumberChangedListener numberChangedListener;

    public NumberLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated into this view before bind, because bind looks up the annotated
        // views in this hierarchy.
        LayoutInflater.from(context).inflate(2131493296, this);
        ButterKnife.bind(this);

        // The number starts equal to the minimum, so the minus button starts disabled.
        updateViews();
    }

    private void updateViews(){
        numTv.setText(String.valueOf(number));
        // For example, with min 1 and number 1, minus becomes unclickable and shows its other
        // image.
        if(number > minNumber){
            subView.setClickable(true);
            subView.setImageResource(2131231623);
        }else{
            subView.setClickable(false);
            subView.setImageResource(2131231624);
        }

        if(number < maxNumber){
            addView.setClickable(true);
            addView.setImageResource(2131230811);
        }else{
            addView.setClickable(false);
            addView.setImageResource(2131230812);
        }
    }

    public int getNumber() {
        return number;
    }

    @OnClick(R.id.add)
    void onClickAdd(){
        // No bound check happens here; the disabled plus button at the maximum is what stops it.
        number++;
        updateViews();
        if(numberChangedListener != null){
           numberChangedListener.onNumberChanged(number);
        }
    }

    @OnClick(2131297631)
    void onClickSub(){
        number--;
        updateViews();
        if(numberChangedListener != null){
            numberChangedListener.onNumberChanged(number);
        }
    }

    public void setDefault(int num) {
        // Neither refreshes the views nor clamps to the bounds, so the value shows only after a
        // later setMin, setMax or click.
        this.number = num;
    }

    /**
     * A number above the new maximum is brought down to it.
     */
    public void setMax(int max){
        this.maxNumber = max;
        if(number > maxNumber){
            number = maxNumber;
        }

        updateViews();
    }

    /**
     * Raising the minimum pulls the number up, for example number 1 after setMin(3) becomes 3,
     * without calling the listener.
     */
    public void setMin(int min){
        this.minNumber = min;
        if(number < minNumber){
            number = minNumber;
        }

        updateViews();
    }

    public void setOnNumberChangedListener(OnNumberChangedListener listener){
        numberChangedListener = listener;
    }

    public interface OnNumberChangedListener {
        void onNumberChanged(int number);
    }
}
