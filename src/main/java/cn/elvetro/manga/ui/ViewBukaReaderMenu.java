/*
 * Builds the reader menu with five default buttons taken from three parallel arrays, then inserts
 * a picture-quality button between two thin vertical dividers near the start of the top bar. The
 * quality button is kept in picQualityView so that setReadQuality can later change its label.
 * setPicQualityText does nothing until initView has run, because the field is still null before
 * that.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support2.ScreenUtil;

public class ViewBukaReaderMenu extends ViewReaderMenu {
    public static final int STATE_NORMAL = 0;
    // 菜单在阅读页容器中的层级位置
    public static final int MENU_INDEX = 3;

    private TextView picQualityView;

    /**
     * The three arrays are read in parallel: index i of tagIds, iconResIds and labelResIds makes
     * up one button. They must keep the same length and order, because the loop takes its count
     * from tagIds alone.
     */
    private static final int tagIds[] = {
            200,
            201,
            202,
            203,
            204
    };

    private static final int iconResIds[] = {
            R.drawable.menu_share_icon,
            R.drawable.ic_action_more,
            R.drawable.icon_rm_brightness,
            R.drawable.icon_rm_rotate,
            R.drawable.menu_setting_icon
    };

    private static final int labelResIds[] = {
            R.string.menu_share,
            R.string.label_more,
            R.string.reader_menu_brightness,
            R.string.reader_menu_orientation,
            R.string.menu_setting
    };


    public ViewBukaReaderMenu(Context context) {
        super(context);
    }

    protected int getTopBarBtnLayout() {
        return R.layout.layout_reader_menu_topbar_btn;
    }

    @Override
    protected void initView() {
        super.initView();
        //添加默认按钮
        int count = tagIds.length;
        for (int i = 0; i < count; i++) {
            addMenuButton(tagIds[i], labelResIds[i], iconResIds[i]);
        }

        // Both dividers share these params: 1px wide, 30dp tall, centred vertically in the top
        // bar.
        int height = ScreenUtil.dpToPx(30.0F, this.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, height);
        params.gravity = Gravity.CENTER_VERTICAL;

        View v = new View(this.getContext());
        v.setLayoutParams(params);
        v.setBackgroundColor(this.getResources().getColor(R.color.MenuDetailDelimiterColor));
        // The fixed indexes 1, 2 and 3 put divider, quality button, divider right after the top
        // bar's first child. Each insert shifts the later children right, so these three addView
        // calls must stay in this order.
        this.menuTopBar.addView(v, 1);

        //添加画质按钮
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Inflating with attachToRoot false takes layout params from menuTopBar but leaves the
        // view detached, so the next line can insert it at index 2.
        TextView btn = (TextView) inflater.inflate(getTopBarBtnLayout(), menuTopBar, false);
        this.menuTopBar.addView(btn, 2);

        //添加分隔符
        v = new View(this.getContext());
        v.setLayoutParams(params);
        v.setBackgroundColor(this.getResources().getColor(R.color.MenuDetailDelimiterColor));
        this.menuTopBar.addView(v, 3);

        picQualityView = btn;
        // The quality button uses the same buttonClickListener as the other menu buttons. Its tag
        // value 500 is what sets it apart from the default tags 200 to 204.
        btn.setTag(Integer.valueOf(500));
        btn.setOnClickListener(buttonClickListener);
    }

    public void setPicQualityText(CharSequence text) {
        if (picQualityView != null) {
            picQualityView.setText(text);
        }
    }

    /**
     * A quality of 0 selects menu_quality2, and any other value, negatives included, selects
     * menu_quality4. The string goes through Html.fromHtml, so it may contain markup.
     */
    public void setReadQuality(int quality) {
        int id = R.string.menu_quality2;
        if (quality != 0) {
            id = R.string.menu_quality4;
        }
        String text = this.getContext().getResources().getString(id);

        setPicQualityText(Html.fromHtml(text));
    }

}
