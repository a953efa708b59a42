/*
 * Flow layout of rounded, colored text tags for an article. addTag builds each TextView in code.
 * It picks the background color from how many tags already exist, sizes the tag from its measured
 * text width and takes its side margins from the caller. Clicks go to a TagClickListener built
 * with this layout and the tag's name.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import app.support2.ScreenUtil;

import cn.elvetro.manga.ui.R;

public class ArticleDetailTagFlowLayout extends FlowLayout {
    private Context context;
    protected int cornerRadius = 0;
    protected int tagHeight;
    protected int tagPadding;
    protected int tagTopMargin;
    TagItemListener tagListener;

    public interface TagItemListener {
        void onTagClicked(String str);
    }

    public void setOnTagListener(TagItemListener listener) {
        this.tagListener = listener;
    }

    public ArticleDetailTagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.tagPadding = ScreenUtil.dpToPx(5.0f, context);
        this.tagHeight = ScreenUtil.dpToPx(24.0f, context);
        this.tagTopMargin = ScreenUtil.dpToPx(16.0f, context);
        // Derived from the tag height: 24dp gives a 72dp corner radius.
        this.cornerRadius = this.tagHeight * 3;
        setIsFirstNoLeftPadding(true);
        setIsFirstLineNoTopPadding(true);
    }

    public void addTag(String name, int leftPadding, int rightPadding) {
        int bgColor;
        // The first, second and third tags each get their own color; every later tag shares the
        // fourth.
        switch (getChildCount()) {
            case 0:
                bgColor = getResources().getColor(R.color.tag_bg_item_1);
                break;
            case 1:
                bgColor = getResources().getColor(R.color.tag_bg_item_2);
                break;
            case 2:
                bgColor = getResources().getColor(R.color.tag_bg_item_3);
                break;
            default:
                bgColor = getResources().getColor(R.color.tag_bg_item_4);
                break;
        }
        TextView tv = new TextView(this.context);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius((float) this.cornerRadius);
        tv.setBackgroundDrawable(gradientDrawable);
        tv.setText(name);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getTextColor());
        // The plain float setTextSize is in sp, so tags use 12sp text.
        tv.setTextSize(12.0f);
        String text = tv.getText().toString();
        int textWidth = 0;
        // Text is measured with a separate Paint because the TextView is not laid out yet; empty
        // text gives width 0, leaving only the padding.
        if (!text.isEmpty()) {
            Paint textPaint = new Paint();
            textPaint.setTextSize(tv.getTextSize() * tv.getScaleX());
            textWidth = (int) textPaint.measureText(text);
        }
        // Width is the text width plus four tag paddings; for example, 40px of text with a 10px
        // padding gives an 80px tag, at a fixed tag height.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams((this.tagPadding * 4) + textWidth, this.tagHeight);
        // The caller supplies the side margins; the fixed top margin separates rows.
        params.setMargins(leftPadding, this.tagTopMargin, rightPadding, 0);
        tv.setLayoutParams(params);
        addView(tv);
        tv.setOnClickListener(new TagClickListener(this, name));
    }

    /**
     * -1 is opaque white as an ARGB int; subclasses override this to change the tag text color.
     */
    protected int getTextColor() {
        return -1;
    }
}
