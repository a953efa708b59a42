/*
 * A vertical list of comment pictures. Each picture is drawn at its own width in dp when that fits
 * the layout width, otherwise at full width, with its aspect ratio taken from its dimensions.
 * setPics stores the pictures and posts refreshPictures to run later, because the sizing needs the
 * measured width. Holders are cached by index and reused across refreshes, and the cache only
 * grows. Tapping a picture opens the gallery at that index with every picture's URL.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.elvetro.manga.download.activity.ActivityGallery;
import cn.elvetro.manga.md.model.ImageInfo2;

import com.facebook.drawee.view.SimpleDraweeView;

import app.support.ImageLoader;
import app.support2.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentPictureListLayout extends LinearLayout {
    private int spacing;
    private List<ImageInfo2> pictures = new ArrayList<>();
    private List<PictureViewHolder> holders = new ArrayList<>();
    private final OnClickListener picClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the index set in refreshPictures. Views are only clickable after a
            // refresh has tagged them.
            int index = (int) v.getTag();
            ArrayList<String> picUrls = new ArrayList<>();
            for (ImageInfo2 picture : pictures) {
                picUrls.add(picture.url);
            }
            // The gallery receives the full URL list, so the user can page through every picture
            // starting from the tapped one.
            ActivityGallery.start(getContext(), index, picUrls, "");
        }
    };

    public CommentPictureListLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        spacing = ScreenUtil.dpToPx(8f, context);
    }

    private class PictureViewHolder {
        View itemView;
        SimpleDraweeView pictureView;

        public PictureViewHolder(View itemView) {
            this.itemView = itemView;
            pictureView = itemView.findViewById(2131296566);
            pictureView.setOnClickListener(picClickListener);
        }
    }

    public void refreshPictures() {
        // Child views are removed, but holders are kept for reuse by index.
        removeAllViews();
        int holderCount = holders.size();

        for (int i = 0; i < pictures.size(); i++) {
            PictureViewHolder holder;
            if (i < holderCount) {
                holder = holders.get(i);
            } else {
                View itemView = LayoutInflater.from(getContext()).inflate(
                        2131493159, this, false);
                ((MarginLayoutParams) itemView.getLayoutParams()).topMargin = i > 0 ? spacing : 0;
                holder = new PictureViewHolder(itemView);
                holders.add(holder);
            }

            ImageInfo2 pictureInfo = pictures.get(i);
            float density = getResources().getDisplayMetrics().density;
            // The width is treated as dp times density, for example 200 at density 2 is 400 px. If
            // the layout is 1080 px wide, that gives 400 px, otherwise MATCH_PARENT. If getWidth
            // is still 0, every picture becomes MATCH_PARENT.
            holder.pictureView.getLayoutParams().width =
                    pictureInfo.width * density < getWidth() ? (int) (pictureInfo.width * density)
                            : ViewGroup.LayoutParams.MATCH_PARENT;
            holder.pictureView.requestLayout();
            // Multiplying by 1.0f avoids integer division, for example 300 by 200 gives 1.5
            // instead of 1.
            holder.pictureView.setAspectRatio((pictureInfo.width * 1.0f / pictureInfo.height));
            holder.pictureView.setTag(i);
            ImageLoader.playAnimatedImage(holder.pictureView, pictureInfo.url);
            addView(holder.itemView);
        }
    }

    public void setPics(ImageInfo2[] pics) {
        pictures.clear();
        if (null != pics) {
            // A null array leaves the list empty, so the posted refresh only clears the views.
            Collections.addAll(pictures, pics);
        }
        // 刷新时要用到控件宽度，放到下一帧执行
        post(this::refreshPictures);
    }
}
