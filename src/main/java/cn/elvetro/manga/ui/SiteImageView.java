package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The logo of a standby site.
 */
public class SiteImageView extends ImageView {

	public SiteImageView(Context context) {
		super(context);
	}

	public SiteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImgBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}
}
