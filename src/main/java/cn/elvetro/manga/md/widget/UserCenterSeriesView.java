/*
 * Holds a fixed set of three series tiles, taken from the inflated layout's item1 to item3 and
 * addressed by index 0 to 2. setItem binds or hides one tile, and refreshImages asks every tile to
 * reload its cover.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.elvetro.manga.md.model.MangaItem;
import cn.elvetro.manga.ui.R;

public class UserCenterSeriesView extends LinearLayout {

    private UserCenterSeriesItemView[] itemViews;


    public UserCenterSeriesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        itemViews = new UserCenterSeriesItemView[3];

        LayoutInflater.from(context).inflate(R.layout.view_user_center_series, this, true);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        UserCenterSeriesItemView itemView1 = (UserCenterSeriesItemView) findViewById(R.id.item1);
        UserCenterSeriesItemView itemView2 = (UserCenterSeriesItemView) findViewById(R.id.item2);
        UserCenterSeriesItemView itemView3 = (UserCenterSeriesItemView) findViewById(R.id.item3);
        itemViews[0] = itemView1;
        itemViews[1] = itemView2;
        itemViews[2] = itemView3;
    }

    public void setItem(int index, MangaItem series, boolean showCount, boolean loadImage) {
        // A null series makes the tile INVISIBLE, which keeps its space, but does not clear its
        // earlier binding, so refreshImages still reloads that tile's old cover. An index outside
        // 0..2 throws.
        if (series == null) {
            itemViews[index].setVisibility(INVISIBLE);
        } else {
            itemViews[index].setVisibility(VISIBLE);
            itemViews[index].bindSeries(series, showCount, loadImage);
        }

    }

    public void setOnItemClickListener(int index, OnClickListener listener) {
        itemViews[index].setOnClickListener(listener);
    }

    public void refreshImages() {
        // Tiles that were never bound skip the reload because their series is null.
        for (UserCenterSeriesItemView itemView : itemViews) {
            itemView.reloadImage();
        }
    }
}
