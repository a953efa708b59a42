/*
 * Builds item views for the recommendation gallery. Each view is an image sized from the strip
 * height and the item's count and position fields, with a border frame inset on both sides. Its
 * logo comes from the host's cache or is requested from the host.
 */
package cn.elvetro.manga.logic;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.elvetro.manga.ui.hd.HDViewMainRecom;
import cn.elvetro.manga.ui.hd.HDViewRecomGallery;

import app.support2.ScreenUtil;

public class RecomGalleryAdapter implements HDViewRecomGallery.ViewFactory {
    private Marker2 host;

    /**
     * item must be a RecommendItem, and a non-null host must be an HDViewMainRecom, or the casts
     * throw. Sizes are set only when a view is inflated, so a recycled convertView keeps the width
     * computed for the item it was first made for.
     */
    public View getView2(int position, View convertView, HDViewRecomGallery.RecomItem item, ViewGroup parent) {
        RecommendItem itemInfo = (RecommendItem) item;
        ImageView view;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hd_gallery_normal_item, null);
            view = (ImageView) convertView.findViewById(R.id.logo);
            int height = parent.getContext().getResources().getDimensionPixelSize(R.dimen.recom_height);
            // The width scales the height by count / position and rounds up: height 200, count 3
            // and position 2 give ceil(600 / 2.0) = 300.
            int neg = (int) Math.ceil((double) (itemInfo.count * height) / itemInfo.position);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(neg, height);
            view.setLayoutParams(layoutParams);

            int dim = ScreenUtil.dpToPx(40.0F, parent.getContext());
            View border = convertView.findViewById(R.id.logo_border);
            // The border is the image width less dim on each side: with dim = 80px, a 300px image
            // gets a 140px border.
            layoutParams = new RelativeLayout.LayoutParams(neg - dim * 2, height);
            layoutParams.leftMargin = dim;
            layoutParams.rightMargin = dim;
            border.setLayoutParams(layoutParams);
        } else {
            view = (ImageView) convertView.findViewById(R.id.logo);
        }

        // Adding 0x80000000 overflows into negative ints, which keeps these logo keys apart from
        // non-negative positions. Without a host no logo is fetched or loaded.
        Bitmap bm = host != null ? ((HDViewMainRecom) host).getLogo(position + 0x80000000) : null;
        if (bm != null) {
            view.setImageBitmap(bm);
        } else if (host != null) {
            ((HDViewMainRecom) host).loadLogo(position + 0x80000000, itemInfo.target, view);
        }
        return convertView;
    }

    public void setHost(Marker2 host) {
        this.host = host;
    }
}
