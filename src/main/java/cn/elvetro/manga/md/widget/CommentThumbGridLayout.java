/*
 * Shows thumbnails in a three-column grid and pads the last row with invisible cells, so every row
 * holds three equal-width cells. Holders are cached by index. Each cell's row, column and margins
 * are set only when it is created, which stays correct because index i always maps to the same
 * cell. Cells are detached and reattached on each setPics, and their contents are reloaded.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import app.support.ImageLoader;
import app.support2.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentThumbGridLayout extends FrameLayout {

    private GridLayout gridLayout;
    private List<String> pics = new ArrayList<>();
    private List<ThumbViewHolder> holders = new ArrayList<>();
    private int verticalSpacing;
    private int horizontalSpacing;

    private static final class ThumbViewHolder {
        public View itemView;
        public SimpleDraweeView thumbView;

        public ThumbViewHolder(View itemView) {
            this.itemView = itemView;
            thumbView = itemView.findViewById(2131296566);
        }
    }

    public CommentThumbGridLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(2131493288, this);
        gridLayout = findViewById(2131296826);
        verticalSpacing = ScreenUtil.dpToPx(5f, context);
        horizontalSpacing = ScreenUtil.dpToPx(5f, context);
    }

    public void setPics(String[] pics) {
        this.pics.clear();
        if (pics != null) {
            Collections.addAll(this.pics, pics);
        }

        // Clears the grid but keeps the cached holders for reuse.
        gridLayout.removeAllViews();

        int picCount = this.pics.size();
        int holderCount = holders.size();
        // Rounds up to a multiple of three, for example 4 pictures give 6 cells and 0 pictures
        // give 0.
        int itemCount = (picCount + 2) / 3 * 3;

        for (int i = 0; i < itemCount; i++) {
            ThumbViewHolder holder;
            if (i < holderCount) {
                // 缓存view
                holder = holders.get(i);
            } else {
                View itemView = LayoutInflater.from(getContext()).inflate(2131493158, gridLayout, false);

                // 创建view，初始化位置
                holder = new ThumbViewHolder(itemView);
                int row = i / 3;
                int col = i % 3;
                // A column weight of 1 with width 0 makes the three columns share the grid width
                // equally.
                MarginLayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(row), GridLayout.spec(col, 1f));
                params.width = 0;
                // Spacing is added only between cells, so the first row and first column sit flush
                // with the edges.
                if (row != 0) {
                    params.topMargin = verticalSpacing;
                }
                if (col != 0) {
                    params.leftMargin = horizontalSpacing;
                }

                itemView.setLayoutParams(params);
                holders.add(holder);
            }

            gridLayout.addView(holder.itemView);

            if (i < picCount) {
                // 更新view内容
                holder.itemView.setVisibility(VISIBLE);
                String url = this.pics.get(i);
                ImageLoader.playAnimatedImage(holder.thumbView, url);
            } else {
                // INVISIBLE keeps the padding cell in the layout, so the real cells in a short
                // last row keep a third of the width.
                holder.itemView.setVisibility(INVISIBLE);
            }
        }
    }
}
