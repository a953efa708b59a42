/*
 * Plain holder for one list row's title, subtitle, content, icon and layout views, with no
 * behaviour.
 */
package cn.elvetro.manga.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ListItemHolder {
    public TextView titleView;
    public TextView subtitleView;
    public TextView contentView;
    public ImageView iconView;
    public LinearLayout itemLayout;
}
