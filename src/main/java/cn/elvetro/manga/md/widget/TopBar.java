/*
 * Builds a title bar from an inflated inner layout that holds an up icon, a title and an action
 * icon, set up from styled attributes and later through setters. The constructor reads the
 * attributes by index (3 up icon, 4 up title, 2 title, 0 action icon, 1 tint) and applies them in
 * that order. So when both titles are given, the plain title replaces the up title and its
 * gravity. Clicks on both icons go through one shared UpActClickListener, which forwards them to
 * whatever OnTopBarClickListener is set at that moment.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.manga.ui.R;

/**
 * 一体化topbar界面
 */
public class TopBar extends RelativeLayout {
    private OnTopBarClickListener onClickListener;

    private ImageView actView;
    private ImageView upView;
    private TextView titleView;

    private UpActClickListener clickHandler = new UpActClickListener();

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        LayoutInflater.from(getContext()).inflate(R.layout.view_top_bar_inner, this);

        upView = findViewById(androidx.appcompat.R.id.up);
        titleView = findViewById(butterknife.R.id.title);
        actView = findViewById(R.id.act);

        LinearLayout wrap = (LinearLayout) findViewById(R.id.wrap);

        // 读取自定义属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar,
                0, 0);

        int upResId = a.getResourceId(3, 0);
        // The up view gets its click handler even when no icon attribute is given, since setUpIcon
        // does not test for 0.
        setUpIcon(upResId);

        String upTitle = a.getString(4);
        if (!TextUtils.isEmpty(upTitle)) {
            setUpTitle(upTitle);
        }
        
        String title = a.getString(2);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        int actResId = a.getResourceId(0, 0);
        setActIcon(actResId);

        // The tint falls back to R.color.svg_tint when index 1 is absent.
        int defaultTintColor = getResources().getColor(R.color.svg_tint);
        int tintColor = a.getColor(1, defaultTintColor);
        setTintColor(tintColor);

        a.recycle();
    }

    public ImageView getActView() {
        return actView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getUpView() {
        return upView;
    }

    /**
     * 设置右顶部图标
     *
     * @param resId 资源id
     */
    public void setActIcon(int resId) {
        // An id of 0 changes nothing, and nothing here hides the act view once it is shown; the
        // click handler is attached only together with an icon.
        if (0 != resId) {
            actView.setImageResource(resId);
            actView.setVisibility(View.VISIBLE);
            actView.setOnClickListener(clickHandler);
        }
    }

    /**
     * 设置透明度
     *
     * @param alpha 透明度 0-1 0 为完全透明，1 为完全不透明
     */
    public void setBackgroundAlpha(float alpha) {
        Drawable drawable = getBackground();
        if (drawable == null) {
            return;
        }
        // Maps 0..1 to 0..255 with truncation, e.g. 0.5 gives 127; without a background the call
        // does nothing.
        drawable.setAlpha((int) (alpha * 255));
    }

    public void setOnTopBarClickListener(OnTopBarClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * 设置色调，同时对actView,upView,titleView同时设置
     *
     * @param color 色调
     */
    public void setTintColor(int color) {
        upView.setColorFilter(color);
        titleView.setTextColor(color);
        actView.setColorFilter(color);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // setTitle and setUpTitle write the same TextView and differ only in gravity, so the last
        // call decides both the text and the alignment.
        titleView.setGravity(Gravity.CENTER);
    }

    /**
     * 设置顶部填充
     *
     * @param height 高度
     */
    public void setTopSpace(int height) {
        // Replaces all four paddings, so left, right and bottom become 0.
        setPadding(0, height, 0, 0);
    }

    /**
     * 设置左上角图标点击
     *
     * @param resId 图片id
     */
    public void setUpIcon(int resId) {
        upView.setImageResource(resId);
        upView.setOnClickListener(clickHandler);
    }

    public void setUpTitle(int resId) {
        setUpTitle(getContext().getString(resId));
    }

    public void setUpTitle(String title) {
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
    }

    public interface OnTopBarClickListener {
        void onUpClick();

        void onActClick();
    }

    /**
     * titlebar 点击事件统一处理
     */
    class UpActClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // Dispatch is by view id: the act id calls onActClick and the up id calls onUpClick,
            // while other ids and a null listener are ignored.
            int id = view.getId();
            if (id != R.id.act) {
                if (id == androidx.appcompat.R.id.up && onClickListener != null) {
                    onClickListener.onUpClick();
                }
            } else if (onClickListener != null) {
                onClickListener.onActClick();
            }
        }
    }
}
